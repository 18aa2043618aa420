/*
 * Builds and issues content search requests to the search service, either a plain search or an
 * intelligent keyword search. Callers assemble a SearchContentsReqParam or
 * SearchContentsIntelligentReqParam through its Builder, adding SearchContentsSort entries built
 * the same way. They then pass it to the static search methods, which hand it to request helpers
 * inherited from AquaPaaSRequest. Each parameter object fixes its HTTP method and path when built,
 * supplies query parameters through getUrlParameter and sends its condition group as the JSON
 * array body. The intelligent variant keeps every base parameter and adds its own on top.
 */
package com.syterix.mylibaquapaas.search;

import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaaSRequest;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.Callback;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchRequest extends AquaPaaSRequest {
    private static Logger Log = Logger.getLogger(SearchRequest.class);

    /**
     * 搜索Content
     */
    public static <T> XHResult searchContentsSync(User user, SearchContentsReqParam reqParam, Class<T> clazz, ArrayList<T> items, boolean useCache) {
        // Delegates to the inherited list helper, which fills items with results of type clazz and
        // reports the outcome in the returned XHResult.
        return requestListSync(user, reqParam, clazz, items, useCache);
    }

    /**
     * 搜索Content
     */
    public static <T> xhr.xhrResponse searchContentsSync(User user, SearchContentsReqParam reqParam, boolean useCache) {
        // Returns the raw response without turning it into items, for callers that read the body
        // themselves.
        return getResponseSync(user, reqParam, useCache);
    }

    /**
     * 搜索Content
     */
    public static <T> void searchContents(User user, SearchContentsReqParam reqParam, Class<T> clazz, Callback<ArrayList<T>> callback) {
        // Asynchronous form: results arrive through the callback instead of a return value.
        requestList(user, reqParam, clazz, callback);
    }

    /**
     * 智能搜索
     */
    public static <T> XHResult searchContentsIntelligentSync(User user, SearchContentsIntelligentReqParam reqParam, Class<T> clazz, ArrayList<T> items, boolean useCache) {
        // Same flow as searchContentsSync, but the parameter object targets the intelligent search
        // path.
        return requestListSync(user, reqParam, clazz, items, useCache);
    }

    /**
     * 智能搜索
     */
    public static <T> void searchContentsIntelligent(User user, SearchContentsIntelligentReqParam reqParam, Class<T> clazz, Callback<ArrayList<T>> callback) {
        requestList(user, reqParam, clazz, callback);
    }

    /**
     * Not changed after build. Every field is copied from the Builder, and the method and path are
     * fixed in the constructor.
     */
    public static class SearchContentsReqParam extends ReqParam {
        protected String doc_type;
        private SearchContentsSort[] sorts;
        private String m_search;
        private String properties;
        private String visible;
        private SearchConditionOrGroup searchConditionOrGroup;

        private int start;
        private int end;
        private String missing_field;

        private SearchContentsReqParam(Builder builder) {
            this.doc_type = builder.doc_type;
            // Copying into an array means later changes to the builder's sort list do not reach
            // this parameter object.
            this.sorts = builder.sorts.toArray(new SearchContentsSort[builder.sorts.size()]);
            this.m_search = builder.m_search;
            this.properties = builder.properties;
            this.visible = builder.visible;
            this.searchConditionOrGroup = builder.searchConditionOrGroup;
            this.method = "POST";

            // The path embeds doc_type as it was at build time. The intelligent subclass replaces
            // this path after calling this constructor.
            this.url = "/search/contents/" + doc_type;
            this.start = builder.start;
            this.end = builder.end;
            this.missing_field = builder.missing_field;
        }

        @Override
        public boolean checkValid() {
            // doc_type is required on top of the inherited checks, since it forms the last path
            // segment.
            return super.checkValid() && !TextUtils.isEmpty(doc_type);
        }

        /**
         * 获取Url参数
         */
        @Override
        protected JSONObject getUrlParameter() {
            JSONObject urlPar = new JSONObject();
            // Joins the sorts into two parallel comma lists. For example, (title, asc) and (date,
            // desc) first give ",title,date" and ",a,d", which are trimmed to "title,date" and
            // "a,d".
            if (null != sorts && sorts.length > 0) {
                String sort_by = "";
                String sort_mode = "";
                for (SearchContentsSort temp : sorts) {
                    // A sort with an empty sort_by is skipped along with its mode, so the two
                    // lists stay aligned position by position.
                    if (!TextUtils.isEmpty(temp.sort_by)) {
                        sort_by += "," + temp.sort_by;
                        sort_mode += "," + temp.sort_mode.toString();
                    }
                }
                // substring(1) drops the leading comma. If no sort had a sort_by, both parameters
                // are left out.
                if (!TextUtils.isEmpty(sort_by) && !TextUtils.isEmpty(sort_mode)) {
                    JSONUtils.put(urlPar, "sort_by", sort_by.substring(1));
                    JSONUtils.put(urlPar, "sort_mode", sort_mode.substring(1));
                }
            }
            if (!TextUtils.isEmpty(m_search)) {
                JSONUtils.put(urlPar, "m_search", m_search);
            }
            if (!TextUtils.isEmpty(properties)) {
                JSONUtils.put(urlPar, "properties", properties);
            }
            if (!TextUtils.isEmpty(visible)) {
                JSONUtils.put(urlPar, "visible", visible);
            }
            if (!TextUtils.isEmpty(missing_field)) {
                JSONUtils.put(urlPar, "missing_field", missing_field);
            }
            // start and end are always sent, including the defaults 0 and 199 when the builder did
            // not set them.
            JSONUtils.put(urlPar, "start", start);
            JSONUtils.put(urlPar, "end", end);


            return urlPar;
        }

        @Override
        protected JSONArray getPutJSONArrayData() {
            // The body is always an array: the condition group's array when one is set, otherwise
            // an empty one.
            JSONArray data = new JSONArray();
            if (searchConditionOrGroup != null) {
                data = searchConditionOrGroup.toJSONArray();
            }
            return data;
        }

        /**
         * Mutable and reusable: each build copies the current sort list into a new parameter
         * object.
         */
        public static class Builder {
            private String doc_type;
            private List<SearchContentsSort> sorts = new ArrayList<SearchContentsSort>();
            private String m_search;
            private String properties;
            private String visible;
            private SearchConditionOrGroup searchConditionOrGroup;

            private int start = 0;
            /**
             * The default paging window runs from index 0 to index 199 unless start or end is set.
             */
            private int end = 199;
            private String missing_field;

            public Builder() {
            }

            public Builder(SearchContentsReqParam reqParam) {
                this.doc_type = reqParam.doc_type;
                // Wrapped in a new ArrayList because Arrays.asList is fixed-size, and add or clear
                // on it would throw. The condition group is shared by reference with the source
                // object, not copied.
                this.sorts = new ArrayList<SearchContentsSort>(Arrays.asList(reqParam.sorts));
                this.properties = reqParam.properties;
                this.visible = reqParam.visible;
                this.m_search = reqParam.m_search;
                this.missing_field = reqParam.missing_field;
                this.searchConditionOrGroup = reqParam.searchConditionOrGroup;
                this.start = reqParam.start;
                this.end = reqParam.end;
            }

            public Builder doc_type(String doc_type) {
                this.doc_type = doc_type;
                return this;
            }

            /**
             * A null sort is logged and dropped instead of added.
             */
            public Builder addSearchContentsSort(SearchContentsSort sort) {
                if (null != sort) {
                    sorts.add(sort);
                } else {
                    Log.info("sort is null.");
                }
                return this;
            }

            public Builder removeAllSearchContentsSort() {
                sorts.clear();
                return this;
            }

            public Builder properties(String properties) {
                this.properties = properties;
                return this;
            }

            public Builder visible(String visible) {
                this.visible = visible;
                return this;
            }

            public Builder m_search(String m_search) {
                this.m_search = m_search;
                return this;
            }

            public Builder missing_field(String missing_field) {
                this.missing_field = missing_field;
                return this;
            }

            public Builder searchConditionOrGroup(SearchConditionOrGroup searchConditionOrGroup) {
                this.searchConditionOrGroup = searchConditionOrGroup;
                return this;
            }

            /**
             * 分页开始索引
             */
            public Builder start(int start) {
                this.start = start;
                return this;
            }

            /**
             * 分页结束索引
             */
            public Builder end(int end) {
                this.end = end;
                return this;
            }

            public SearchContentsReqParam build() {
                return new SearchContentsReqParam(this);
            }

        }

    }

    /**
     * Pairs a field name with a direction. An entry without a field name is ignored when query
     * parameters are built.
     */
    public static class SearchContentsSort {
        private String sort_by;
        private SortMode sort_mode;

        private SearchContentsSort(Builder builder) {
            this.sort_by = builder.sort_by;
            this.sort_mode = builder.sort_mode;
        }

        /**
         * toString gives the short codes a and d, which are the values sent in sort_mode.
         */
        public enum SortMode {
            asc("a"),
            desc("d");

            private String name;

            SortMode(String name) {
                this.name = name;
            }

            @Override
            public String toString() {
                return name;
            }
        }

        public static final class Builder {
            private String sort_by;
            /**
             * Ascending unless sort_mode is set.
             */
            private SortMode sort_mode = SortMode.asc;

            public Builder() {
            }

            public Builder(SearchContentsSort sort) {
                this.sort_by = sort.sort_by;
                this.sort_mode = sort.sort_mode;
            }

            public Builder sort_by(String sort_by) {
                this.sort_by = sort_by;
                return this;
            }

            public Builder sort_mode(SortMode sort_mode) {
                this.sort_mode = sort_mode;
                return this;
            }

            public SearchContentsSort build() {
                return new SearchContentsSort(this);
            }
        }

    }

    /**
     * Sends the same body and base parameters as a plain search, but to the intelligent path, with
     * optional keyword and matching parameters added.
     */
    public static class SearchContentsIntelligentReqParam extends SearchContentsReqParam {
        private String keyword;
        private Integer minimum_match_percent;
        private String title_slot;
        private String person_slot;

        private SearchContentsIntelligentReqParam(Builder builder) {
            super(builder);
            this.keyword = builder.keyword;
            this.minimum_match_percent = builder.minimum_match_percent;
            this.title_slot = builder.title_slot;
            this.person_slot = builder.person_slot;
            // Overwrites the plain search path set by the super constructor, using the same
            // doc_type.
            this.url = "/search/contents/intelligent/" + doc_type;
        }


        @Override
        protected JSONObject getUrlParameter() {
            // Starts from the base parameters, so sorts, paging and the other base fields are
            // always included.
            JSONObject urlPar = super.getUrlParameter();
            if (!TextUtils.isEmpty(keyword)) {
                JSONUtils.put(urlPar, "keyword", keyword);
            }
            // An Integer rather than int, so null leaves the parameter out while 0 is still sent.
            if (null != minimum_match_percent) {
                JSONUtils.put(urlPar, "minimum_match_percent", minimum_match_percent);
            }
            if (!TextUtils.isEmpty(title_slot)) {
                JSONUtils.put(urlPar, "title_slot", title_slot);
            }
            if (!TextUtils.isEmpty(person_slot)) {
                JSONUtils.put(urlPar, "person_slot", person_slot);
            }
            return urlPar;
        }

        /**
         * Every base setter is overridden only to narrow the return type, so a chain keeps this
         * builder type and can still reach keyword and the other setters. A base setter added
         * without an override would return the base Builder type and hide them.
         */
        public static final class Builder extends SearchContentsReqParam.Builder {
            private String keyword;
            private Integer minimum_match_percent;
            private String title_slot;
            private String person_slot;

            public Builder() {
                super();
            }

            /**
             * Copies the base fields through the super constructor, then the four intelligent
             * fields.
             */
            public Builder(SearchContentsIntelligentReqParam reqParam) {
                super(reqParam);
                this.keyword = reqParam.keyword;
                this.minimum_match_percent = reqParam.minimum_match_percent;
                this.title_slot = reqParam.title_slot;
                this.person_slot = reqParam.person_slot;
            }

            @Override
            public SearchContentsIntelligentReqParam.Builder doc_type(String doc_type) {
                super.doc_type(doc_type);
                return this;
            }

            @Override
            public SearchContentsIntelligentReqParam.Builder addSearchContentsSort(SearchContentsSort sort) {
                super.addSearchContentsSort(sort);
                return this;
            }

            @Override
            public SearchContentsIntelligentReqParam.Builder removeAllSearchContentsSort() {
                super.removeAllSearchContentsSort();
                return this;
            }

            @Override
            public SearchContentsIntelligentReqParam.Builder m_search(String m_search) {
                super.m_search(m_search);
                return this;
            }

            /**
             * 检索关键字
             */
            public SearchContentsIntelligentReqParam.Builder keyword(String keyword) {
                this.keyword = keyword;
                return this;
            }

            @Override
            public SearchContentsIntelligentReqParam.Builder properties(String properties) {
                super.properties(properties);
                return this;
            }

            @Override
            public SearchContentsIntelligentReqParam.Builder visible(String visible) {
                super.visible(visible);
                return this;
            }

            /**
             * 匹配百分比
             */
            public SearchContentsIntelligentReqParam.Builder minimum_match_percent(Integer minimum_match_percent) {
                this.minimum_match_percent = minimum_match_percent;
                return this;
            }

            /**
             * 标题
             */
            public SearchContentsIntelligentReqParam.Builder title_slot(String title_slot) {
                this.title_slot = title_slot;
                return this;
            }

            /**
             * 人
             */
            public SearchContentsIntelligentReqParam.Builder person_slot(String person_slot) {
                this.person_slot = person_slot;
                return this;
            }

            @Override
            public SearchContentsIntelligentReqParam.Builder missing_field(String missing_field) {
                super.missing_field(missing_field);
                return this;
            }

            @Override
            public SearchContentsIntelligentReqParam.Builder searchConditionOrGroup(SearchConditionOrGroup searchConditionOrGroup) {
                super.searchConditionOrGroup(searchConditionOrGroup);
                return this;
            }

            @Override
            public SearchContentsIntelligentReqParam.Builder start(int start) {
                super.start(start);
                return this;
            }

            @Override
            public SearchContentsIntelligentReqParam.Builder end(int end) {
                super.end(end);
                return this;
            }

            @Override
            public SearchContentsIntelligentReqParam build() {
                return new SearchContentsIntelligentReqParam(this);
            }
        }

    }

}
