package com.dalrovo.www.imageloader.cache.disc.naming;

/**
 * Names image file as image URI {@linkplain String#hashCode() hashcode}
 */
public class HashCodeFileNameGenerator implements FileNameGenerator {

	@Override
	public String generate(String imageUri) {
		// A negative hash code gives a name with a leading minus sign. A null URI throws
		// NullPointerException.
		return String.valueOf(imageUri.hashCode());
	}

}
