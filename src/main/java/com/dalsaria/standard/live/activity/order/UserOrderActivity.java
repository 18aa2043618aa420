/*
 * Lists the user's orders in a vertical recycler, ten per page, through UserOrderPresenter, which
 * calls back onRequestUserOrderList with each response. initData asks for page 1 with the loading
 * dialog. The scroll listener requests the next page when the last visible row is two from the end
 * and pages remain, and pressing up on the first row reloads page 1 without the dialog. A page-1
 * response replaces the adapter's list and later pages are appended. The response's page counters
 * decide whether paging continues. Pressing right opens OrderDetailActivity for the focused order,
 * and pressing down on the last row shows a toast.
 */
package com.dalsaria.standard.live.activity.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.dalsaria.palaemon.layout.DBVerticalRecyclerView;
import com.dalsaria.palaemon.leanback.GridLayoutManager;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.activity.order.mvp.UserOrderContract;
import com.dalsaria.standard.live.activity.order.mvp.UserOrderPresenter;
import com.dalsaria.standard.live.adapter.order.UserOrderAdapter;
import com.dalsaria.standard.live.base.activity.BaseMvpActivity;
import com.dalsaria.standard.live.base.adapter.CommonRecyclerAdapter;
import com.dalsaria.standard.live.bean.UserOrderBean;
import com.dalsaria.standard.live.http.response.OrderListResponse;
import com.dalsaria.standard.live.util.ClickUtil;
import com.dalsaria.standard.live.util.CollectionUtil;
import com.dalsaria.standard.live.util.KeyCodeUtil;
import com.dalsaria.standard.live.util.ToastUtils;
import com.dalsaria.standard.live.view.EmptyView;

import java.util.List;

/**
 * 用户订单 Activity
 */
public class UserOrderActivity extends BaseMvpActivity<UserOrderPresenter> implements UserOrderContract.IUserOrderView {

    private UserOrderAdapter userOrderAdapter;
    private DBVerticalRecyclerView orderList;

    private List<UserOrderBean> userOrderBeanList;

    /**
     * Both counters start at 1, so the scroll listener returns early until a response reports more
     * than one page.
     */
    private int mCurrentPage = 1;
    private int mTotalPage = 1;
    /**
     * Gates appending: a later-page response is added only while this is false and sets it true,
     * and the scroll listener clears it before each next-page request.
     */
    private boolean isLoadingMore = false;

    private EmptyView emptyOrder;// 订单为空时提示

