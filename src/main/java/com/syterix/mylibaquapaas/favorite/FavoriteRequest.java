/*
 * Builds favorite-item requests on top of the inherited AquaPaaSRequest helpers. Each operation
 * has a ReqParam subclass created through a Builder. Its constructor fixes the HTTP method and a
 * path under /favorite/{type}/ that contains the literal placeholder {$user_id$} instead of a user
 * value. Its checkValid adds the operation's own required fields to the base check, and add and
 * update also supply a JSON body. Each operation then has a blocking method and a callback method
 * that pass the param to an inherited helper. Add, get and list are typed on FavoriteItemEx
 * subclasses, while update and delete return the raw xhrResponse.
 */
package com.syterix.mylibaquapaas.favorite;

import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaaSRequest;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.Callback;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;

import org.json.JSONObject;

public class FavoriteRequest extends AquaPaaSRequest {

    private static final Logger Log = Logger.getLogger(FavoriteRequest.class);


    /**
     * Creates an entry. The builder sets only type, url, title and metadata.
     */
    public static class AddFavItemParam extends ReqParam {
        private String type;
        private String url;
        private String title;
        private JSONObject metadata;

        /**
         * This class declares its own private url field, which receives the item URL, while
         * super.url is the inherited field that holds the request path. Keep the two apart when
         * editing.
         */
        private AddFavItemParam(AddFavItemParam.Builder builder) {
            type = builder.type;
            url = builder.url;
            title = builder.title;
            metadata = builder.metadata;
            method = "POST";
            // The path is fixed here from the builder's type, so type video gives
            // /favorite/video/{$user_id$}; a null type puts the text null in the path, and
            // checkValid rejects it.
            super.url = "/favorite/" + type + "/{$user_id$}";
        }

        @Override
        public boolean checkValid() {
            // Adds a non-empty type to whatever the base class checks.
            return super.checkValid()
                    && !TextUtils.isEmpty(type);
        }

        @Override
        protected JSONObject getPutJSONObjectData() {
            // The body carries only url, title and metadata, and each is left out when empty or
            // null. type is never in the body because it is already in the path.
            JSONObject jsonObject = new JSONObject();
            if (!TextUtils.isEmpty(url)) {
                JSONUtils.put(jsonObject, "url", url);
            }
            if (!TextUtils.isEmpty(title)) {
                JSONUtils.put(jsonObject, "title", title);
            }
            if (null != metadata) {
                JSONUtils.put(jsonObject, "metadata", metadata);
            }
            return jsonObject;
        }

        /**
         * Every builder field starts as null, so a setter that is never called leaves that value
         * out of the body, or for type, makes checkValid fail.
         */
        public static AddFavItemParam.Builder builder() {
            return new AddFavItemParam.Builder();
        }

        public static final class Builder {

            private String type;
            private String url;
            private String title;
            private JSONObject metadata;

            private Builder() {
            }

            public AddFavItemParam.Builder type(String val) {
                type = val;
                return this;
            }

            public AddFavItemParam.Builder url(String val) {
                url = val;
                return this;
            }

            public AddFavItemParam.Builder title(String val) {
                title = val;
                return this;
            }

            public AddFavItemParam.Builder metadata(JSONObject val) {
                metadata = val;
                return this;
            }

            public AddFavItemParam build() {
                return new AddFavItemParam(this);
            }
        }
    }

    /**
     * Blocking add that hands the caller's result object and isRefresh unchanged to requestSync
     * and returns its XHResult.
     */
    public static <T extends FavoriteItemEx> XHResult addFavItemSync(User user,
                                                                     AddFavItemParam param,
                                                                     T result,
                                                                     boolean isRefresh) {
        Log.info("addFavItemSync()");
        return requestSync(user, param, result, isRefresh);
    }

    /**
     * Callback add that passes tClass and the callback to request and returns its long value
     * unchanged.
     */
    public static <T extends FavoriteItemEx> long addFavItem(User user,
                                                             AddFavItemParam param,
                                                             Class<T> tClass,
                                                             Callback<T> callback) {
        return request(user, param, tClass, callback);
    }


    public static class UpdateFavItemParam extends ReqParam {
        private String type;
        private String favorite_item_id;
        private String url;
        private String title;
        private JSONObject metadata;

