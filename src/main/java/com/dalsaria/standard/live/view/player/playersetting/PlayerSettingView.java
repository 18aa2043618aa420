/*
 * Shows three decoder choices as menu rows, each with a radio icon that reflects the selected
 * decoder and whether this view holds focus. Each icon's enabled flag records the selection:
 * setImagesState enables exactly one icon, and setSelectImageResource reads that flag to pick a
 * drawable. The decoder type stored in ConfigUtil is drawn on creation and again whenever an
 * EventBus player-type message arrives. A click redraws the icons and posts the choice as a
 * PlayVideoSettingEvent on RxBus2.
 */
package com.dalsaria.standard.live.view.player.playersetting;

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
import com.dalsaria.standard.live.util.ConfigUtil;
import com.dalsaria.standard.live.view.player.listener.KeyDirectionListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能: 视频 播放设置 View
 */

public class PlayerSettingView extends DBRelativeLayout implements View.OnFocusChangeListener, View.OnClickListener {

    private DBRelativeLayout rlDefaultPlayer;
    private DBImageView ivDefaultPlayer;
    private DBRelativeLayout rlSoftPlayer;
    private DBImageView ivSoftPlayer;
    private DBRelativeLayout rlSystemPlayer;
    private DBImageView ivSystemPlayer;

    //解码按钮列表
    private final List<ImageView> imageList = new ArrayList<>();

    /**
     * Called from dispatchKeyEvent with no null check, so it must be set before any Back or Left
     * key reaches this view.
     */
    private KeyDirectionListener keyDirectionListener;

    /**
     * Only this code-side constructor applies the offset and transparency; views inflated from XML
     * go through the two- or three-argument constructors and start opaque at their laid-out
     * position.
     */
    public PlayerSettingView(Context context) {
        this(context, null);
        this.setTranslationX(-100);//设置View向左位移
        this.setAlpha(0f);//设置View透明度
    }

    public PlayerSettingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Registration happens here and again on attach, while unregistering happens on detach, so
        // an instance that is detached and attached again keeps receiving sync messages.
        EventBus.getDefault().register(this);
        // Order matters: rows must be found before listeners attach, and both must exist before
        // initPlayerSetting touches the icons.
        initView();
        initListener();
        initPlayerSetting();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_menu_setting_player_db_layout, this);
        rlDefaultPlayer = (DBRelativeLayout) findViewById(R.id.view_setting_player_rl_default);
        ivDefaultPlayer = (DBImageView) findViewById(R.id.view_setting_player_iv_default);
        rlSoftPlayer = (DBRelativeLayout) findViewById(R.id.view_setting_player_rl_soft);
        ivSoftPlayer = (DBImageView) findViewById(R.id.view_setting_player_iv_soft);
        rlSystemPlayer = (DBRelativeLayout) findViewById(R.id.view_setting_player_rl_system);
        ivSystemPlayer = (DBImageView) findViewById(R.id.view_setting_player_iv_system);

        imageList.add(ivDefaultPlayer);
        imageList.add(ivSoftPlayer);
        imageList.add(ivSystemPlayer);
    }

    private void initListener() {
        rlDefaultPlayer.setOnClickListener(this);
        rlSoftPlayer.setOnClickListener(this);
        rlSystemPlayer.setOnClickListener(this);

        rlDefaultPlayer.setOnFocusChangeListener(this);
        rlSoftPlayer.setOnFocusChangeListener(this);
        rlSystemPlayer.setOnFocusChangeListener(this);

        //焦点控制
        rlDefaultPlayer.setFocusDownView(rlSoftPlayer);

        rlSoftPlayer.setFocusDownView(rlSystemPlayer);

        rlSystemPlayer.setFocusDownView(rlSystemPlayer);


        // Up links mirror the down chain; the top row gets none, and dispatchKeyEvent swallows Up
        // there instead.
        rlSoftPlayer.setFocusUpView(rlDefaultPlayer);
        rlSystemPlayer.setFocusUpView(rlSoftPlayer);

    }

    /**
     * 初始化播放解码按钮
     */
    public void initPlayerSetting() {
        // A stored value that matches none of the three branches leaves the enabled flags and
        // focus as they were.
        int PlayerEncodeType = ConfigUtil.getPlayerEncodeType();
        if (PlayerEncodeType == ChannelSettingEnum.PLAYER_HARD_DECODE.getType()) {
            setImagesState(ivDefaultPlayer);
            rlDefaultPlayer.requestFocus();
        } else if (PlayerEncodeType == ChannelSettingEnum.PLAYER_SOFT_DECODE.getType()) {
            setImagesState(ivSoftPlayer);
            rlSoftPlayer.requestFocus();
        } else if (PlayerEncodeType == ChannelSettingEnum.PLAYER_SYSTEM_DECODE.getType()) {
            setImagesState(ivSystemPlayer);
            rlSystemPlayer.requestFocus();
        }
        // Runs after the focus request, so hasFocus() tells whether a row of this view now holds
        // focus; e.g. soft stored and focus gained draws off, on-focused, off.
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

        // Back and Left are handled on key-down only: reported to the listener and consumed.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                keyDirectionListener.keyBack(2, 2);
                return true;
            }
        }
        if (rlDefaultPlayer.isFocused()) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                return true;
            }
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        // Each branch selects one row, redraws every icon with the view's current focus and posts
        // the decoder; nothing is written to ConfigUtil here.
        int id = v.getId();
        if (id == R.id.view_setting_player_rl_default) {//默认解码
            setImagesState(ivDefaultPlayer);
            setAllImagesResource(hasFocus());
            RxBus2.get().post(new PlayVideoSettingEvent(ChannelSettingEnum.PLAYER_HARD_DECODE));
        } else if (id == R.id.view_setting_player_rl_soft) {//软解
            setImagesState(ivSoftPlayer);
            setAllImagesResource(hasFocus());
            RxBus2.get().post(new PlayVideoSettingEvent(ChannelSettingEnum.PLAYER_SOFT_DECODE));
        } else if (id == R.id.view_setting_player_rl_system) {//系统解
            setImagesState(ivSystemPlayer);
            setAllImagesResource(hasFocus());
            RxBus2.get().post(new PlayVideoSettingEvent(ChannelSettingEnum.PLAYER_SYSTEM_DECODE));
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int id = v.getId();
        if (id == R.id.view_setting_player_rl_default) {//默认解码
            setSelectImageResource(ivDefaultPlayer, hasFocus);
        } else if (id == R.id.view_setting_player_rl_soft) {//软解
            setSelectImageResource(ivSoftPlayer, hasFocus);
        } else if (id == R.id.view_setting_player_rl_system) {//系统解
            setSelectImageResource(ivSystemPlayer, hasFocus);
        }

    }

    /**
     * 选中图片
     */
    private void setImagesState(ImageView view) {
        // Identity comparison: only the passed icon stays enabled; an icon not in the list would
        // leave all of them disabled.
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

    /**
     * 监听同步设置的消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(FullOperateParam vo) {
        // Other commands are ignored; a player-type change re-reads the stored value, which also
        // re-requests focus on the selected row.
        if (vo.getCommand() == FullOperateParam.PLAYER_TYPE_CHANGE_EVENT) {
            initPlayerSetting(); //同步一次设置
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
        EventBus.getDefault().unregister(this);
    }
}
