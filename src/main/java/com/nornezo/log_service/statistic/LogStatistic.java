/*
 * Singleton entry point for analytics events. Each event method gets a record from getCommonArgs,
 * adds an event_name and its own fields, then hands the record to uploadLog. Some events share
 * state across calls: pageview remembers the last page and reports it as the previous page on the
 * next pageview, and pay_btn_click stores a timestamp mark that pay_finished reports and then
 * clears. If enabled in config, init also starts a background thread that uploads a use event at a
 * fixed interval.
 */
package com.nornezo.log_service.statistic;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.nornezo.log_service.Config;
import com.nornezo.log_service_base.SLSLog;
import com.nornezo.log_service_base.model.Log;
import com.nornezo.log_service_base.model.LogStatisticConfig;
import com.nornezo.log_service_base.statistic.BaseLogStatistic;

public class LogStatistic extends BaseLogStatistic {

    private static LogStatistic instance;
    /**
     * Timestamp mark shared between pay_btn_click and pay_finished. It is 0 when no click is
     * pending.
     */
    private long pay_markid;
    /**
     * Handler on the use thread. Each message it handles uploads one use event and schedules the
     * next one.
     */
    Handler mUseHandler;
    /**
     * Message code used for heartbeats. handleMessage treats every message it receives the same
     * way.
     */
    private final int USE_MASSAGE = 9;

    /**
     * The page last reported by pageview, sent as the pre_page fields of the next pageview. Empty
     * until the first pageview.
     */
    private String pre_page_name = "";
    private String pre_page_type = "";
    private String pre_page_id = "";
    private String pre_cat_name = "";

    /**
     * Lazily creates the single instance on the first call. LivePlayStatistic reaches the shared
     * config through it.
     */
    public static LogStatistic getInstance() {
        if (instance == null) {
            instance = new LogStatistic();
        }
        return instance;
    }

    @Override
    public void init(Context context, LogStatisticConfig config) {
        super.init(context, config);
        SLSLog.logInfo("SLS VERSION = " + Config.SLS_SDK_VERSION);
        // Runs after super.init and reads its enable flag and interval through getConfig.
        startUseHeart();
    }

    @Override
    public void setSLSlogEnable(boolean bEnable) {
        if(bEnable) {
            SLSLog.enableLog();
        } else {
            SLSLog.disableLog();
        }
    }

    /**
     * 注册
     */
    public void regist(String putdata) {
        Log commonArgs = getCommonArgs(putdata);
        commonArgs.PutContent("event_name", "regist");
        uploadLog(commonArgs);
    }

    /**
     * 启动
     */
    public void load(String putdata) {
        Log commonArgs = getCommonArgs(putdata);
        commonArgs.PutContent("event_name", "load");
        uploadLog(commonArgs);
    }

    /**
     * 发生业务逻辑错误时
     */
    public void error(String err_code1, String err_code2, String err_msg, String err_module, String putdata) {
        Log commonArgs = getCommonArgs(putdata);
        commonArgs.PutContent("event_name", "error");
        commonArgs.PutContent("err_code1", err_code1);
        commonArgs.PutContent("err_code2", err_code2);
        commonArgs.PutContent("err_msg", err_msg);
        commonArgs.PutContent("err_module", err_module);
        uploadLog(commonArgs);
    }


    /**
     * 页面浏览，并记录本页面供下一次上报作为上一个页面
     */
    public void pageview(String page_name, String page_type, String page_id, String cat_name, String view_time, String putdata) {
        Log commonArgs = getCommonArgs(putdata);
        commonArgs.PutContent("event_name", "pageview");
        commonArgs.PutContent("page_name", page_name);
        commonArgs.PutContent("page_type", page_type);
        commonArgs.PutContent("page_id", page_id);
        commonArgs.PutContent("cat_name", cat_name);
        commonArgs.PutContent("view_time", view_time);

        // Previous-page fields are added only when non-empty. The first pageview after startup
        // carries none of them, and a blank previous value is left out rather than sent.
        if (!TextUtils.isEmpty(pre_page_name)) {
            commonArgs.PutContent("pre_page_name", pre_page_name);
        }
        if (!TextUtils.isEmpty(pre_page_type)) {
            commonArgs.PutContent("pre_page_type", pre_page_type);
        }
        if (!TextUtils.isEmpty(pre_page_id)) {
            commonArgs.PutContent("pre_page_id", pre_page_id);
        }
        if (!TextUtils.isEmpty(pre_cat_name)) {
            commonArgs.PutContent("pre_cat_name", pre_cat_name);
        }

        // The current page is saved only after the record is built, so it becomes the previous
        // page for the next call. For example, viewing home and then detail sends page_name detail
        // with pre_page_name home.
        pre_page_name = page_name;
        pre_page_type = page_type;
        pre_page_id = page_id;
        pre_cat_name = cat_name;

        uploadLog(commonArgs);
    }

    /**
     * 按钮点击
     */
    public void click(String page_name, String page_type, String page_id, String item_pos, String item_name, String item_id, String putdata) {
        Log commonArgs = getCommonArgs(putdata);
        commonArgs.PutContent("event_name", "click");
        commonArgs.PutContent("page_name", page_name);
        commonArgs.PutContent("page_type", page_type);
        commonArgs.PutContent("page_id", page_id);
        commonArgs.PutContent("item_pos", item_pos);
        commonArgs.PutContent("item_name", item_name);
        commonArgs.PutContent("item_id", item_id);
        uploadLog(commonArgs);
    }