        /**
         * As in AddFavItemParam, the private url field holds the item URL and super.url holds the
         * path.
         */
        private UpdateFavItemParam(UpdateFavItemParam.Builder builder) {
            type = builder.type;
            favorite_item_id = builder.favorite_item_id;
            url = builder.url;
            title = builder.title;
            metadata = builder.metadata;
            method = "PUT";
            // Example: type video and id 42 give PUT /favorite/video/{$user_id$}/42.
            super.url = "/favorite/" + type + "/{$user_id$}/" + favorite_item_id;
        }

        @Override
        public boolean checkValid() {
            // Both path segments must be non-empty; without them the path would read null or end
            // in an empty segment.
            return super.checkValid()
                    && !TextUtils.isEmpty(type)
                    && !TextUtils.isEmpty(favorite_item_id);
        }

        @Override
        protected JSONObject getPutJSONObjectData() {
            // Same body rule as the add request, so an empty url or title set on the builder is
            // simply not sent.
            JSONObject jsonObject = new JSONObject();
            if (!TextUtils.isEmpty(url)) {
                JSONUtils.put(jsonObject, "url", url);
            }
            if (!TextUtils.isEmpty(title)) {
                JSONUtils.put(jsonObject, "title", title);
            }
            if (null != metadata) {
                JSONUtils.put(jsonObject, "metadata", metadata);
            }
            return jsonObject;
        }


        public static UpdateFavItemParam.Builder builder() {
            return new UpdateFavItemParam.Builder();
        }

        public static final class Builder {

            private String type;
            private String favorite_item_id;
            private String url;
            private String title;
            private JSONObject metadata;

            private Builder() {
            }

            public UpdateFavItemParam.Builder type(String val) {
                type = val;
                return this;
            }

            public UpdateFavItemParam.Builder favorite_item_id(String val) {
                favorite_item_id = val;
                return this;
            }

            public UpdateFavItemParam.Builder url(String val) {
                url = val;
                return this;
            }


            public UpdateFavItemParam.Builder title(String val) {
                title = val;
                return this;
            }

            public UpdateFavItemParam.Builder metadata(JSONObject val) {
                metadata = val;
                return this;
            }


            public UpdateFavItemParam build() {
                return new UpdateFavItemParam(this);
            }
        }
    }

    /**
     * Returns the raw xhrResponse from getResponseSync instead of filling a FavoriteItemEx, so the
     * caller gets the reply unparsed.
     */
    public static xhr.xhrResponse updateFavItemSync(User user,
                                                    UpdateFavItemParam param,
                                                    boolean isRefresh) {
        return getResponseSync(user, param, isRefresh);
    }

    /**
     * Callback form of the update; the callback also receives the raw xhrResponse.
     */
    public static long updateFavItem(User user,
                                     UpdateFavItemParam param,
                                     Callback<xhr.xhrResponse> callback) {
        return getResponse(user, param, callback);
    }


    public static class DeleteFavItemParam extends ReqParam {
        private String type;
        private String favorite_item_id;

        /**
         * No url field is declared in this class, so url here is the inherited path field. There
         * is no body override, so the request consists only of the method and the path.
         */
        private DeleteFavItemParam(DeleteFavItemParam.Builder builder) {
            type = builder.type;
            favorite_item_id = builder.favorite_item_id;
            method = "DELETE";
            // Example: type video and id 42 give DELETE /favorite/video/{$user_id$}/42.
            url = "/favorite/" + type + "/{$user_id$}/" + favorite_item_id;
        }

        @Override
        public boolean checkValid() {
            // Both segments are required, because an incomplete path would name no single entry.
            return super.checkValid()
                    && !TextUtils.isEmpty(type)
                    && !TextUtils.isEmpty(favorite_item_id);
        }


        public static DeleteFavItemParam.Builder builder() {
            return new DeleteFavItemParam.Builder();
        }

        public static final class Builder {

            private String type;
            private String favorite_item_id;

            private Builder() {
            }

            public DeleteFavItemParam.Builder type(String val) {
                type = val;
                return this;
            }

            public DeleteFavItemParam.Builder favorite_item_id(String val) {
                favorite_item_id = val;
                return this;
            }

            public DeleteFavItemParam build() {
                return new DeleteFavItemParam(this);
            }
        }
    }

