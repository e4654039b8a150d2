package com.dalrovo.www.imageloader.cache.disc.naming;

/** Generator name for file in disk cache. Generated name must be unique for each {@link java.lang.String String}. */
public interface FileNameGenerator {
	/** Generates unique file name for image defined by URL */
	String generate(String imageUri);
}
