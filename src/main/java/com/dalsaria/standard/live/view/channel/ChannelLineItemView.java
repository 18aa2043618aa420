/*
 * One row of a settings menu: a title, a horizontal list of option buttons, and a dot that marks
 * whether the row has focus. The constructor inflates the layout and builds the list once.
 * `setSettingData` then fills the list. It also reports button clicks to a `MutableLiveData` and
 * links button focus to the title and dot. `dispatchKeyEvent` passes D-pad up and down to an
 * `OnNextSettingListener` and stops focus from leaving either end of the row.
 */
package com.dalsaria.standard.live.view.channel;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.dalsaria.gonzalez.GonScreenAdapter;
import com.dalsaria.gonzalez.layout.GonLinearLayout;
import com.dalsaria.gonzalez.view.GonImageView;
import com.dalsaria.gonzalez.view.GonTextView;
import com.dalsaria.gonzalez.view.GonView;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.adapter.menu.MenuSettingAdapter;
import com.dalsaria.standard.live.bean.ChannelSettingSortBean;
import com.dalsaria.standard.live.util.ChannelSettingEnum;
import com.wangjie.seizerecyclerview.BaseRecyclerAdapter;

/**
 * 描述：频道设置列表
 */
public class ChannelLineItemView extends GonLinearLayout {

    private RecyclerView rvSettingButton;   //横向布局菜单
    /**
     * Hidden when the row's focused dot `ivOval` is shown, and shown when it is hidden.
     */
    private GonView viewNoChoose;  //未选中rv上的小圆点
    private GonImageView ivOval;  //选中的rv小圆点
    private GonTextView tvSetName;  //设置名称
    private GonImageView viewChosen;
    private MenuSettingAdapter menuSettingAdapter; //菜单设置列表
    /**
     * Stays null until `setNextSettingListener` is called; up and down keys are then not
     * forwarded.
     */
    private OnNextSettingListener nextSettingListener;

    public ChannelLineItemView(Context context) {
        this(context, null);
    }

    public ChannelLineItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initRecyclerSetting();
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.channel_set_line_view_db_layout, this, true);
        // `ivOval` and `viewChosen` are bound to the same `view_choose` view.
        ivOval = findViewById(R.id.view_choose);
        tvSetName = findViewById(R.id.tv_set_name);
        viewNoChoose = findViewById(R.id.view_no_choose);
        viewChosen = findViewById(R.id.view_choose);
        rvSettingButton = findViewById(R.id.rv_setting_button);
    }

    /**
     * 初始化菜单按钮设置列表
     */
    private void initRecyclerSetting() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvSettingButton.setLayoutManager(layoutManager);
        // The adapter keeps a reference to the RecyclerView and is wrapped by
        // `BaseRecyclerAdapter`, which is what gets attached.
        menuSettingAdapter = new MenuSettingAdapter(rvSettingButton);
        BaseRecyclerAdapter recyclerAdapter = new BaseRecyclerAdapter();
        recyclerAdapter.setSeizeAdapters(menuSettingAdapter);

        rvSettingButton.setAdapter(recyclerAdapter);
        rvSettingButton.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                //右、下的偏移量
                outRect.right = GonScreenAdapter.getInstance().scaleX(24);
                // Every item gets a right gap of 24 and a bottom gap of 30 design units, both
                // scaled with `scaleX`.
                outRect.bottom = GonScreenAdapter.getInstance().scaleX(30);
            }
        });
    }

    /**
     * 赋值
     *
     * @param settingBean
     * @param currentPosition  当前的位置
     * @param settingLiveData 点击设置
     */
    public void setSettingData(
            ChannelSettingSortBean settingBean,
            int currentPosition,
            MutableLiveData<ChannelSettingEnum> settingLiveData) {

        // The whole bean is given to the adapter before its list is set.
        menuSettingAdapter.setSettingData(settingBean);

        tvSetName.setText(settingBean.getTitle());
        menuSettingAdapter.setList(settingBean.getSettingBeans());
        menuSettingAdapter.notifyDataSetChanged();
        // Posted so it runs after the refreshed list is laid out; until then `getChildAt(0)` can
        // be null.
        rvSettingButton.post(() -> {
            //第一行时让第一个按钮获取焦点
            if (currentPosition == 0 && rvSettingButton != null) {
                View chosenView = rvSettingButton.getChildAt(0);
                if (chosenView != null) {
                    chosenView.requestFocus();
                }
                tvSetName.setSelected(true);
            }
        });

        menuSettingAdapter.setOnMenuSettingListener(new MenuSettingAdapter.OnMenuSettingListener() {
            @Override
            public void onMenuBtnClick(View v, int position, ChannelSettingSortBean.ChannelSettingBean channelSettingBean) {
                // The content becomes the option's id when it is non-empty, and its title
                // otherwise.
                channelSettingBean.getSettingEnum().setContent(channelSettingBean.getTitle());
                if (!TextUtils.isEmpty(channelSettingBean.getId())) {
                    channelSettingBean.getSettingEnum().setContent(channelSettingBean.getId());
                }
                //点击设置
                settingLiveData.postValue(channelSettingBean.getSettingEnum());
            }

            @Override
            public void onMenuBtnFocus(int position, boolean hasFocus, ChannelSettingSortBean.ChannelSettingBean channelSettingBean) {
                // Focus on any button highlights the title and swaps the filled dot for the empty
                // one.
                tvSetName.setSelected(hasFocus);
                ivOval.setVisibility(hasFocus ? VISIBLE : INVISIBLE);
                viewNoChoose.setVisibility(hasFocus ? INVISIBLE : VISIBLE);
            }
        });
        // Initial dot state: only row 0 starts with the focused dot showing.
        ivOval.setVisibility(currentPosition == 0 ? VISIBLE : INVISIBLE);  //小圆点显示
        viewNoChoose.setVisibility(currentPosition == 0 ? INVISIBLE : VISIBLE);//未选中显示
    }

    public interface OnNextSettingListener {
        void onDownSetting();

        void onUpSetting();
    }

    public void setNextSettingListener(OnNextSettingListener nextSettingListener) {
        this.nextSettingListener = nextSettingListener;
    }

    public RecyclerView getRvSettingButton() {
        return rvSettingButton;
    }

    public GonView getViewNoChoose() {
        return viewNoChoose;
    }

    public GonImageView getViewChosen() {
        return viewChosen;
    }

    public GonTextView getTvSetName() {
        return tvSetName;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Up and down are forwarded only while focus is inside this row's list. The event
            // still goes on to `super` afterwards, so normal focus movement also happens.
            if (rvSettingButton.hasFocus() && nextSettingListener != null) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                    nextSettingListener.onDownSetting();
                }
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                    nextSettingListener.onUpSetting();
                }
            }
            //焦点在第一个时不继续向左走
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
                    && rvSettingButton.getFocusedChild() == rvSettingButton.getChildAt(0)) {
                return true;
            }
            //焦点在最后一个时不继续向右走
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT
                    && rvSettingButton.getFocusedChild() == rvSettingButton.getChildAt(rvSettingButton.getChildCount() - 1)) {
                return true;
            }
        }
        // All other keys, and all key-up events, get the default handling.
        return super.dispatchKeyEvent(event);
    }
}
