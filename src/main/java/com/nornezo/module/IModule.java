package com.nornezo.module;

import android.content.Context;

/**
 * A module of the SDK that is set up once with a context: isInited tells whether init has run,
 * unInit undoes it.
 */
public abstract class IModule {
    private volatile boolean inited = false;
    private Context context;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /** Keeps the context; modules with more to set up override this. */
    public void init(Context context) {
        setContext(context);
        setInited(true);
    }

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
