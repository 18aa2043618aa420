/*
 * Connects the ObsaVio live SDK to the shared BaseLiveCallBack contract for the "hunan" area. It
 * starts and authorizes the SDK for a user, then fetches category menus, channel lists, favorite
 * channels, single-channel details, program schedules and play URLs, and turns each SDK response
 * into the app's common beans. Three flags (init done, auth done, auth running) and the current
 * userId are shared by every entry point. Each public data method first calls checkIsAuth, which
 * may start authorization and drop the request. List requests parse JSON on the io scheduler and
 * deliver the result to the caller's callback on the Android main thread, while auth and play-URL
 * results arrive through listeners registered on the SDK singleton.
 */
package com.dalsaria.standard.live.livemanager.area.hunan;

import android.text.TextUtils;

import com.dalsaria.standard.live.DalsaRiaLive;
import com.dalsaria.standard.live.db.table.ChannelDetailBean;
import com.dalsaria.standard.live.db.table.CommonChannelSortBean;
import com.dalsaria.standard.live.livemanager.area.hunan.base.BaseHashMap;
import com.dalsaria.standard.live.livemanager.area.hunan.bean.ChannelBeanResponse;
import com.dalsaria.standard.live.livemanager.area.hunan.bean.LiveMenuBeanResponse;
import com.dalsaria.standard.live.livemanager.area.hunan.bean.ProgramBeanResponse;
import com.dalsaria.standard.live.livemanager.area.hunan.util.DateFormatUtil;
import com.dalsaria.standard.live.livemanager.base.BaseLiveCallBack;
import com.dalsaria.standard.live.livemanager.bean.CommonChannelPlayBean;
import com.dalsaria.standard.live.livemanager.bean.CommonChannelProgramBean;
import com.dalsaria.standard.live.livemanager.bean.CommonLiveExceptionEvent;
import com.dalsaria.standard.live.livemanager.callback.LiveDataCallBack;
import com.dalsaria.standard.live.livemanager.request.BaseRequest;
import com.dalsaria.standard.live.livemanager.request.LiveChannelListRequest;
import com.dalsaria.standard.live.livemanager.request.LivePlayUrlRequest;
import com.dalsaria.standard.live.livemanager.request.LiveProgramListRequest;
import com.dalsaria.standard.live.livemanager.response.CommonChannelListResponse;
import com.dalsaria.standard.live.util.ConfigUtil;
import com.dalsaria.standard.live.util.FastJsonUtil;
import com.dalsaria.standard.live.util.TimeUtil;
import com.dalsaria.xlog.XLog;
import com.obsavio.live.ObsaVio;
import com.obsavio.live.interfaces.OnAppAuthListener;
import com.obsavio.live.interfaces.OnInitListener;
import com.obsavio.live.interfaces.OnPlayAuthListener;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 作用描述：湖南的数据接口对应调用
 */
public class HuNanLiveRequest implements BaseLiveCallBack {

    /**
     * Tag used for every XLog entry in this class.
     */
    private static final String TAG = HuNanLiveRequest.class.getSimpleName();

    /**
     * Set true by the SDK init success callback and reset by init failure or release; when true,
     * initHuNanSdk skips init and calls requestAppAuth directly.
     */
    private boolean isInitSuccess;
    /**
     * Set only by the auth listener; while it is false, checkIsAuth blocks every data request.
     */
    private boolean isAuthSuccess;
    /**
     * Guards against overlapping authorizations. It is set at the start of initHuNanSdk and
     * cleared by auth success, auth failure, init failure or release.
     */
    private boolean isAuthIng;

    /**
     * User whose authorization was started most recently. initSdk compares the incoming user
     * against it so that a change of user triggers a new authorization.
     */
    private String userId;

    /**
     * Fixed area key "hunan" reported to the shared live layer.
     */
    @Override
    public String getAreaName() {
        return "hunan";
    }

    /**
     * Callback from the latest initSdk call. It receives auth results when the authorization was
     * started by checkIsAuth with a null callback, and it is the only receiver of the "0202"
     * play-URL failure.
     */
    private LiveDataCallBack sdkCallBack;

    /**
     * Always reports false; no method in this class reads this value.
     */
    @Override
    public boolean isPassApiGetEpgInfo() {
        return false;
    }

