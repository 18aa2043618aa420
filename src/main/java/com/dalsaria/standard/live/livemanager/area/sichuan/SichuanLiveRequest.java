/*
 * Implements the area live interface on the AquaPaaS platform through its blocking client calls.
 * Each call is wrapped by run(), so it executes on an io thread and reports on the main thread
 * through the given callback. One lazily built User is shared by every call. Only initSdk logs
 * that User in, so the other calls rely on it having run. The category menu and the id lookups are
 * derived from the full channel list, and the guide comes from schedules in a UTC time window.
 * Each play address is the first "movie" URL the platform returns for the play type, and release()
 * cancels whatever is still pending.
 */
package com.dalsaria.standard.live.livemanager.area.sichuan;

import android.content.Context;
import android.text.TextUtils;

import com.dalsaria.edeviceid.DeviceUtils;
import com.dalsaria.standard.live.db.table.ChannelDetailBean;
import com.dalsaria.standard.live.db.table.CommonChannelSortBean;
import com.dalsaria.standard.live.livemanager.base.BaseLiveCallBack;
import com.dalsaria.standard.live.livemanager.base.BaseLiveRequest;
import com.dalsaria.standard.live.livemanager.bean.CommonChannelPlayBean;
import com.dalsaria.standard.live.livemanager.bean.CommonChannelProgramBean;
import com.dalsaria.standard.live.livemanager.bean.CommonLiveExceptionEvent;
import com.dalsaria.standard.live.livemanager.callback.LiveDataCallBack;
import com.dalsaria.standard.live.livemanager.request.BaseRequest;
import com.dalsaria.standard.live.livemanager.request.LiveChannelListRequest;
import com.dalsaria.standard.live.livemanager.request.LivePlayUrlRequest;
import com.dalsaria.standard.live.livemanager.request.LiveProgramListRequest;
import com.dalsaria.standard.live.livemanager.response.CommonChannelListResponse;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.dalsaria.standard.live.util.TimeUtil;
import com.dalsaria.standard.live.util.live.LiveJudgeUtil;
import com.dalsaria.xlog.XLog;
import com.syterix.aquapass.schedule.Channel;
import com.syterix.aquapass.schedule.ChannelRequest;
import com.syterix.aquapass.schedule.Schedule;
import com.syterix.aquapass.schedule.ScheduleRequest;
import com.syterix.mylibaquapaas.AquaPaaSDatabaseHelper;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibaquapaas.navigation.Tree;
import com.syterix.mylibxhr.XHResult;
import com.syterix.scn.aquapass.AquaPaaSUserBuilder;
import com.syterix.scn.aquapass.schedule.ContentURL;
import com.syterix.scn.aquapass.schedule.ContentURLRequest;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Sichuan (cp "6"): channels, guide and play addresses from the AquaPaaS platform. The box logs in
 * by its MAC; the channel categories are the chCategory values of the channel list; live plays the
 * channel's content URL, playback its start-over URL, time shift its shift-time URL.
 */
public class SichuanLiveRequest extends BaseLiveRequest implements BaseLiveCallBack {

    private static final String TAG = SichuanLiveRequest.class.getSimpleName();
    /** the AquaPaaS platform of the Sichuan operator, and the app's keys there (placeholders) */
    private static final String AQUAPAAS_ADDRESS = "aquapaas.sc.test";
    private static final String APP_KEY = "YOUR_AQUAPAAS_APP_KEY";
    private static final String APP_SECRET = "YOUR_AQUAPAAS_APP_SECRET";
    /** the platform's navigation tree whose nodes name the channel categories */
    private static final String LIVE_TREE = "live";

    /**
     * The application context, so that a long-lived request object does not keep an activity
     * alive; user() reads the MAC through it.
     */
    private final Context context;
    /**
     * Built once by user() and then shared by all calls, which run on io threads.
     */
    private User user;

