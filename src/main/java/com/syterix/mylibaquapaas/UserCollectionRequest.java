/*
 * Exposes the user-collection endpoints as static calls, each offered as a Sync variant returning
 * an XHResult and an asynchronous variant reporting through a Callback. All of them delegate to
 * the shared request helpers inherited from AquaPaaSRequest. Each call takes a parameter object
 * built through its Builder, whose private constructor fixes the HTTP method and the URL from the
 * builder's values. The overridden checkValid, getUrlParameter and getPutJSONObjectData supply the
 * required-field rules, URL parameters and PUT body. Because the URL is assembled at build time, a
 * missing type or id appears as the text null in it, and checkValid returns false for such a
 * parameter.
 */
package com.syterix.mylibaquapaas;

import android.text.TextUtils;

import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibxhr.Callback;
import com.syterix.mylibxhr.XHResult;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 用户集合类请求。
 *
 */
public class UserCollectionRequest extends AquaPaaSRequest{
    /**
     * 创建用户集合。
     *
     * @param user 登录用户
     * @param param 请求参数
     * @param isSync 是否同步执行
     */
    public static XHResult createUserCollectionSync(User user, CreateReqParam param, UserCollectionEx payload, boolean isSync) {
        // Sends a POST to /usercoll/{type}, with max_users and privacy as URL parameters when they
        // are set.
        return requestSync(user, param, payload, isSync);
    }

    public static void createUserCollection(User user, CreateReqParam param, Callback<UserCollectionEx> callback) {
        request(user, param, callback, UserCollectionEx.class);
    }

    /**
     * 更新用户集合属性。
     *
     * @param user 登录用户
     * @param param 请求参数
     * @param isSync 是否同步执行
     */
    public static XHResult updateUserCollectionSync(User user, UpdateReqParam param, UserCollectionEx payload, boolean isSync) {
        return requestSync(user, param, payload, isSync);
    }

    public static void updateUserCollection(User user, UpdateReqParam param, Callback<UserCollectionEx> callback, UserCollectionEx payload){
        // Passes the payload instance where the create and get variants pass
        // UserCollectionEx.class.
        request(user, param, callback, payload);
    }

    /**
     * 获取用户集合。
     *
     * @param user 登录用户
     * @param param 请求参数
     * @param isSync 是否同步执行
     */
    public static XHResult getUserCollectionSync(User user, GetReqParam param, UserCollectionEx payload, boolean isSync) {
        return requestSync(user, param, payload, isSync);
    }

    public static void getUserCollection(User user, GetReqParam param, Callback<UserCollectionEx> callback){
        request(user, param, callback, UserCollectionEx.class);
    }

    /**
     * 获取用户集合列表。
     *
     * @param user 登录用户
     * @param param 请求参数
     * @param isSync 是否同步执行
     */
    public static XHResult listUserCollectionSync(User user, ListReqParam param, ArrayList<UserCollectionEx> payload, boolean isSync) {
        // The list helpers take the element class UserCollectionEx, while the single-object Sync
        // calls take a payload instance.
        return requestListSync(user, param, payload, isSync, UserCollectionEx.class);
    }

    public static void listUserCollection(User user, ListReqParam param, Callback<ArrayList<UserCollectionEx>> callback) {
        requestList(user, param, callback, UserCollectionEx.class);
    }

    /**
     * 从用户集合删除用户。
     *
     * @param user 登录用户
     * @param param 请求参数
     * @param isSync 是否同步执行
     */
    public static XHResult deleteUserFromCollectionSync(User user, DeleteUserFromCollectionReqParam param, boolean isSync) {
        // Deletion carries no payload; the outcome is only the XHResult.
        return deleteRequestSync(user, param, isSync);
    }

    public static void deleteUserFromCollection(User user, DeleteUserFromCollectionReqParam param, Callback<XHResult> callback){
        // The callback is typed on XHResult itself, since there is no entity to deliver.
        deleteRequest(user, param, callback);
    }