    /**
     * Stores the callback first, so even a call that starts nothing replaces sdkCallBack.
     * Authorization starts only when the user differs from the stored one or the last
     * authorization did not succeed, and none is running. Example: first call with "u1" (userId
     * null) starts it; a repeat "u1" after success does nothing; "u2" after success starts a new
     * one.
     */
    @Override
    public void initSdk(BaseRequest baseRequest, LiveDataCallBack liveDataCallBack) {
        this.sdkCallBack = liveDataCallBack;
        //避免多次调用重复授权
        try {
            // A null request userId throws NullPointerException here; the catch below only prints
            // it, so no authorization starts and the callback is never called.
            if (!baseRequest.getUserId().equals(userId)||!isAuthSuccess) {
                if (!isAuthIng) {
                    XLog.i(TAG, "initSdk: 开始进行权益校验" + baseRequest.getUserId());
                    initHuNanSdk(liveDataCallBack, baseRequest.getUserId());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks auth as running and records userId before any asynchronous work, so calls arriving
     * meanwhile hit the isAuthIng guard. Without prior init it runs init with the app key and
     * requests app auth from the init success callback; otherwise it requests auth at once. The
     * auth listener is then registered, capturing this call's callBack and userId.
     */
    private void initHuNanSdk(final LiveDataCallBack callBack, final String userId) {
        isAuthIng = true;
        this.userId = userId;
        final ObsaVio obsaVio = ObsaVio.getInstance();
        if (!isInitSuccess) {
            obsaVio.init(DalsaRiaLive.getInstance().getAppKey(), new OnInitListener() {
                @Override
                public void onInitSuccess() {
                    // Only the first successful init requests app auth; if the flag is already set
                    // when this fires, no auth is requested and the running flag is cleared, so
                    // checkIsAuth can retry later.
                    if (!isInitSuccess) {
                        obsaVio.requestAppAuth(userId);
                    } else {
                        isAuthIng = false;
                    }
                    // The flag is set after the check above, so the first success still takes the
                    // requestAppAuth branch.
                    isInitSuccess = true;
                    XLog.i(TAG, "init hunan cat success");
                }

                @Override
                public void onInitFailure(String errorCode, String errorMessage) {
                    // Clearing both flags means the next initSdk or checkIsAuth call restarts from
                    // init rather than waiting forever.
                    isInitSuccess = false;
                    isAuthIng = false;
                    XLog.i(TAG, "init hunan cat fail" + errorMessage);
                }
            });
        } else {
            // SDK already initialized, so only the per-user app authorization is needed, for
            // example after a change of user.
            obsaVio.requestAppAuth(userId);
        }

        obsaVio.setOnAppAuthListener(new OnAppAuthListener() {
            @Override
            public void onAuthSuccess(String userToken) {
                XLog.i(TAG, "onAuthSuccess: " + userId);
                isAuthSuccess = true;
                isAuthIng = false;
                // The explicit callback wins. It is null when checkIsAuth started the
                // authorization, and then the stored sdkCallBack is told instead.
                if (callBack != null) {
                    callBack.onSuccess("success");
                } else {
                    if (sdkCallBack != null) {
                        sdkCallBack.onSuccess("success");
                    }
                }
            }

            @Override
            public void onAuthFailure(String errorCode, String errorMessage) {
                // Clears both flags so a later call may retry. Code and message are copied only
                // when non-empty, so empty SDK values leave the event's defaults.
                isAuthSuccess = false;
                isAuthIng = false;
                CommonLiveExceptionEvent exceptionEvent = new CommonLiveExceptionEvent();
                if (!TextUtils.isEmpty(errorMessage)) {
                    exceptionEvent.setErrorMessage(errorMessage);
                }
                if (!TextUtils.isEmpty(errorCode)) {
                    exceptionEvent.setErrorCode(errorCode);
                }
                if (callBack != null) {
                    callBack.onFail(exceptionEvent);
                } else {
                    if (sdkCallBack != null) {
                        sdkCallBack.onFail(exceptionEvent);
                    }
                }
                XLog.i(TAG, "onAuthFailure: " + errorCode + "  " + errorMessage);
            }
        });
    }

    /**
     * Shared pattern of every public data method: when checkIsAuth returns true the request is
     * dropped and the callback is never called, so callers must request again after authorization
     * succeeds. Exceptions thrown while starting the request are only printed.
     */
    @Override
    public void getCateMenuList(BaseRequest baseRequest, final LiveDataCallBack callBack) {
        //授权鉴权
        try {
            if (checkIsAuth(baseRequest.getUserId())) {
                return;
            }
            operateCateMenu(callBack, baseRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests categories with only the user-based base parameters. Parsing runs on the io
     * scheduler and the result is delivered on the main thread.
     */
    private void operateCateMenu(final LiveDataCallBack callBack, BaseRequest baseRequest) {
        BaseHashMap baseHashMap = new BaseHashMap(baseRequest.getUserId());
        ObsaVio.getInstance()
                .getCategorysById(baseHashMap.toMap())
                .subscribeOn(Schedulers.io())
                .map(new Function<ResponseBody, List<CommonChannelSortBean>>() {
                    @Override
                    public List<CommonChannelSortBean> apply(ResponseBody responseBody) {
                        List<CommonChannelSortBean> categorysBeanList = new ArrayList<>();

                        try {
                            // Any exception while reading or parsing the body is caught inside
                            // this map, so onNext receives an empty or partial list instead of
                            // onError firing. onError only sees failures raised by the SDK stream
                            // itself.
                            String jsonData = responseBody.string();
                            if (!TextUtils.isEmpty(jsonData)) {
                                LiveMenuBeanResponse classDataBean = FastJsonUtil.getInstance().fromJson(jsonData, LiveMenuBeanResponse.class);
                                if (classDataBean != null && classDataBean.getCategoryList() != null) {
                                    for (LiveMenuBeanResponse.CategoryListBean menuBean : classDataBean.getCategoryList()) {
                                        //筛选是否属于教育
                                        if (!ConfigUtil.isShowEducation(menuBean.getId())) {
                                            continue;
                                        }
                                        CommonChannelSortBean commonChannelSortBean = new CommonChannelSortBean();
                                        commonChannelSortBean.setCateId(menuBean.getId());
                                        commonChannelSortBean.setName(menuBean.getName());
                                        categorysBeanList.add(commonChannelSortBean);

                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return categorysBeanList;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<CommonChannelSortBean>>() {
                    // The Disposable is not kept, so nothing in this class can cancel the request
                    // once it has started.
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<CommonChannelSortBean> liveCategoriesBeans) {
                        if (callBack != null) {
                            callBack.onSuccess(liveCategoriesBeans);
                        }
                    }

                    // Only the throwable's message reaches the caller; see getPackageException.
                    @Override
                    public void onError(Throwable e) {
                        if (callBack != null) {
                            CommonLiveExceptionEvent exceptionEvent = getPackageException(e);
                            callBack.onFail(exceptionEvent);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void getChannelList(LiveChannelListRequest liveChannelListRequest, final LiveDataCallBack callBack) {
        //授权鉴权
        try {
            if (checkIsAuth(liveChannelListRequest.getUserId())) {
                return;
            }
            operateChannelList(callBack, liveChannelListRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the SDK for the channels of one category, with includePlaybill set to 1 so that each
     * channel carries its current program. The request's cateId is captured for the mapping and
     * for the response.
     */
    private void operateChannelList(final LiveDataCallBack callBack, LiveChannelListRequest liveChannelListRequest) {
        BaseHashMap baseHashMap = new BaseHashMap(liveChannelListRequest.getUserId());
        LinkedHashMap<String, Object> hashMap = baseHashMap.toMap();
        final String cateId = liveChannelListRequest.getCateId();
        hashMap.put("categoryId", cateId);
        hashMap.put("includePlaybill", 1);
        XLog.i(TAG, "getChannelList requestParam:" + cateId);
        ObsaVio.getInstance().getChannelsList(hashMap)
                .subscribeOn(Schedulers.io())
                .map(new Function<ResponseBody, CommonChannelListResponse>() {
                    @Override
                    public CommonChannelListResponse apply(ResponseBody responseBody) {
                        List<ChannelDetailBean> channelDetailBeans = new ArrayList<>();
                        try {
                            String jsonData = responseBody.string();

                            if (!TextUtils.isEmpty(jsonData)) {
                                ChannelBeanResponse channelBeanResponse = FastJsonUtil.getInstance().fromJson(jsonData, ChannelBeanResponse.class);
                                if (channelBeanResponse != null && channelBeanResponse.getChannelList() != null) {
                                    for (ChannelBeanResponse.ChannelBean channelBean : channelBeanResponse.getChannelList()) {
                                        ChannelDetailBean channelDetailBean = new ChannelDetailBean();
                                        channelDetailBean.setName(channelBean.getChannelName());
                                        channelDetailBean.setIcon(channelBean.getCallsign());
                                        // The channel number string is parsed to an int; this map
                                        // catches only IOException.
                                        channelDetailBean.setNum(Integer.parseInt(channelBean.getChannelNumber()));
                                        channelDetailBean.setChannelId(channelBean.getChannelId());
                                        channelDetailBean.setMaxShiftTime(channelBean.getMaxShiftTime());
                                        if (channelBean.getCurrPlaybill() != null) {
                                            channelDetailBean.setCurrentProgramName(channelBean.getCurrPlaybill().getName());
                                            channelDetailBean.setProgramId(channelBean.getCurrPlaybill().getId());
                                        }
                                        // A cateId from the request takes precedence. Otherwise
                                        // the first segment of the server's pipe-separated
                                        // categoryId is used, e.g. "12|34" gives "12". The regex
                                        // "\\|" is needed because split takes a regular expression
                                        // and a bare "|" would match the empty string.
                                        if (!TextUtils.isEmpty(cateId)) {
                                            channelDetailBean.setCategoryId(cateId);
                                        } else {
                                            if (!TextUtils.isEmpty(channelBean.getCategoryId())) {
                                                String[] split = channelBean.getCategoryId().split("\\|");
                                                channelDetailBean.setCategoryId(split[0]);
                                            }
                                        }
                                        channelDetailBean.setIsPay(channelBean.getIsPay());
                                        channelDetailBeans.add(channelDetailBean);
                                    }
                                }
                            }
                        } catch (IOException e) {
                            // Only I/O errors from reading the body are caught here; the channels
                            // built so far are still returned.
                            e.printStackTrace();
                        }
                        // The response always echoes the request's cateId, even when the channel
                        // list is empty.
                        CommonChannelListResponse commonChannelListResponse = new CommonChannelListResponse();
                        commonChannelListResponse.setCateId(cateId);
                        commonChannelListResponse.setChannelDetailBeans(channelDetailBeans);
                        return commonChannelListResponse;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CommonChannelListResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CommonChannelListResponse commonChannelListResponse) {
                        if (callBack != null) {
                            callBack.onSuccess(commonChannelListResponse);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callBack != null) {
                            CommonLiveExceptionEvent exceptionEvent = getPackageException(e);
                            callBack.onFail(exceptionEvent);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void getCollectChannelList(LiveChannelListRequest liveChannelListRequest, final LiveDataCallBack callBack) {
        //获取我的收藏
        //授权鉴权
        try {
            if (checkIsAuth(liveChannelListRequest.getUserId())) {
                return;
            }
            operateCollectionList(callBack, liveChannelListRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the user's favorite channels by passing the pipe-joined channel id string as
     * channelIds, then reorders the results to follow the requested order. The category fallback
     * from the channel list is not applied here, because categories are assigned during
     * reordering.
     */
    private void operateCollectionList(final LiveDataCallBack callBack, final LiveChannelListRequest channelListRequest) {
        BaseHashMap baseHashMap = new BaseHashMap(channelListRequest.getUserId());
        LinkedHashMap<String, Object> hashMap = baseHashMap.toMap();
        final String cateId = channelListRequest.getCateId();
        hashMap.put("channelIds", channelListRequest.getChannelIdList());
        hashMap.put("includePlaybill", 1);
        XLog.i(TAG, "getChannelList: " + cateId);
        ObsaVio.getInstance().getChannelsList(hashMap)
                .subscribeOn(Schedulers.io())
                .map(new Function<ResponseBody, CommonChannelListResponse>() {
                    @Override
                    public CommonChannelListResponse apply(ResponseBody responseBody) {
                        List<ChannelDetailBean> channelDetailBeans = new ArrayList<>();
                        try {
                            String jsonData = responseBody.string();

                            if (!TextUtils.isEmpty(jsonData)) {
                                ChannelBeanResponse channelBeanResponse = FastJsonUtil.getInstance().fromJson(jsonData, ChannelBeanResponse.class);
                                if (channelBeanResponse != null && channelBeanResponse.getChannelList() != null) {
                                    for (ChannelBeanResponse.ChannelBean channelBean : channelBeanResponse.getChannelList()) {
                                        ChannelDetailBean channelDetailBean = new ChannelDetailBean();
                                        channelDetailBean.setName(channelBean.getChannelName());
                                        channelDetailBean.setIcon(channelBean.getCallsign());
                                        channelDetailBean.setNum(Integer.parseInt(channelBean.getChannelNumber()));
                                        channelDetailBean.setChannelId(channelBean.getChannelId());
                                        channelDetailBean.setMaxShiftTime(channelBean.getMaxShiftTime());
                                        if (channelBean.getCurrPlaybill() != null) {
                                            channelDetailBean.setCurrentProgramName(channelBean.getCurrPlaybill().getName());
                                            channelDetailBean.setProgramId(channelBean.getCurrPlaybill().getId());
                                        }
                                        channelDetailBean.setIsPay(channelBean.getIsPay());
                                        channelDetailBeans.add(channelDetailBean);
                                    }
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        CommonChannelListResponse commonChannelListResponse = new CommonChannelListResponse();
                        commonChannelListResponse.setCateId(cateId);
                        // Builds the final list in requested order. Example: channelIdList
                        // "7|3|9", cateIdList "a|b", server returns channels 3 and 7. Id 7 gets
                        // belongCateId "a", id 3 gets "b", and id 9 has no category and no server
                        // match, so it is omitted. The result is [7, 3]. Server channels that were
                        // not requested are dropped, and an empty channelIdList yields an empty
                        // result.
                        List<ChannelDetailBean> finalChannelDetailBeans = new ArrayList<>();
                        //按请求的channelId顺序排列，并对应取到所属类型
                        if (!TextUtils.isEmpty(channelListRequest.getChannelIdList())) {
                            String[] splitChannelIds = channelListRequest.getChannelIdList().split("\\|");
                            String[] splitCateIds = null;
                            if (!TextUtils.isEmpty(channelListRequest.getCateIdList())) {
                                splitCateIds = channelListRequest.getCateIdList().split("\\|");
                            }
                            for (int i = 0; i < splitChannelIds.length; i++) {
                                String channelId = splitChannelIds[i];
                                String belongCateId = null;
                                if (splitCateIds != null) {
                                    // Bounds check: ids beyond the end of the category list fall
                                    // back to the request's cateId below.
                                    if (i <= splitCateIds.length - 1) {
                                        belongCateId = splitCateIds[i];
                                    }
                                }
                                // Linear search of the server list for each requested id; the
                                // break takes only the first match. A duplicated requested id adds
                                // the same bean twice, and its belongCateId keeps the later value.
                                for (ChannelDetailBean channelDetailBean : channelDetailBeans) {
                                    if (channelId.equals(channelDetailBean.getChannelId())) {
                                        if (belongCateId != null) {
                                            channelDetailBean.setBelongCateId(belongCateId);
                                        } else {
                                            channelDetailBean.setBelongCateId(cateId);
                                        }
                                        // Every matched channel gets the request's cateId as
                                        // categoryId, which may be null, independent of its
                                        // belongCateId.
                                        channelDetailBean.setCategoryId(cateId);
                                        finalChannelDetailBeans.add(channelDetailBean);
                                        break;
                                    }
                                }
                            }
                        }

                        commonChannelListResponse.setChannelDetailBeans(finalChannelDetailBeans);
                        return commonChannelListResponse;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CommonChannelListResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CommonChannelListResponse commonChannelListResponse) {
                        if (callBack != null) {
                            callBack.onSuccess(commonChannelListResponse);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callBack != null) {
                            CommonLiveExceptionEvent exceptionEvent = getPackageException(e);
                            callBack.onFail(exceptionEvent);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void getSingleChannelById(LiveChannelListRequest liveChannelListRequest, final LiveDataCallBack callBack) {
        //获取单个频道信息
        //授权鉴权
        try {
            if (checkIsAuth(liveChannelListRequest.getUserId())) {
                return;
            }
            operateSingleChannelDetail(callBack, liveChannelListRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same channelIds request as the favorites list, but returns the plain list in
     * server order. The category rule is the same as in operateChannelList: request cateId first,
     * otherwise the first pipe segment from the server.
     */
    private void operateSingleChannelDetail(final LiveDataCallBack callBack,LiveChannelListRequest channelListRequest) {
        BaseHashMap baseHashMap = new BaseHashMap(channelListRequest.getUserId());
        LinkedHashMap<String, Object> hashMap = baseHashMap.toMap();
        final String cateId = channelListRequest.getCateId();
        hashMap.put("channelIds", channelListRequest.getChannelIdList());
        hashMap.put("includePlaybill", 1);
        XLog.i(TAG, "getChannelList: " + cateId);
        ObsaVio.getInstance().getChannelsList(hashMap)
                .subscribeOn(Schedulers.io())
                .map(new Function<ResponseBody, List<ChannelDetailBean>>() {
                    @Override
                    public List<ChannelDetailBean> apply(ResponseBody responseBody) {
                        List<ChannelDetailBean> channelDetailBeans = new ArrayList<>();
                        try {
                            String jsonData = responseBody.string();

                            if (!TextUtils.isEmpty(jsonData)) {
                                ChannelBeanResponse channelBeanResponse = FastJsonUtil.getInstance().fromJson(jsonData, ChannelBeanResponse.class);
                                if (channelBeanResponse != null && channelBeanResponse.getChannelList() != null) {
                                    for (ChannelBeanResponse.ChannelBean channelBean : channelBeanResponse.getChannelList()) {
                                        ChannelDetailBean channelDetailBean = new ChannelDetailBean();
                                        channelDetailBean.setName(channelBean.getChannelName());
                                        channelDetailBean.setIcon(channelBean.getCallsign());
                                        channelDetailBean.setNum(Integer.parseInt(channelBean.getChannelNumber()));
                                        channelDetailBean.setChannelId(channelBean.getChannelId());
                                        channelDetailBean.setMaxShiftTime(channelBean.getMaxShiftTime());
                                        if (channelBean.getCurrPlaybill() != null) {
                                            channelDetailBean.setCurrentProgramName(channelBean.getCurrPlaybill().getName());
                                            channelDetailBean.setProgramId(channelBean.getCurrPlaybill().getId());
                                        }
                                        if (!TextUtils.isEmpty(cateId)) {
                                            channelDetailBean.setCategoryId(cateId);
                                        } else {
                                            if (!TextUtils.isEmpty(channelBean.getCategoryId())) {
                                                String[] split = channelBean.getCategoryId().split("\\|");
                                                channelDetailBean.setCategoryId(split[0]);
                                            }
                                        }
                                        channelDetailBean.setIsPay(channelBean.getIsPay());
                                        channelDetailBeans.add(channelDetailBean);
                                    }
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The caller's onSuccess receives a List<ChannelDetailBean>, not a
                        // CommonChannelListResponse as in the other channel methods.
                        return channelDetailBeans;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ChannelDetailBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<ChannelDetailBean> channelDetailBeans) {
                        if (callBack != null) {
                            callBack.onSuccess(channelDetailBeans);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callBack != null) {
                            CommonLiveExceptionEvent exceptionEvent = getPackageException(e);
                            callBack.onFail(exceptionEvent);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void getProgramListByChannelId(LiveProgramListRequest liveProgramListRequest, LiveDataCallBack
            callBack) {
        //授权鉴权
        try {
            if (checkIsAuth(liveProgramListRequest.getUserId())) {
                return;
            }
            getProgramList(callBack, liveProgramListRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the schedule query for one channel. A date range is added only when both start and
     * end times are non-zero; otherwise the request carries only the channel id and base
     * parameters.
     */
    private void getProgramList(final LiveDataCallBack callBack, LiveProgramListRequest liveProgramListRequest) {
        BaseHashMap baseHashMap = new BaseHashMap(liveProgramListRequest.getUserId());
        LinkedHashMap<String, Object> hashMap = baseHashMap.toMap();
        hashMap.put("channelId", liveProgramListRequest.getChannelId());
        if (liveProgramListRequest.getStartTime() != 0 && liveProgramListRequest.getEndTime() != 0) {
            try {
                String btime;
                // Both dates are formatted before any key is put, so a formatting exception leaves
                // the map with no date keys at all rather than a half-filled range.
                btime = DateFormatUtil.getYearMonthDayByPhp(liveProgramListRequest.getStartTime());
                String etime = DateFormatUtil.getYearMonthDayByPhp(liveProgramListRequest.getEndTime());
                hashMap.put("queryMode", "dayScope");
                hashMap.put("beginDate", btime);
                hashMap.put("endDate", etime);
                XLog.i(TAG, "getProgramList: " + btime + "  " + etime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ObsaVio.getInstance().getPlaybillsByChannelId(hashMap)
                .subscribeOn(Schedulers.io())
                .map(new Function<ResponseBody, List<CommonChannelProgramBean>>() {
                    @Override
                    public List<CommonChannelProgramBean> apply(ResponseBody responseBody) {
                        List<CommonChannelProgramBean> channelProgramBeans = new ArrayList<>();
                        try {
                            String jsonData = responseBody.string();
                            if (!TextUtils.isEmpty(jsonData)) {
                                ProgramBeanResponse programBeanResponse = FastJsonUtil.getInstance().fromJson(jsonData, ProgramBeanResponse.class);
                                if (programBeanResponse != null) {
                                    if (programBeanResponse.getDatas() != null && programBeanResponse.getDatas() != null && programBeanResponse.getDatas().size() > 0) {
                                        // Only the first day entry is converted; schedules of
                                        // later days in a multi-day dayScope response are ignored.
                                        ProgramBeanResponse.DatasBean datasBean = programBeanResponse.getDatas().get(0);
                                        for (ProgramBeanResponse.DatasBean.ScheduleListBean scheduleListBean : datasBean.getScheduleList()) {
                                            CommonChannelProgramBean channelProgramBean = new CommonChannelProgramBean();
                                            channelProgramBean.setChannelId(scheduleListBean.getChannelId());
                                            channelProgramBean.setEpgId(scheduleListBean.getId());
                                            channelProgramBean.setName(scheduleListBean.getName());
                                            // Day string and time string are joined and then
                                            // parsed. If parsing fails, the values not yet parsed
                                            // stay 0; e.g. start parses and end fails, so endLong
                                            // is 0.
                                            String startFormat = datasBean.getDay() + scheduleListBean.getBeginTime();
                                            String endFormat = datasBean.getDay() + scheduleListBean.getEndTime();
                                            long startLong = 0;
                                            long endLong = 0;
                                            try {
                                                startLong = DateFormatUtil.parseDayAndTime(startFormat);
                                                endLong = DateFormatUtil.parseDayAndTime(endFormat);
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                            channelProgramBean.setStartTimeStamp(startLong);
                                            channelProgramBean.setEndTimeStamp(endLong);
                                            //是否可回看 1为可以
                                            channelProgramBean.setIsreplay(scheduleListBean.getCanReplay());
                                            //0未播放 1正在播放 2已经播放
                                            int status = 2;
                                            long currentTimeMill = TimeUtil.getCurrentTimeMill();
                                            if (currentTimeMill < startLong) {
                                                status = 0;
                                            } else if (currentTimeMill >= startLong && currentTimeMill <= endLong) {
                                                status = 1;
                                            }
                                            channelProgramBean.setStatus(status);
                                            channelProgramBeans.add(channelProgramBean);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // This catch covers the whole parse, so a bad entry stops the loop and
                            // the programs converted so far are still delivered through onNext.
                            e.printStackTrace();
                        }
                        return channelProgramBeans;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<CommonChannelProgramBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<CommonChannelProgramBean> channelProgramBeans) {
                        if (callBack != null) {
                            callBack.onSuccess(channelProgramBeans);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callBack != null) {
                            CommonLiveExceptionEvent exceptionEvent = getPackageException(e);
                            callBack.onFail(exceptionEvent);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Same guard pattern as the other data methods; the play URL itself arrives later through the
     * play-auth listener set in operateUrl.
     */
    @Override
    public void getPlayUrl(LivePlayUrlRequest liveGetPlayUrlRequest, final LiveDataCallBack callBack) {

        //授权鉴权
        try {
            if (checkIsAuth(liveGetPlayUrlRequest.getUserId())) {
                return;
            }
            operateUrl(callBack, liveGetPlayUrlRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No-op: this area needs no work when playback pauses.
     */
    @Override
    public void pauseVideo(boolean isActivityPause) {

    }

    @Override
    public void release() {
        // Releases the SDK session only when this object started it: the splash's object never
        // did, and the player's object shares the same ObsaVio instance.
        if (isInitSuccess || isAuthIng) {
            ObsaVio.getInstance().release();
            // With all three flags cleared, the next data call goes through checkIsAuth into a
            // full init and authorization again.
            isInitSuccess = isAuthSuccess = isAuthIng = false;
        }
    }

    /**
     * Formats the begin and end times with getFullYear and asks the SDK to authorize playback of
     * the channel, then registers the listener that receives the outcome. The request's play type,
     * cateId and raw times are copied into the result because the listener reports only channel
     * id, try count, preview duration and URL. A formatting exception is logged and no callback is
     * made.
     */
    private void operateUrl(final LiveDataCallBack callBack, final LivePlayUrlRequest playUrlRequest) {
        try {
            String btime = DateFormatUtil.getFullYear(playUrlRequest.getBtime());
            String etime = DateFormatUtil.getFullYear(playUrlRequest.getEtime());
            ObsaVio.getInstance().requestAuthGetPlayUrl(playUrlRequest.getChannelId(), playUrlRequest.getPlayType(), btime, etime);
            XLog.i(TAG, "operateUrl" + btime + "  " + etime + "  " + playUrlRequest.getPlayType() + "  " + playUrlRequest.getChannelId());
            ObsaVio.getInstance().setOnPlayAuthListener(new OnPlayAuthListener() {
                @Override
                public void onPlayUrlSuccess(String channelId, String previewDuration, int tryTimes, String playUrl) {
                    // A success callback with an empty URL is reported to the caller as a failure
                    // with a fixed message and no error code.
                    if (!TextUtils.isEmpty(playUrl)) {
                        CommonChannelPlayBean channelPlayBean = new CommonChannelPlayBean();
                        channelPlayBean.setChannelId(channelId);
                        channelPlayBean.setPlayType(playUrlRequest.getPlayType());
                        channelPlayBean.setTryTimes(tryTimes);
                        channelPlayBean.setPlayUrl(playUrl);
                        channelPlayBean.setCateId(playUrlRequest.getCateId());
                        channelPlayBean.setBTimeShift(playUrlRequest.getBtime());
                        channelPlayBean.seteTimeShift(playUrlRequest.getEtime());
                        if (callBack != null) {
                            callBack.onSuccess(channelPlayBean);
                        }
                    } else {
                        CommonLiveExceptionEvent exceptionEvent = new CommonLiveExceptionEvent();
                        exceptionEvent.setErrorMessage("播放地址为空");
                        callBack.onFail(exceptionEvent);
                    }
                    XLog.i(TAG, "onPlayUrlSuccess" + channelId + "  " + playUrl + "  " + tryTimes + "  " + previewDuration);
                }

                @Override
                public void onPlayUrlFailure(String channelId, String errorCode, String errorMessage) {
                    try {
                        // For code "0202" the error message is parsed as JSON and its qrCodeUrl,
                        // or "" if absent, is sent as the message to sdkCallBack rather than to
                        // this request's callback. If the message is not valid JSON or sdkCallBack
                        // is null, nothing is delivered.
                        if ("0202".equals(errorCode)) {
                            if (sdkCallBack != null) {
                                String qrCodeUrl = "";
                                JSONObject jsonObject = new JSONObject(errorMessage);
                                if (jsonObject.has("qrCodeUrl")) {
                                    qrCodeUrl = jsonObject.getString("qrCodeUrl");
                                }
                                CommonLiveExceptionEvent commonLiveExceptionEvent = new CommonLiveExceptionEvent();
                                commonLiveExceptionEvent.setErrorCode(errorCode);
                                commonLiveExceptionEvent.setErrorMessage(qrCodeUrl);
                                sdkCallBack.onFail(commonLiveExceptionEvent);
                            }
                        } else {
                            // Every other failure is forwarded to this request's callback with the
                            // SDK's code and message unchanged.
                            if (callBack != null) {
                                CommonLiveExceptionEvent commonLiveExceptionEvent = new CommonLiveExceptionEvent();
                                commonLiveExceptionEvent.setErrorCode(errorCode);
                                commonLiveExceptionEvent.setErrorMessage(errorMessage);
                                callBack.onFail(commonLiveExceptionEvent);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    XLog.i(TAG, "onPlayUrlFailure: " + channelId + "  " + errorCode + "  " + errorMessage);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            XLog.i(TAG, "Exception: " + e.getLocalizedMessage());
        }
    }

    //true为没有权限 需要请求权限
    private boolean checkIsAuth(String userId) {
        if (!isAuthIng) {
            if (!isAuthSuccess) {
                initHuNanSdk(null, userId);
                return true;
            }
        }
        return !isAuthSuccess;
    }

    /**
     * Wraps a stream error for the callback. Only the message is copied, so the error code stays
     * unset, and the message is null for throwables created without one.
     */
    private CommonLiveExceptionEvent getPackageException(Throwable e) {
        CommonLiveExceptionEvent exceptionEvent = new CommonLiveExceptionEvent();
        exceptionEvent.setErrorMessage(e.getMessage());
        return exceptionEvent;
    }

}
