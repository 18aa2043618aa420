/*
 * Reads channel category menus and per-category channel lists from DAOs of the app database, and
 * replaces a category's stored channels with fresh results. The read methods take the DAO on the
 * calling thread, run the query on the RxJava io scheduler, switch to the main thread and hand the
 * list to a listener, while bindToLifecycle ends the stream with the given activity's lifecycle.
 * saveChannelListToDB works synchronously on whatever thread calls it.
 */
package com.dalsaria.standard.live.util;

import com.dalsaria.standard.live.DalsaRiaLive;
import com.dalsaria.standard.live.db.dao.ChannelListBeanDao;
import com.dalsaria.standard.live.db.dao.ChannelSortBeanDao;
import com.dalsaria.standard.live.db.table.ChannelDetailBean;
import com.dalsaria.standard.live.db.table.CommonChannelSortBean;
import com.dalsaria.standard.live.network.basenet.HttpOnResultObserver;
import com.dalsaria.standard.live.network.subscribe.RxCompatException;
import com.dalsaria.xlog.XLog;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

// 缓存数据库操作工具类
public class ChannelDBCacheUtil {

    private final String TAG = ChannelDBCacheUtil.class.getSimpleName();

    /**
     * volatile makes the double-checked lazy creation below publish a fully built instance to
     * other threads.
     */
    private static volatile ChannelDBCacheUtil dbCacheUtil = null;

    /**
     * Lazily creates one shared instance, locking on DalsaRiaLive.class.
     */
    public static ChannelDBCacheUtil getInstance() {
        if (null == dbCacheUtil) {
            synchronized (DalsaRiaLive.class) {
                if (null == dbCacheUtil) {
                    dbCacheUtil = new ChannelDBCacheUtil();
                }
            }
        }
        return dbCacheUtil;
    }

    public void getCateMenuList(RxAppCompatActivity provider, OnCateMenuDataListener onCateMenuDataListener) {
        // The DAO is fetched right away on the caller's thread, since just takes a ready value;
        // only the query inside map runs on the io thread.
        Observable.just(DalsaRiaLive.getInstance().getAppDatabase().getChannelMenuDao())
                .compose(provider.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .map(new Function<ChannelSortBeanDao, List<CommonChannelSortBean>>() {
                    @Override
                    public List<CommonChannelSortBean> apply(ChannelSortBeanDao channelSortBeanDao) throws Exception {
                        return channelSortBeanDao.getAllChannelMenu();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpOnResultObserver<List<CommonChannelSortBean>>() {
                    @Override
                    protected void onResult(List<CommonChannelSortBean> menuList) {
                        if (onCateMenuDataListener != null) {
                            onCateMenuDataListener.getCateMenuList(menuList);
                        }
                    }

                    // Errors are swallowed, so the listener gets no call when the menu query
                    // fails.
                    @Override
                    protected void onError(RxCompatException e) {

                    }
                });
    }


    public void getChannelListByCateId(RxAppCompatActivity provider, String cateId, OnChannelDataListener onChannelDataListener) {
        // A null category returns at once without touching the listener.
        if (cateId == null) {
            return;
        }
        final ChannelListBeanDao channelListBeanDao = DalsaRiaLive.getInstance().getAppDatabase().getChannelListBeanDao();
        Observable.just(cateId)
                .compose(provider.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .map(s -> {
                    XLog.i(TAG, "数据库开始查询频道 " + s);
                    // Queries by the captured cateId, which is the same value as the emitted s.
                    return channelListBeanDao.getChannelListByCateId(cateId);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpOnResultObserver<List<ChannelDetailBean>>() {
                    @Override
                    protected void onResult(List<ChannelDetailBean> channelDetailBeans) {
                        if (onChannelDataListener != null) {
                            onChannelDataListener.getChannelListByCateId(channelDetailBeans);
                        }
                    }

                    @Override
                    protected void onError(RxCompatException e) {
                        // Failure reaches the listener as a null list, so listeners must handle
                        // null as well as an empty list.
                        if (onChannelDataListener != null) {
                            onChannelDataListener.getChannelListByCateId(null);
                        }
                    }
                });
    }

    /**
     * 保存到数据库，先删除该分类下的旧数据再插入新数据
     */
    public void saveChannelListToDB(ChannelListBeanDao channelListBeanDao, String cateId, List<ChannelDetailBean> channelDetailBeans) {
        // Runs on the caller's thread with the caller's DAO; a null DAO makes the whole method do
        // nothing beyond this log line.
        XLog.i(TAG, "网络请求结果是 " + cateId + "  " + CollectionUtil.getSize(channelDetailBeans));
        if (channelListBeanDao != null) {
            // Old rows are removed before inserting, so an empty or null new list still clears the
            // category.
            List<ChannelDetailBean> oldChannel = channelListBeanDao.getChannelListByCateId(cateId);
            if (!CollectionUtil.isEmpty(oldChannel)) {
                channelListBeanDao.deleteChannel(oldChannel);
            }
            if (!CollectionUtil.isEmpty(channelDetailBeans)) {
                // One timestamp is shared by the whole batch, so every saved row of this category
                // reports the same save time.
                long saveTime = TimeUtil.getCurrentTimeMill();
                for (ChannelDetailBean channelDetailBean : channelDetailBeans) {
                    channelDetailBean.setSaveTimeMill(saveTime);
                }
                channelListBeanDao.insertChannelList(channelDetailBeans);
                XLog.i(TAG, "插入数据库 " + cateId + "  " + channelDetailBeans.size());
            }
        }
    }


    /**
     * Receives the category's channels, or null when the query failed.
     */
    public interface OnChannelDataListener {
        void getChannelListByCateId(List<ChannelDetailBean> channelDetailBeans);
    }

    public interface OnCateMenuDataListener {
        void getCateMenuList(List<CommonChannelSortBean> menuList);
    }

}