    //创建用户集合请求参数
    public static class CreateReqParam extends ReqParam {
        /**
         * Fields are copied from the Builder once and have no setters, so to change a built
         * parameter, copy it into a new Builder.
         */
        private String type;
        private Integer max_users;
        private String privacy;

        public String getType() {
            return type;
        }

        public Integer getMax_users() {
            return max_users;
        }

        public String getPrivacy() {
            return privacy;
        }

        private CreateReqParam(Builder builder) {
            method = "POST";
            type = builder.type;
            // type is the only path segment: type family gives /usercoll/family.
            url = "/usercoll/" + type;
            max_users = builder.max_users;
            privacy = builder.privacy;
        }

        @Override
        protected JSONObject getUrlParameter() {
            // Returns null rather than an empty object when neither option is set.
            if (max_users == null && TextUtils.isEmpty(privacy)) {
                return null;
            }

            JSONObject urlParameter = new JSONObject();
            if (max_users != null) {
                JSONUtils.put(urlParameter, "max_users", max_users);
            }
            if (!TextUtils.isEmpty(privacy)) {
                JSONUtils.put(urlParameter, "privacy", privacy);
            }
            return urlParameter;
        }

        @Override
        public boolean checkValid() {
            // max_users and privacy are optional; only type is required on top of the base checks.
            return super.checkValid() && !TextUtils.isEmpty(type);
        }

        public static final class Builder {
            private String type;
            private Integer max_users;
            private String privacy;

            public Builder() {
            }

            /**
             * obj must be non-null, since its getters are called directly.
             */
            public Builder(CreateReqParam obj) {
                this.type = obj.getType();
                this.max_users = obj.getMax_users();
                this.privacy = obj.getPrivacy();
            }

            public Builder type(String type) {
                this.type = type;
                return this;
            }

            /**
             * The Integer overload accepts null to drop the limit again; the int overload boxes
             * its argument.
             */
            public Builder max_users(Integer max_users) {
                this.max_users = max_users;
                return this;
            }

            public Builder max_users(int max_users) {
                this.max_users = max_users;
                return this;
            }

            public Builder privacy(String privacy) {
                this.privacy = privacy;
                return this;
            }

            public CreateReqParam build() {
                return new CreateReqParam(this);
            }
        }
    }

    //更新用户集合属性请求参数
    public static class UpdateReqParam extends ReqParam {
        private String type;
        private String id;
        private String title;

        private UpdateReqParam(Builder builder) {
            type = builder.type;
            id = builder.id;
            title = builder.title;
            method = "PUT";
            // Path example: type family and id abc give /usercoll/family/abc.
            url = "/usercoll/" + type + "/" + id;
        }

        @Override
        protected JSONObject getPutJSONObjectData() {
            // The body is always an object; with an empty title it is {} rather than null.
            JSONObject data = new JSONObject();
            if (!TextUtils.isEmpty(title)) {
                JSONUtils.put(data, "title", title);
            }
            return data;
        }

        @Override
        public boolean checkValid() {
            // title is optional; type and id are required.
            return super.checkValid() && !TextUtils.isEmpty(type) && !TextUtils.isEmpty(id);
        }

        public String getType() {
            return type;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public static final class Builder {
            private String type;
            private String id;
            private String title;

            public Builder() {
            }

            /**
             * obj must be non-null, since its getters are called directly.
             */
            public Builder(UpdateReqParam obj) {
                this.type = obj.getType();
                this.id = obj.getId();
                this.title = obj.getTitle();
            }

            public Builder type(String type) {
                this.type = type;
                return this;
            }

            public Builder id(String id) {
                this.id = id;
                return this;
            }

            public Builder title(String title) {
                this.title = title;
                return this;
            }

            public UpdateReqParam build() {
                return new UpdateReqParam(this);
            }
        }
    }

    //获取用户集合请求参数
    public static class GetReqParam extends ReqParam {
        private String type;
        private String id;

