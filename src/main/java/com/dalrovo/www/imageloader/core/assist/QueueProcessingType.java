package com.dalrovo.www.imageloader.core.assist;

/** Defines image loading and caching priorities */
public enum QueueProcessingType {
    /**
     * FIFO serves tasks in request order, and LIFO serves the newest first.
     */
    FIFO, LIFO
}
