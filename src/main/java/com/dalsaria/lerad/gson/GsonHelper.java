package com.dalsaria.lerad.gson;

import com.google.gson.Gson;

/**
 * The one Gson the lerad library uses.
 */
public final class GsonHelper {

    private static final Gson GSON = new Gson();

    private GsonHelper() {
    }

    public static Gson getGson() {
        return GSON;
    }
}
