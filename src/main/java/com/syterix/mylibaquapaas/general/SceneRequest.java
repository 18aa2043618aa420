/*
 * Builds and sends two scene calls: one reads a scene by namespace and code, and one creates a
 * scene in a namespace from a JSON body. Each parameter class is made through its Builder. Its
 * private constructor fixes the HTTP method and URL path at build time, and the fields have no
 * setters, so any change needs a new build. The static helpers pass a parameter object to the
 * inherited request machinery, either blocking and returning an XHResult or reporting a Scene to a
 * callback.
 */
package com.syterix.mylibaquapaas.general;

import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaaSRequest;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibxhr.Callback;
import com.syterix.mylibxhr.XHResult;

import org.json.JSONObject;

public class SceneRequest extends AquaPaaSRequest {
    /**
     * Parameters for reading one scene; checkValid passes only when both path parts are non-empty.
     */
    public static class GetReqParam extends ReqParam {
        private String name_space;
        private String scene_code;

        private GetReqParam(Builder builder) {
            this.name_space = builder.name_space;
            this.scene_code = builder.scene_code;

            this.method = "GET";
            // The path is fixed here from the builder's values: namespace "ns" and code "home"
            // give "/scene/scenes/ns/home". An unset value is joined in as the text "null", and
            // checkValid then rejects it because the field itself is null.
            this.url = "/scene/scenes/" + this.name_space + "/" + this.scene_code;
        }

        public String getName_space() {
            return name_space;
        }

        public String getScene_code() {
            return scene_code;
        }

        @Override
        public boolean checkValid() {
            return super.checkValid() &&
                    !TextUtils.isEmpty(name_space) &&
                    !TextUtils.isEmpty(scene_code);
        }

        public static final class Builder {
            private String name_space;
            private String scene_code;

            public Builder() {
            }

            /**
             * Copies an existing parameter set, so one field can be changed and a new object
             * built, because the built object has no setters.
             */
            public Builder(GetReqParam getReqParam) {
                this.name_space = getReqParam.getName_space();
                this.scene_code = getReqParam.getScene_code();
            }

            public Builder name_space(String val) {
                this.name_space = val;
                return this;
            }

            public Builder scene_code(String val) {
                this.scene_code = val;
                return this;
            }

            public GetReqParam build() {
                return new GetReqParam(this);
            }
        }
    }

    /**
     * Parameters for creating a scene in a namespace, with an optional lifetime sent in the query
     * and a JSON body sent as request data.
     */
    public static class CreateReqParam extends ReqParam {
        private String name_space;
        private Integer ttl_seconds;
        private JSONObject body;

        public String getName_space() {
            return name_space;
        }

        /**
         * Unboxes the stored Integer, so call it only after a ttl was set.
         */
        public int getTtl_seconds() {
            return ttl_seconds;
        }

        public JSONObject getBody() {
            return body;
        }

        private CreateReqParam(Builder builder) {
            name_space = builder.name_space;
            ttl_seconds = builder.ttl_seconds;
            body = builder.body;

            method = "POST";
            url = "/scene/scenes/" + name_space;
        }

        @Override
        protected JSONObject getUrlParameter() {
            // When a ttl is set, the inherited parameters are replaced, not extended: ttl 3600
            // yields exactly {"ttl_seconds":3600}. With no ttl, the inherited object is returned
            // unchanged.
            JSONObject param = super.getUrlParameter();
            if (ttl_seconds != null) {
                param = new JSONObject();
                JSONUtils.put(param, "ttl_seconds", ttl_seconds);
            }
            return param;
        }

        @Override
        protected JSONObject getPutJSONObjectData() {
            return body;
        }

        @Override
        public boolean checkValid() {
            // Rejects a missing namespace and a null or empty body, so a body of {} alone is not a
            // valid create request.
            return super.checkValid() &&
                    !TextUtils.isEmpty(name_space) &&
                    body != null &&
                    body.length() > 0;
        }

        public static final class Builder {
            private String name_space;
            private Integer ttl_seconds;
            private JSONObject body;

            public Builder() {
            }

            public Builder(CreateReqParam createReqParam) {
                name_space = createReqParam.getName_space();
                // read the field directly so an unset (null) ttl is copied without unboxing
                ttl_seconds = createReqParam.ttl_seconds;
                body = createReqParam.getBody();
            }

            public Builder name_space(String val) {
                name_space = val;
                return this;
            }

            public Builder ttl_seconds(Integer val) {
                ttl_seconds = val;
                return this;
            }

            public Builder body(JSONObject val) {
                body = val;
                return this;
            }

            public CreateReqParam build() {
                return new CreateReqParam(this);
            }
        }
    }

    /**
     * Blocking variant: passes the caller's Scene and the byProxy flag to the inherited
     * requestSync and returns its XHResult.
     */
    public static XHResult createSceneSync(User user, CreateReqParam reqParam, Scene reqResult, boolean byProxy) {
        return requestSync(user, reqParam, reqResult, byProxy);
    }

    /**
     * Asynchronous variant: the outcome arrives through the callback, typed by Scene.class.
     */
    public static void createScene(User user, CreateReqParam reqParam, Callback<Scene> callback) {
        request(user, reqParam, callback, Scene.class);
    }

    /**
     * Blocking read, with the same delegation as createSceneSync but using the GET parameter set.
     */
    public static XHResult getSceneSync(User user, GetReqParam reqParam, Scene reqResult, boolean byProxy) {
        return requestSync(user, reqParam, reqResult, byProxy);
    }

    /**
     * Asynchronous read, reported through the callback as a Scene.
     */
    public static void getScene(User user, GetReqParam reqParam, Callback<Scene> callback) {
        request(user, reqParam, callback, Scene.class);
    }
}