    public SichuanLiveRequest(Context context) {
        this.context = context.getApplicationContext();
        // The platform's database helper is set up here, before any user() call can build a User.
        AquaPaaSDatabaseHelper.init(this.context);
    }

    @Override
    public boolean isPassApiGetEpgInfo() {
        return false;
    }

    @Override
    public String getAreaName() {
        return "sichuan";
    }

    /**
     * Disposes every pending call that run() added, so their callbacks are no longer invoked.
     */
    @Override
    public void release() {
        cancelDisposableList();
    }

    /**
     * Empty: pausing makes no platform call here.
     */
    @Override
    public void pauseVideo(boolean isPause) {
    }

    /**
     * Synchronized because calls on several io threads may reach it at once; without the lock two
     * Users could be built and one of them dropped. The MAC serves as both device MAC and user
     * name.
     */
    private synchronized User user() {
        if (user == null) {
            user = new AquaPaaSUserBuilder().aquaPaaSAddress(AQUAPAAS_ADDRESS).appKey(APP_KEY).appSecret(APP_SECRET)
                    .deviceModel(AquaPaaSUserBuilder.X_AQUA_DEVICE_MODEL_TV)
                    .deviceMAC(DeviceUtils.getMac(context))
                    .userName(DeviceUtils.getMac(context))
                    .build();
        }
        return user;
    }

