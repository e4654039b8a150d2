/*
 * Names the place an image came from: the network, the disk cache or the memory cache.
 */
package com.dalrovo.www.imageloader.core.assist;

public enum LoadedFrom {
    NETWORK, DISC_CACHE, MEMORY_CACHE
}