    /**
     * Like update, delete returns the raw response, since it has no item to parse into.
     */
    public static xhr.xhrResponse deleteFavItemSync(User user,
                                                    DeleteFavItemParam param,
                                                    boolean isRefresh) {
        return getResponseSync(user, param, isRefresh);
    }

    public static long deleteFavItem(User user,
                                     DeleteFavItemParam param,
                                     Callback<xhr.xhrResponse> callback) {
        return getResponse(user, param, callback);
    }

    public static class GetFavItemParam extends ReqParam {
        private String type;
        private String favorite_item_id;

        /**
         * Reads one entry with the same path shape as update and delete; for example, type video
         * and id 42 give GET /favorite/video/{$user_id$}/42.
         */
        private GetFavItemParam(GetFavItemParam.Builder builder) {
            type = builder.type;
            favorite_item_id = builder.favorite_item_id;
            method = "GET";
            url = "/favorite/" + type + "/{$user_id$}/" + favorite_item_id;
        }

        @Override
        public boolean checkValid() {
            // Same required fields as delete, both of which are taken from the path.
            return super.checkValid()
                    && !TextUtils.isEmpty(type)
                    && !TextUtils.isEmpty(favorite_item_id);
        }


        public static GetFavItemParam.Builder builder() {
            return new GetFavItemParam.Builder();
        }

        public static final class Builder {

            private String type;
            private String favorite_item_id;

            private Builder() {
            }

            public GetFavItemParam.Builder type(String val) {
                type = val;
                return this;
            }

            public GetFavItemParam.Builder favorite_item_id(String val) {
                favorite_item_id = val;
                return this;
            }

            public GetFavItemParam build() {
                return new GetFavItemParam(this);
            }
        }
    }

    /**
     * Unlike delete, the single GET is typed on a FavoriteItemEx subtype; the caller's result
     * object and isRefresh go to requestSync unchanged.
     */
    public static <T extends FavoriteItemEx> XHResult getFavItemSync(User user,
                                                                     GetFavItemParam param,
                                                                     T result,
                                                                     boolean isRefresh) {
        return requestSync(user, param, result, isRefresh);
    }

    /**
     * Callback form that passes tClass and the callback to request and returns its long value.
     */
    public static <T extends FavoriteItemEx> long getFavItem(User user,
                                                             GetFavItemParam param,
                                                             Class<T> tClass,
                                                             Callback<T> callback) {
        return request(user, param, tClass, callback);
    }


    public static class GetFavItemListParam extends ReqParam {
        private String type;

        /**
         * Lists the entries of one type, so the path has no item id; type video gives GET
         * /favorite/video/{$user_id$}.
         */
        private GetFavItemListParam(GetFavItemListParam.Builder builder) {
            type = builder.type;
            method = "GET";
            url = "/favorite/" + type + "/{$user_id$}";
        }

        @Override
        public boolean checkValid() {
            // Only type is required, since the path has no other variable segment.
            return super.checkValid()
                    && !TextUtils.isEmpty(type);
        }


        public static GetFavItemListParam.Builder builder() {
            return new GetFavItemListParam.Builder();
        }

        public static final class Builder {

            private String type;

            private Builder() {
            }

            public GetFavItemListParam.Builder type(String val) {
                type = val;
                return this;
            }

            public GetFavItemListParam build() {
                return new GetFavItemListParam(this);
            }
        }
    }

    /**
     * tClass and the caller's result list are passed to requestListSync together with isRefresh,
     * and its XHResult is returned.
     */
    public static <T extends FavoriteItemEx> XHResult getFavItemListSync(User user,
                                                                         GetFavItemListParam param,
                                                                         Class<T> tClass,
                                                                         ArrayList<T> result,
                                                                         boolean isRefresh) {
        return requestListSync(user, param, tClass, result, isRefresh);
    }

    /**
     * Callback form of the list request; the callback is typed on ArrayList<T> rather than on a
     * single item.
     */
    public static <T extends FavoriteItemEx> long getFavItemList(User user,
                                                                 GetFavItemListParam param,
                                                                 Class<T> tClass,
                                                                 Callback<ArrayList<T>> callback) {
        return requestList(user, param, tClass, callback);
    }
}
