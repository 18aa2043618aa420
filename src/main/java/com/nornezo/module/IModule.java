package com.nornezo.module;

/**
 * A module of the SDK that is set up once: isInited tells whether init has run, unInit undoes it.
 */
public abstract class IModule {
    private volatile boolean inited = false;

    public boolean isInited() {
        return inited;
    }

    public void setInited(boolean inited) {
        this.inited = inited;
    }

    public void unInit() {
        inited = false;
    }
}
