/*
 * Offers four picture-size modes (fit, fill, 16:9, 4:3) as menu rows, each with a radio icon that
 * reflects the selected mode and whether this view holds focus. Each icon's enabled flag records
 * the selection: setImagesState sets it and setSelectImageResource reads it to pick a drawable.
 * The mode stored in CommonSpUtil is read on creation and on each EventBus ratio-change message,
 * and falls back to 16:9 when nothing is stored. A click stores the new mode under the same key
 * and posts it as a PlayVideoSettingEvent on RxBus2.
 */
package com.dalsaria.standard.live.view.player.ratesetting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dalsaria.palaemon.layout.DBRelativeLayout;
import com.dalsaria.palaemon.view.DBImageView;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.event.play.FullOperateParam;
import com.dalsaria.standard.live.event.play.PlayVideoSettingEvent;
import com.dalsaria.standard.live.support.rxbus.RxBus2;
import com.dalsaria.standard.live.util.ChannelSettingEnum;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.dalsaria.standard.live.view.player.listener.KeyDirectionListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能:  画面比例播放设置
 */

public class RateSettingView extends DBRelativeLayout implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Rows and their icons come in pairs; the rate1 and rate2 ids are bound to the 16:9 and 4:3
     * fields.
     */
    private DBRelativeLayout rlFitScreen;
    private DBImageView ivFitScreen;
    private DBRelativeLayout rlFullScreen;
    private DBImageView ivFullScreen;
    private DBRelativeLayout rlSixteenToNine;
    private DBImageView ivSixteenToNine;
    private DBRelativeLayout rlFourToThree;
    private DBImageView ivFourToThree;

    //画面比例选择视图
    private final List<ImageView> imageList = new ArrayList<>();

    /**
     * Invoked on Back or Left key-down without a null check, so it has to be set before key events
     * arrive.
     */
    private KeyDirectionListener keyDirectionListener;

    /**
     * Only this code-side constructor applies the offset and transparency; XML inflation uses the
     * other constructors and starts opaque at the laid-out position.
     */
    public RateSettingView(Context context) {
        this(context, null);
        this.setTranslationX(-100);//设置View向左位移
        this.setAlpha(0f);//设置View透明度
    }

    public RateSettingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RateSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Registered here and again on each attach, and unregistered on detach, so a reattached
        // instance keeps receiving sync messages.
        EventBus.getDefault().register(this);
        // Rows must be found and wired before initPlayRatio reads the stored mode and touches the
        // icons.
        initView();
        initListener();
        initPlayRatio();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_menu_setting_rate_db_layout, this);
        rlFitScreen = (DBRelativeLayout) findViewById(R.id.view_setting_rate_rl_fit_screen);
        ivFitScreen = (DBImageView) findViewById(R.id.view_setting_rate_iv_fit_screen);
        rlFullScreen = (DBRelativeLayout) findViewById(R.id.view_setting_rate_rl_full_screen);
        ivFullScreen = (DBImageView) findViewById(R.id.view_setting_rate_iv_full_screen);
        rlSixteenToNine = (DBRelativeLayout) findViewById(R.id.view_setting_rate_rl_rate1);
        ivSixteenToNine = (DBImageView) findViewById(R.id.view_setting_rate_iv_rate1);
        rlFourToThree = (DBRelativeLayout) findViewById(R.id.view_setting_rate_rl_rate2);
        ivFourToThree = (DBImageView) findViewById(R.id.view_setting_rate_iv_rate2);

        imageList.add(ivFitScreen);
        imageList.add(ivFullScreen);
        imageList.add(ivSixteenToNine);
        imageList.add(ivFourToThree);
    }

    private void initListener() {
        rlFitScreen.setOnClickListener(this);
        rlFullScreen.setOnClickListener(this);
        rlSixteenToNine.setOnClickListener(this);
        rlFourToThree.setOnClickListener(this);

        rlFitScreen.setOnFocusChangeListener(this);
        rlFullScreen.setOnFocusChangeListener(this);
        rlSixteenToNine.setOnFocusChangeListener(this);
        rlFourToThree.setOnFocusChangeListener(this);

        // Down runs fit, full, 16:9, 4:3; the bottom row is given itself as its down target so
        // Down does not point outside the list.
        rlFitScreen.setFocusDownView(rlFullScreen);

        rlFullScreen.setFocusDownView(rlSixteenToNine);

        rlSixteenToNine.setFocusDownView(rlFourToThree);

        rlFourToThree.setFocusDownView(rlFourToThree);

        // Up links mirror the down chain; the top row has none, and dispatchKeyEvent swallows Up
        // there.
        rlFullScreen.setFocusUpView(rlFitScreen);
        rlSixteenToNine.setFocusUpView(rlFullScreen);
        rlFourToThree.setFocusUpView(rlSixteenToNine);
    }

    /**
     * 初始化播放比例按钮
     */
    public void initPlayRatio() {

        // With no stored value this reads SIXTEEN_TO_NINE's type, so 16:9 shows as selected; a
        // value matching no branch leaves enabled flags and focus unchanged.
        int screenSizeType = CommonSpUtil.getInt(CommonSpUtil.SpKey.SCREEN_SIZE_KEY, ChannelSettingEnum.SIXTEEN_TO_NINE.getType());
        if (screenSizeType == ChannelSettingEnum.FIT_SCREEN.getType()) {  //适应屏幕
            setImagesState(ivFitScreen);
            rlFitScreen.requestFocus();
        } else if (screenSizeType == ChannelSettingEnum.FULL_SCREEN.getType()) {  //填充屏幕
            setImagesState(ivFullScreen);
            rlFullScreen.requestFocus();
        } else if (screenSizeType == ChannelSettingEnum.SIXTEEN_TO_NINE.getType()) {  //16:9比例
            setImagesState(ivSixteenToNine);
            rlSixteenToNine.requestFocus();
        } else if (screenSizeType == ChannelSettingEnum.FOUR_TO_THREE.getType()) {  //4:3比例
            setImagesState(ivFourToThree);
            rlFourToThree.requestFocus();
        }
        // Drawn after the focus request so hasFocus() reflects it; e.g. 4:3 stored and focus
        // gained draws off, off, off, on-focused.
        setAllImagesResource(hasFocus());
    }

    /**
     * 设置按键方向监听
     */
    public void setKeyDirectionListener(KeyDirectionListener listener) {
        this.keyDirectionListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back and Left key-downs go to the listener and are consumed rather than moving focus.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                keyDirectionListener.keyBack(2, 2);
                return true;
            }
        }

        // Up on the top row is consumed so focus cannot leave the menu upward.
        if (rlFitScreen.isFocused()) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                return true;
            }
        }
        // Everything else goes to default dispatch, including the key-up halves of Back and Left.
        return super.dispatchKeyEvent(event);
    }


    @Override
    public void onClick(View v) {
        // Each branch selects and redraws, stores the mode under SCREEN_SIZE_KEY so the next
        // initPlayRatio reads it back, then posts it on RxBus2.
        int id = v.getId();
        if (id == R.id.view_setting_rate_rl_fit_screen) {//适应屏幕
            setImagesState(ivFitScreen);
            setAllImagesResource(hasFocus());
            //缓存
            CommonSpUtil.putInt(CommonSpUtil.SpKey.SCREEN_SIZE_KEY, ChannelSettingEnum.FIT_SCREEN.getType());
            RxBus2.get().post(new PlayVideoSettingEvent(ChannelSettingEnum.FIT_SCREEN));
        } else if (id == R.id.view_setting_rate_rl_full_screen) {//填充屏幕
            setImagesState(ivFullScreen);
            setAllImagesResource(hasFocus());
            CommonSpUtil.putInt(CommonSpUtil.SpKey.SCREEN_SIZE_KEY, ChannelSettingEnum.FULL_SCREEN.getType());
            RxBus2.get().post(new PlayVideoSettingEvent(ChannelSettingEnum.FULL_SCREEN));
        } else if (id == R.id.view_setting_rate_rl_rate1) {//16：9比例
            setImagesState(ivSixteenToNine);
            setAllImagesResource(hasFocus());
            CommonSpUtil.putInt(CommonSpUtil.SpKey.SCREEN_SIZE_KEY, ChannelSettingEnum.SIXTEEN_TO_NINE.getType());
            RxBus2.get().post(new PlayVideoSettingEvent(ChannelSettingEnum.SIXTEEN_TO_NINE));
        } else if (id == R.id.view_setting_rate_rl_rate2) {//4:3比例
            setImagesState(ivFourToThree);
            setAllImagesResource(hasFocus());
            CommonSpUtil.putInt(CommonSpUtil.SpKey.SCREEN_SIZE_KEY, ChannelSettingEnum.FOUR_TO_THREE.getType());
            RxBus2.get().post(new PlayVideoSettingEvent(ChannelSettingEnum.FOUR_TO_THREE));
        }
    }

    /**
     * 选中图片
     */
    private void setImagesState(ImageView view) {
        // Identity comparison: only the passed icon stays enabled and every other list entry is
        // disabled.
        for (ImageView imageView : imageList) {
            imageView.setEnabled(view == imageView);
        }
    }

    /**
     * 设置所有图片
     */
    private void setAllImagesResource(boolean hasFocus) {
        for (ImageView imageView : imageList) {
            setSelectImageResource(imageView, hasFocus);
        }
    }

    private void setSelectImageResource(ImageView imageView, boolean hasFocus) {
        // Enabled and focused gives radio_on_foc, enabled and unfocused radio_on_nor, disabled
        // radio_off whatever the focus.
        if (imageView.isEnabled()) {
            imageView.setImageResource(hasFocus ? R.drawable.radio_on_foc : R.drawable.radio_on_nor);
        } else {
            imageView.setImageResource(R.drawable.radio_off);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Redraws only the row whose focus changed; the other icons keep their current drawables.
        int id = v.getId();
        if (id == R.id.view_setting_rate_rl_fit_screen) {//适应屏幕
            setSelectImageResource(ivFitScreen,hasFocus);
        } else if (id == R.id.view_setting_rate_rl_full_screen) {//填充屏幕
            setSelectImageResource(ivFullScreen,hasFocus);
        } else if (id == R.id.view_setting_rate_rl_rate1) {//16：9比例
            setSelectImageResource(ivSixteenToNine,hasFocus);
        } else if (id == R.id.view_setting_rate_rl_rate2) {//4:3比例
            setSelectImageResource(ivFourToThree,hasFocus);
        }
    }

    /**
     * 监听同步画面比例的消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(FullOperateParam vo) {
        // Other commands are ignored; a ratio change re-reads SCREEN_SIZE_KEY, which also moves
        // focus to the stored row.
        if (vo.getCommand() == FullOperateParam.PLAY_RATIO_CHANGE_EVENT) {
            initPlayRatio(); //同步一次设置
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor already registered this instance, and EventBus throws when the same
        // subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering lets EventBus drop its reference while the view is off screen;
        // onAttachedToWindow registers it again.
        EventBus.getDefault().unregister(this);
    }

}