    /**
     * A null context returns silently; a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, which
     * Android requires when starting an activity outside an activity task.
     */
    public static void startOrderActivity(Context mActivityContext) {
        if (mActivityContext == null) {
            return;
        }
        Intent intent = new Intent(mActivityContext, UserOrderActivity.class);
        if (!(mActivityContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mActivityContext.startActivity(intent);
    }

    @Override
    protected UserOrderPresenter getPresenter() {
        return new UserOrderPresenter();
    }

    @Override
    protected void initView() {
        super.initView();
        orderList = findViewById(R.id.activity_user_order_recycler);
        emptyOrder = findViewById(R.id.empty_order);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.actiivty_user_order_db_layout;
    }

    @Override
    protected void initData() {
        initRecycler();
        // First page, ten rows, dialog shown; the same limit of 10 is used by every later request.
        mPresenter.requestUserOrderList(1, 10, true);
    }

    private void initRecycler() {
        userOrderAdapter = new UserOrderAdapter();
        CommonRecyclerAdapter adapter = CommonRecyclerAdapter.single(userOrderAdapter);
        orderList.setAdapter(adapter);
        orderList.setVerticalSpacing(30);
    }

    @Override
    protected void initListener() {
        orderList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast assumes the recycler uses the leanback GridLayoutManager, which
                // provides getLastVisibleIndex.
                GridLayoutManager lm = (GridLayoutManager) recyclerView.getLayoutManager();

                int lastVisibleItem = lm.getLastVisibleIndex();
                // 距列表末尾只剩 2 条时预加载下一页
                if (mCurrentPage >= mTotalPage) {
                    return;
                }
                // Example: with 20 rows loaded and last visible index 18, 20 - 18 == 2 triggers a
                // request for mCurrentPage + 1. mCurrentPage changes only when a response arrives,
                // so repeated scroll events at that spot can repeat the request.
                if (getItemCount() - lastVisibleItem == 2) {
                    int nextPage = mCurrentPage + 1;
                    isLoadingMore = false;
                    mPresenter.requestUserOrderList(nextPage, 10, SHOW_LOADING_DIALOG);
                }
            }
        });
    }

    /**
     * Kept true; the up-key refresh passes its negation, so that reload runs without the dialog.
     */
    private static final boolean SHOW_LOADING_DIALOG = true;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Checking ACTION_DOWN makes each key act once per press instead of again on release.
        if (KeyCodeUtil.isUp(event.getKeyCode()) && KeyCodeUtil.isActionDown(event)) {
            if (userOrderAdapter.getPosition() == 0) {
                // 在第一条时按上键刷新订单列表
                mPresenter.requestUserOrderList(1, 10, !SHOW_LOADING_DIALOG);
                // Returning true consumes the key, so focus does not try to move above the first
                // row.
                return true;
            }
        } else if (KeyCodeUtil.isRight(event.getKeyCode()) && KeyCodeUtil.isActionDown(event)) {
            // Nothing opens on an empty list.
            if (!CollectionUtil.isEmpty(userOrderAdapter.getList())) {
                Intent intent = new Intent(this, OrderDetailActivity.class);
                // The adapter's focused position is used directly as the list index of the order
                // to open.
                UserOrderBean orderBean = userOrderAdapter.getList().get(userOrderAdapter.getPosition());
                intent.putExtra("orderBean", orderBean);
                startActivity(intent);
                return true;
            }
        } else if (KeyCodeUtil.isDown(event.getKeyCode()) && KeyCodeUtil.isActionDown(event)) {
            // For an empty list this compares the position with -1.
            if (userOrderAdapter.getPosition() == userOrderAdapter.getList().size() - 1) {
                // When isFastClick reports a rapid repeat, the toast is skipped and the key falls
                // through to the default handling.
                if (!ClickUtil.isFastClick()) {
                    ToastUtils.show(R.string.order_last_item);
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns 0 before initRecycler creates the adapter; the scroll listener uses it to measure
     * distance from the end.
     */
    public int getItemCount() {
        return userOrderAdapter != null ? userOrderAdapter.getList().size() : 0;
    }

    @Override
    public void onRequestUserOrderList(OrderListResponse orderListResponse) {
        // The counters are taken from every response, including an empty one, and they gate the
        // scroll listener's next request.
        mCurrentPage = orderListResponse.getCurrentPage();
        mTotalPage = orderListResponse.getTotalPage();
        // An empty page shows the empty view and hides the recycler, whatever page number was
        // requested.
        if (CollectionUtil.isEmpty(orderListResponse.getList())) {
            emptyOrder.setVisibility(View.VISIBLE);
            orderList.setVisibility(View.GONE);
        } else {
            userOrderBeanList = orderListResponse.getList();
            // Page 1, from the first load or the up-key refresh, replaces the whole list and
            // re-enables appending.
            if (mCurrentPage == 1) {
                userOrderAdapter.getList().clear();
                userOrderAdapter.setList(userOrderBeanList);
                userOrderAdapter.notifyDataSetChanged();
                isLoadingMore = false;
            } else {
                if (!isLoadingMore) {
                    // Example: 10 rows present and 10 received gives an insertion notified at
                    // position 10 for 10 items.
                    int start = userOrderAdapter.getItemCount();
                    userOrderAdapter.addList(userOrderBeanList);
                    userOrderAdapter.notifyItemRangeInserted(start, orderListResponse.getList().size());
                    userOrderAdapter.notifyDataSetRangeChanged();
                    isLoadingMore = true;
                }
            }
        }
    }
}
