package com.nornezo.module.datafetch;

import org.json.JSONObject;

/**
 * Answers of DataFetchModule: ret 0 with the data, or an error code and message with null.
 */
public interface DataFetchListener {

    interface JsonListener extends DataFetchListener {
        void onJsonGet(int ret, String message, JSONObject json);
    }

    interface ObjectListener extends DataFetchListener {
        void onObjectGet(int ret, String message, ObjectBase object);
    }
}