    /**
     * 搜索结果点击
     */
    public void search_result(String keyword, String keyword_c, String item_pos, String content_id, String content_name, String click_type, String putdata) {
        Log commonArgs = getCommonArgs(putdata);
        commonArgs.PutContent("event_name", "search_result");
        commonArgs.PutContent("keyword", keyword);
        commonArgs.PutContent("keyword_c", keyword_c);
        commonArgs.PutContent("item_pos", item_pos);
        commonArgs.PutContent("content_id", content_id);
        commonArgs.PutContent("content_name", content_name);
        commonArgs.PutContent("click_type", click_type);

        uploadLog(commonArgs);
    }

    /**
     * 收藏
     */
    public void collect(String c_type, String content_id, String content_name, String putdata) {
        Log commonArgs = getCommonArgs(putdata);
        commonArgs.PutContent("event_name", "collect");
        commonArgs.PutContent("c_type", c_type);
        commonArgs.PutContent("content_id", content_id);
        commonArgs.PutContent("content_name", content_name);

        uploadLog(commonArgs);
    }

    /**
     * 支付按钮点击，记录支付标记供支付完成时上报
     */
    public void pay_btn_click(String pageType, String pageName, String moduleName, String itemName, String timing, String putdata) {
        Log commonArgs = getCommonArgs(putdata);
        commonArgs.PutContent("event_name", "pay_btn_click");
        commonArgs.PutContent("page_type", pageType);
        commonArgs.PutContent("page_name", pageName);
        commonArgs.PutContent("module_name", moduleName);
        commonArgs.PutContent("item_name", itemName);
        commonArgs.PutContent("timing", timing);
        // The click time in ms becomes the mark id that links this click to the next pay_finished.
        // A second click before finishing overwrites it.
        pay_markid = System.currentTimeMillis();
        commonArgs.PutContent("mark_id", pay_markid + "");
        uploadLog(commonArgs);
    }

    /**
     * 支付完成
     */
    public void pay_finished(String status, String putdata) {
        Log commonArgs = getCommonArgs(putdata);
        commonArgs.PutContent("event_name", "pay_finished");
        commonArgs.PutContent("status", status);
        // Reports the mark from the latest click, then resets it to 0, so a later finish without a
        // new click reports 0.
        commonArgs.PutContent("mark_id", "" + pay_markid);
        pay_markid = 0;
        uploadLog(commonArgs);
    }

    /**
     * 自动订购上报
     */
    public void auto_order(String vid, String putdata) {
        Log commonArgs = getCommonArgs(putdata);
        commonArgs.PutContent("event_name", "auto_order");
        commonArgs.PutContent("vid", vid);
        uploadLog(commonArgs);
    }

    private void startUseHeart() {
        // Returns without creating a thread when the use heartbeat is off in config.
        if (!getConfig().isUseHeartEnable()) {
            return;
        }
        if (mUseHandler == null) {
            mUseHandler = new Handler();
        }
        SLSLog.logInfo("use heart enable!");
        // The thread is started before its looper is read, because HandlerThread.getLooper returns
        // a looper only for a started thread. The heartbeat then runs off the caller's thread.
        HandlerThread handlerThread = new HandlerThread("use");
        handlerThread.start();
        // Each handled message uploads a use event and re-posts itself after the interval, forming
        // a repeating timer. If the upload throws, the exception is printed and no new message is
        // posted, so the chain stops.
        mUseHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    wasu_use();
                    mUseHandler.sendEmptyMessageDelayed(USE_MASSAGE, getConfig().getUse_heart_time());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The first beat comes one interval after init, not at once. For example, an interval of
        // 60000 ms yields use events at about 60 s, 120 s, and so on.
        mUseHandler.sendEmptyMessageDelayed(USE_MASSAGE, getConfig().getUse_heart_time());
    }

    /**
     * 使用时长心跳数据
     */
    private void wasu_use() {
        Log commonArgs = getCommonArgs("");
        commonArgs.PutContent("event_name", "use");
        uploadLog(commonArgs);
    }


    /**
     * Config values are read on every call, so config changes show up in later events. session_id
     * is turned into text by string concatenation.
     */
    public Log getCommonArgs(String putdata) {
        Log commonArgs = getLogWithCommonArgs(putdata);
        commonArgs.PutContent("terminal", getConfig().getTerminal());
        commonArgs.PutContent("project_id", getConfig().getProject_id());
        commonArgs.PutContent("tvid9", getConfig().getTvid9());
        commonArgs.PutContent("tvid", getConfig().getTvid());
        commonArgs.PutContent("app_version", getConfig().getApp_version());
        commonArgs.PutContent("count_version", getConfig().getCount_version());
        commonArgs.PutContent("session_id", session_id + "");
        return commonArgs;
    }


    public String getPre_page_name() {
        return pre_page_name;
    }

    public String getPre_page_type() {
        return pre_page_type;
    }

    public String getPre_page_id() {
        return pre_page_id;
    }

    public String getPre_cat_name() {
        return pre_cat_name;
    }
}