        private GetReqParam(Builder builder) {
            type = builder.type;
            id = builder.id;
            method = "GET";
            // No URL parameters or body are overridden, so the collection is identified by the
            // path alone.
            url = "/usercoll/" + type + "/" + id;
        }

        @Override
        public boolean checkValid() {
            return super.checkValid() && !TextUtils.isEmpty(type) && !TextUtils.isEmpty(id);
        }
        public static final class Builder {
            private String type;
            private String id;
            public Builder() {
            }

            public Builder type(String type) {
                this.type = type;
                return this;
            }

            public Builder id(String id) {
                this.id = id;
                return this;
            }

            /**
             * Reads obj's private fields directly, which the shared enclosing class allows. Unlike
             * the Create and Update copy constructors, a null obj is accepted and leaves every
             * field unset.
             */
            public Builder(GetReqParam obj) {
                if (obj != null) {
                    this.type = obj.type;
                    this.id = obj.id;
                }
            }

            public GetReqParam build() {
                return new GetReqParam(this);
            }
        }


    }

    //获取用户集合列表请求参数
    public static class ListReqParam extends ReqParam {
        private String type;
        private String sub_type;

        public String getType() {
            return type;
        }

        public String getSub_type() {
            return sub_type;
        }

        private ListReqParam(Builder builder) {
            type = builder.type;
            sub_type = builder.sub_type;
            method = "GET";
            // Lists all collections of one type, so the path ends at type.
            url = "/usercoll/" + type;
        }

        @Override
        public boolean checkValid() {
            return super.checkValid() && !TextUtils.isEmpty(type);
        }

        @Override
        protected JSONObject getUrlParameter() {
            // sub_type is the only optional filter; without it null is returned and no URL
            // parameters are added.
            JSONObject urlParameter = null;
            if (!TextUtils.isEmpty(sub_type)) {
                urlParameter = new JSONObject();
                JSONUtils.put(urlParameter, "sub_type", sub_type);
            }
            return urlParameter;
        }

        public static final class Builder {
            private String type;
            private String sub_type;

            public Builder() {
            }

            public Builder(ListReqParam obj) {
                this.type = obj.getType();
                this.sub_type = obj.getSub_type();
            }

            public Builder type(String type) {
                this.type = type;
                return this;
            }

            public Builder sub_type(String sub_type) {
                this.sub_type = sub_type;
                return this;
            }

            public ListReqParam build() {
                return new ListReqParam(this);
            }
        }
    }

    //从用户集合删除用户请求参数
    public static class DeleteUserFromCollectionReqParam extends ReqParam {
        private String type;
        private String id;
        private String user_name;

        private DeleteUserFromCollectionReqParam(Builder builder) {
            type = builder.type;
            id = builder.id;
            user_name = builder.user_name;
            method = "DELETE";
            // user_name becomes the last path segment: type family, id abc and user_name u1 give
            // /usercoll/family/abc/users/u1.
            url = "/usercoll/" + type + "/" + id + "/users/" + user_name;
        }

        @Override
        public boolean checkValid() {
            // All three path segments are required.
            return super.checkValid() && !TextUtils.isEmpty(type) && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(user_name);
        }

        public static final class Builder {
            private String type;
            private String id;
            private String user_name;
            public Builder() {
            }

            public Builder type(String type) {
                this.type = type;
                return this;
            }

            public Builder id(String id) {
                this.id = id;
                return this;
            }

            public Builder user_name(String user_name) {
                this.user_name = user_name;
                return this;
            }

            /**
             * Accepts a null obj like GetReqParam's copy constructor, leaving every field unset.
             */
            public Builder(DeleteUserFromCollectionReqParam obj) {
                if (obj != null) {
                    this.type = obj.type;
                    this.id = obj.id;
                    this.user_name = obj.user_name;
                }
            }

            public DeleteUserFromCollectionReqParam build() {
                return new DeleteUserFromCollectionReqParam(this);
            }
        }
    }
}
