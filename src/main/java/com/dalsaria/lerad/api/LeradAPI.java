package com.dalsaria.lerad.api;

import android.net.Uri;

/**
 * Addresses of the launcher's shared services.
 */
public final class LeradAPI {

    private LeradAPI() {
    }

    /**
     * The launcher's content providers.
     */
    public static final class PROVIDER {

        public static final String LERAD_PROVIDER_SETTINGS_AUTHORITY = "com.leradlauncher.settings";

        /** One row per setting column (location, device name, updates, theme ...). */
        public static final Uri LERAD_PROVIDER_SETTINGS_CONTENT_URI =
                Uri.parse("content://" + LERAD_PROVIDER_SETTINGS_AUTHORITY + "/settings");

        private PROVIDER() {
        }
    }
}