    /**
     * Runs a blocking platform call on io and answers on the main thread; a failure goes to onFail
     * with the platform's code.
     */
    private <T> void run(Callable<T> call, final LiveDataCallBack<T> callBack) {
        // Each subscription joins the base class's disposableList, so release() can cancel it.
        disposableList.add(Observable.fromCallable(call)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callBack::onSuccess, e -> {
                    XLog.e(TAG, "request failed " + e);
                    CommonLiveExceptionEvent event = new CommonLiveExceptionEvent();
                    // A PlatformException keeps the platform's own code, e.g. a failed result with
                    // code 5 gives "5"; any other error, such as a NullPointerException or a parse
                    // error, gives "-1".
                    event.setErrorCode(e instanceof PlatformException ? ((PlatformException) e).code : "-1");
                    event.setErrorMessage(e.getMessage());
                    callBack.onFail(event);
                }));
    }

    /**
     * Turns a failed XHResult into an exception, so code inside a callable can simply throw and
     * let run() report it; it is only reached from callables running inside run().
     */
    private static void check(XHResult result) throws PlatformException {
        if (!result.isSuccess()) {
            throw new PlatformException(String.valueOf(result.getCode()), result.getErrorMessage());
        }
    }

    @Override
    public void initSdk(BaseRequest baseRequest, LiveDataCallBack<String> callBack) {
        run(() -> {
            User u = user();
            if (u == null) {
                throw new PlatformException("-1", "no AquaPaaS user");
            }
            // Logs in only when the shared User is not yet logged in, so repeated initSdk calls
            // reuse the session.
            if (!u.getIsLogin()) {
                check(u.login(true));
            }
            return u.user_id == null ? "" : u.user_id;
        }, callBack);
    }

    /**
     * A null or empty category asks for every channel; any other value asks only for channels of
     * that chCategory.
     */
    private List<Channel> channels(String category) throws PlatformException {
        ChannelRequest.GetListReqParam.Builder builder = new ChannelRequest.GetListReqParam.Builder();
        if (!TextUtils.isEmpty(category)) {
            builder.chCategory(category);
        }
        ArrayList<Channel> channels = new ArrayList<>();
        // A blocking call on the calling thread; it is reached only from callables that run on io
        // threads.
        check(ChannelRequest.getChannelListSync(user(), builder.build(), channels, true, Channel.class));
        return channels;
    }

    /**
     * Maps one platform channel to the app's row; cateId is the category the request asked for,
     * not necessarily one of the channel's own.
     */
    private static ChannelDetailBean toDetail(Channel channel, String cateId) {
        ChannelDetailBean bean = new ChannelDetailBean();
        bean.setChannelId(channel.channel_id);
        bean.setName(channel.channel_name);
        bean.setIcon(channel.logo);
        // isDigitsOnly counts "" as digits, hence the extra empty check. "012" gives 12, while
        // "5A" and null give 0. A digit string too large for an int throws NumberFormatException
        // and fails the whole request with "-1".
        bean.setNum(TextUtils.isDigitsOnly(channel.chNum == null ? "" : channel.chNum) && !TextUtils.isEmpty(channel.chNum) ? Integer.parseInt(channel.chNum) : 0);
        bean.setCategoryId(cateId);
        // Start-over support, flagged 1 by the platform, marks the channel as replayable.
        bean.setIsReplay(channel.isStartOverTV == 1);
        // The pause window becomes the max shift time as a string, or "0" when isPauseTV is not 1.
        bean.setMaxShiftTime(String.valueOf(channel.isPauseTV == 1 ? channel.pauseTVWindow : 0));
        // Every channel of this area gets the pay flag "0".
        bean.setIsPay("0");
        return bean;
    }

    @Override
    public void getCateMenuList(BaseRequest baseRequest, LiveDataCallBack<List<CommonChannelSortBean>> callBack) {
        run(() -> {
            // A LinkedHashSet keeps first-seen order and drops repeats: channels in [a, b] and [b,
            // c] give a, b, c, so the menu follows the channel list and not the tree.
            Set<String> categories = new LinkedHashSet<>();
            for (Channel channel : channels(null)) {
                if (channel.chCategory != null) {
                    categories.addAll(channel.chCategory);
                }
            }
            Tree tree = new Tree(user(), LIVE_TREE);
            // The tree is fetched only to look up labels; its result is not checked, and title()
            // falls back to the raw category when the tree has no children.
            tree.get(true, -1, -1, true);
            List<CommonChannelSortBean> menu = new ArrayList<>();
            for (String category : categories) {
                CommonChannelSortBean bean = new CommonChannelSortBean(title(tree, category));
                bean.setCateId(category);
                menu.add(bean);
            }
            return menu;
        }, callBack);
    }

    /** The title of the live tree's node named by the category, or the category itself. */
    private static String title(Tree tree, String category) {
        // Scans only the tree's top-level children; a category with no node whose name matches and
        // whose title is non-empty keeps its raw value as the label.
        for (int i = 0; tree.children != null && i < tree.children.length(); i++) {
            JSONObject node = tree.children.optJSONObject(i);
            if (node != null && category.equals(node.optString("name")) && !TextUtils.isEmpty(node.optString("title"))) {
                return node.optString("title");
            }
        }
        return category;
    }

    @Override
    public void getChannelList(LiveChannelListRequest request, LiveDataCallBack<CommonChannelListResponse> callBack) {
        run(() -> {
            // the config's all-channels category (the number keys search it) holds every channel
            boolean all = CommonSpUtil.getConfigBean() != null && TextUtils.equals(request.getCateId(), CommonSpUtil.getConfigBean().getAllCategoryId());
            List<ChannelDetailBean> beans = new ArrayList<>();
            for (Channel channel : channels(all ? null : request.getCateId())) {
                // Every row gets the requested cate id, also in the all-channels case.
                beans.add(toDetail(channel, request.getCateId()));
            }
            CommonChannelListResponse response = new CommonChannelListResponse();
            response.setCateId(request.getCateId());
            response.setChannelDetailBeans(beans);
            return response;
        }, callBack);
    }

    /**
     * The channels of an id list "a|b|", each with the category at the same place of cateIdList.
     */
    private List<ChannelDetailBean> channelsById(LiveChannelListRequest request) throws PlatformException {
        // Both lists go through split(), so "|" and "," both work as separators.
        List<String> ids = split(request.getChannelIdList());
        List<String> cateIds = split(request.getCateIdList());
        List<ChannelDetailBean> beans = new ArrayList<>();
        // Fetches every channel once and matches ids locally, with one pass over the list per id.
        List<Channel> all = channels(null);
        // The output follows the order of the id list, not the platform's; an unknown id is
        // skipped, and a repeated id or a repeated platform channel yields repeated rows.
        for (int i = 0; i < ids.size(); i++) {
            for (Channel channel : all) {
                if (ids.get(i).equals(channel.channel_id)) {
                    ChannelDetailBean bean = toDetail(channel, request.getCateId());
                    // Pairs by position: ids "a|b|" with cateIdList "x|" put a in x and b in the
                    // request's cate id, since that list has no second item.
                    bean.setBelongCateId(i < cateIds.size() ? cateIds.get(i) : request.getCateId());
                    beans.add(bean);
                }
            }
        }
        return beans;
    }

    private static List<String> split(String list) {
        List<String> items = new ArrayList<>();
        if (!TextUtils.isEmpty(list)) {
            // Splits on either "|" or "," and drops empty items: "a||b," gives [a, b], and null or
            // "" gives an empty list.
            for (String item : list.split("[|,]")) {
                if (!item.isEmpty()) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    @Override
    public void getCollectChannelList(LiveChannelListRequest request, LiveDataCallBack<CommonChannelListResponse> callBack) {
        run(() -> {
            CommonChannelListResponse response = new CommonChannelListResponse();
            response.setCateId(request.getCateId());
            response.setChannelDetailBeans(channelsById(request));
            return response;
        }, callBack);
    }

    @Override
    public void getSingleChannelById(LiveChannelListRequest request, LiveDataCallBack<List<ChannelDetailBean>> callBack) {
        // Answers with the same id-based rows as getCollectChannelList, without the wrapping
        // response.
        run(() -> channelsById(request), callBack);
    }

    /**
     * Makes a new formatter per call because SimpleDateFormat is not thread-safe and the callables
     * run on io threads; the quoted Z is correct only because the zone is set to UTC.
     */
    private static SimpleDateFormat utcFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    @Override
    public void getProgramListByChannelId(LiveProgramListRequest request, LiveDataCallBack<List<CommonChannelProgramBean>> callBack) {
        run(() -> {
            long now = TimeUtil.getCurrentTimeMill();
            // the guide's day comes as the config's PHP times, in seconds; it ends at the second before
            // midnight, and the day's last programme ends at midnight
            long start = request.getStartTime() != 0 ? request.getStartTime() * 1000 : now - 24 * 3600 * 1000L;
            // Example: an end of 86399 s becomes (86399 + 1) × 1000 = 86 400 000 ms; with no start
            // or end given, the window spans 24 hours on either side of now.
            long end = request.getEndTime() != 0 ? (request.getEndTime() + 1) * 1000 : now + 24 * 3600 * 1000L;
            SimpleDateFormat format = utcFormat();
            ArrayList<Schedule> schedules = new ArrayList<>();
            // The window goes to the platform as two UTC texts that bound the schedule range.
            check(ScheduleRequest.getListScheduleSync(user(), new ScheduleRequest.GetListReqParam.Builder()
                    .channel_ids(request.getChannelId())
                    .start_time_range_start(format.format(new Date(start)))
                    .end_time_range_end(format.format(new Date(end)))
                    .end(999).build(), schedules, true, Schedule.class));
            List<CommonChannelProgramBean> programs = new ArrayList<>();
            for (Schedule schedule : schedules) {
                CommonChannelProgramBean bean = new CommonChannelProgramBean();
                bean.setChannelId(request.getChannelId());
                bean.setEpgId(schedule._id);
                // The programme name, or the schedule title when that name is empty.
                bean.setName(TextUtils.isEmpty(schedule.program_name) ? schedule.title : schedule.program_name);
                // A schedule whose start or end is missing, which makes parse(null) throw
                // NullPointerException, or is malformed is left out instead of failing the whole
                // guide.
                try {
                    bean.setStartTimeStamp(format.parse(schedule.start).getTime());
                    bean.setEndTimeStamp(format.parse(schedule.end).getTime());
                } catch (ParseException | NullPointerException e) {
                    continue;
                }
                // Every programme is offered for replay; the channel's own start-over flag is not
                // consulted here.
                bean.setIsreplay("1");
                // 0 before it starts, 1 while airing with both ends included, 2 after: with start
                // 100 and end 200 in ms, now 150 and now 200 give 1, and now 201 gives 2.
                bean.setStatus(now < bean.getStartTimeStamp() ? 0 : now <= bean.getEndTimeStamp() ? 1 : 2);
                programs.add(bean);
            }
            return programs;
        }, callBack);
    }

    @Override
    public void getPlayUrl(LivePlayUrlRequest request, LiveDataCallBack<CommonChannelPlayBean> callBack) {
        run(() -> {
            ArrayList<ContentURL> urls = new ArrayList<>();
            // Playback asks for start-over URLs between btime and etime, which are read here as
            // milliseconds.
            if (LiveJudgeUtil.isPlayBack(request.getPlayType())) {
                SimpleDateFormat format = utcFormat();
                check(ContentURLRequest.getStartoverContentURLsSync(user(), ContentURLRequest.GetStartoverContentURLsReqParam.builder()
                        .channel_id(request.getChannelId())
                        .begin_time(format.format(new Date(request.getBtime())))
                        .end_time(format.format(new Date(request.getEtime()))).build(), urls, true));
            } else if (LiveJudgeUtil.isTimeShift(request.getPlayType())) {
                // The shift is how far btime lies behind now, in whole seconds and never below 0:
                // a btime 90 000 ms before now gives "90", and a btime in the future gives "0".
                long delaySeconds = Math.max(0, (TimeUtil.getCurrentTimeMill() - request.getBtime()) / 1000);
                check(ContentURLRequest.getShifttimeContentURLsSync(user(), ContentURLRequest.GetShifttimeContentURLsReqParam.builder()
                        .channel_id(request.getChannelId())
                        .Shift_time(String.valueOf(delaySeconds)).build(), urls, true));
            } else {
                // Any other play type is treated as live and gets the channel's plain content
                // URLs.
                check(ContentURLRequest.getContentURLsSync(user(), new ContentURLRequest.GetListReqParam.Builder()
                        .channel_id(request.getChannelId()).build(), urls, true));
            }
            // the stream is the first URL of usage "movie" (the others are posters and the like)
            ContentURL movie = null;
            // Keeps the first URL whose usage is "movie" in any letter case and whose url is
            // non-empty; later matches are ignored.
            for (ContentURL url : urls) {
                if (movie == null && "movie".equalsIgnoreCase(url.usage) && !TextUtils.isEmpty(url.url)) {
                    movie = url;
                }
            }
            // With no usable stream the request fails through run() with code "-1".
            if (movie == null) {
                throw new PlatformException("-1", "no content url");
            }
            CommonChannelPlayBean bean = new CommonChannelPlayBean();
            bean.setChannelId(request.getChannelId());
            bean.setCateId(request.getCateId());
            bean.setEpgId(request.getEpgId());
            bean.setPlayType(request.getPlayType());
            bean.setPlayUrl(movie.url);
            // The requested times go back unchanged, so the player sees the same btime and etime
            // it asked with.
            bean.setBTimeShift(request.getBtime());
            bean.seteTimeShift(request.getEtime());
            return bean;
        }, callBack);
    }

    /**
     * A checked exception that carries the platform's code as text, which run() passes on as the
     * error code.
     */
    private static final class PlatformException extends Exception {
        final String code;

        PlatformException(String code, String message) {
            super(message);
            this.code = code;
        }
    }

}
