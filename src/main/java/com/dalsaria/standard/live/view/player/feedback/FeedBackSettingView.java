/*
 * Builds the feedback page: a three-column grid of feedback phrases, two upload buttons, up to
 * four contact lines and a QR code. Construction inflates the layout, wires views and focus
 * routes, then fills phrases and contacts from the stored config. When no config is stored, it
 * falls back to four string resources. Clicks on the upload buttons and on grid rows post feedback
 * events on the default EventBus. setQrCode must be called separately to draw the code. Back, and
 * left presses from the left edge, go to the key direction listener.
 */
package com.dalsaria.standard.live.view.player.feedback;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.dalsaria.gonzalez.layout.GonLinearLayout;
import com.dalsaria.gonzalez.view.GonTextView;
import com.dalsaria.palaemon.layout.DBVerticalRecyclerView;
import com.dalsaria.palaemon.view.DBImageView;
import com.dalsaria.standard.live.DalsaRiaLive;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.event.feedback.FeedBackEvent;
import com.dalsaria.standard.live.http.response.CommonConfigBean;
import com.dalsaria.standard.live.network.RequestUrlUtil;
import com.dalsaria.standard.live.util.CollectionUtil;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.dalsaria.standard.live.util.LiveCpUtil;
import com.dalsaria.standard.live.util.QRCodeUtil;
import com.dalsaria.standard.live.view.player.listener.KeyDirectionListener;
import com.wangjie.seizerecyclerview.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FeedBackSettingView extends GonLinearLayout implements View.OnFocusChangeListener, View.OnClickListener {
    private DBVerticalRecyclerView rvFeedBack;
    private DBImageView ivPayQrCode;
    private FeedBackAdapter feedBackAdapter;
    /**
     * Only the two upload buttons get click and focus listeners; the contact views are filled and
     * shown or hidden but have no handlers here.
     */
    private GonTextView tvFeedBackQQ, tvFeedBackWeChat, tvFeedBackMail, tvFeedBackWeb,  tvUploadLog,tvUploadDevice;
    /**
     * 客诉反馈内容列表
     */
    private List<String> mContentList;

    /**
     * Only this constructor starts the view 100 px to the left and transparent; the two-argument
     * path skips that.
     */
    public FeedBackSettingView(Context context) {
        this(context, null);
        setTranslationX(-100);
        setAlpha(0);
    }

    public FeedBackSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.setting_feedback_view_db_layout, this, true);
        initView();
        initData();
        // setList is skipped when no phrases were collected, for example when the config has no
        // feedback entries.
        if (!CollectionUtil.isEmpty(mContentList)) {
            feedBackAdapter.setList(mContentList);
            feedBackAdapter.notifyDataSetChanged();
        }
        tvUploadLog.setOnClickListener(this);
        tvUploadDevice.setOnClickListener(this);

        tvUploadLog.setOnFocusChangeListener(this);
        tvUploadDevice.setOnFocusChangeListener(this);

    }

    private void initView() {
        ivPayQrCode = findViewById(R.id.iv_pay_qr_code);
        rvFeedBack = findViewById(R.id.rv_feedback);

        tvUploadLog = findViewById(R.id.tv_upload_log);
        tvUploadDevice = findViewById(R.id.tv_upload_device);

        tvFeedBackQQ = findViewById(R.id.setting_feedBack_tv_QQ);
        tvFeedBackWeChat = findViewById(R.id.setting_feedBack_tv_weChat);
        tvFeedBackMail = findViewById(R.id.setting_feedBack_tv_mail);
        tvFeedBackWeb = findViewById(R.id.setting_feedBack_tv_web);

        // A direction aimed at the view's own id keeps focus in place. From either button, up
        // stays put; left from the log button stays put; right from the device button stays put;
        // down goes to the grid.
        tvUploadDevice.setNextFocusUpId(R.id.tv_upload_device);
        tvUploadLog.setNextFocusLeftId(R.id.tv_upload_log);
        tvUploadLog.setNextFocusRightId(R.id.tv_upload_device);
        tvUploadLog.setNextFocusUpId(R.id.tv_upload_log);
        tvUploadLog.setNextFocusDownId(R.id.rv_feedback);

        tvUploadDevice.setNextFocusLeftId(R.id.tv_upload_log);
        tvUploadDevice.setNextFocusRightId(R.id.tv_upload_device);
        tvUploadDevice.setNextFocusUpId(R.id.tv_upload_device);
        tvUploadDevice.setNextFocusDownId(R.id.rv_feedback);

        // The grid uses the same self-target pattern for left and down. Its up target is set later
        // by onFocusChange.
        rvFeedBack.setFocusLeftId(rvFeedBack.getId());
        rvFeedBack.setFocusDownId(rvFeedBack.getId());
        rvFeedBack.setNumColumns(3);
        rvFeedBack.setSelectedPosition(0);
        feedBackAdapter = new FeedBackAdapter(getContext());
        BaseRecyclerAdapter baseAdapter = new BaseRecyclerAdapter();
        baseAdapter.setSeizeAdapters(feedBackAdapter);
        rvFeedBack.setAdapter(baseAdapter);
    }

    private void initData() {
        mContentList = new ArrayList<>();
        // A null config selects the fallback phrases and leaves the contact views at their layout
        // visibility.
        if (CommonSpUtil.getConfigBean() != null) {
            CommonConfigBean configBean = CommonSpUtil.getConfigBean();
            if (!CollectionUtil.isEmpty(configBean.getFeedback())) {
                for (CommonConfigBean.FeedbackBean feedbackBean : configBean.getFeedback()) {
                    mContentList.add(feedbackBean.getContent());
                }
            }
            // Contact slots map by index: 0 to 3 go to the four text views in order. A missing
            // index or an empty string hides that view, so an array of length 2 shows at most the
            // first two and hides the other two. A null or empty array leaves all four untouched.
            if (configBean.getContact() != null && configBean.getContact().length > 0) {
                int contactLength = configBean.getContact().length;
                String[] contact = configBean.getContact();
                if (contact != null) {
                    //联系的方式
                    if (contactLength > 0 && !TextUtils.isEmpty(contact[0])) {
                        tvFeedBackQQ.setVisibility(VISIBLE);
                        tvFeedBackQQ.setText(contact[0]);
                    } else {
                        tvFeedBackQQ.setVisibility(GONE);
                    }

                    if (contactLength > 1 && !TextUtils.isEmpty(contact[1])) {
                        tvFeedBackWeChat.setVisibility(VISIBLE);
                        tvFeedBackWeChat.setText(contact[1]);
                    } else {
                        tvFeedBackWeChat.setVisibility(GONE);
                    }
                    if (contactLength > 2 && !TextUtils.isEmpty(contact[2])) {
                        tvFeedBackMail.setVisibility(VISIBLE);
                        tvFeedBackMail.setText(contact[2]);
                    } else {
                        tvFeedBackMail.setVisibility(GONE);
                    }
                    if (contactLength > 3 && !TextUtils.isEmpty(contact[3])) {
                        tvFeedBackWeb.setVisibility(VISIBLE);
                        tvFeedBackWeb.setText(contact[3]);
                    } else {
                        tvFeedBackWeb.setVisibility(GONE);
                    }
                }
            }

        } else {
            mContentList.add(getContext().getString(R.string.setting_feedback_question2));
            mContentList.add(getContext().getString(R.string.setting_feedback_question3));
            mContentList.add(getContext().getString(R.string.setting_feedback_question4));
            mContentList.add(getContext().getString(R.string.setting_feedback_question5));

        }
    }

    /**
     * Waits via post until the image has been measured. If its width is still 0 when the runnable
     * runs, no code is drawn and nothing retries. The encoded URL joins the base URL and the
     * feedback path with the stored token (empty if none), the area cp and the app key. The bitmap
     * is always 329 by 329, whatever the measured size.
     */
    public void setQrCode() {
        ivPayQrCode.post(() -> {
            int width = ivPayQrCode.getWidth();
            int height = ivPayQrCode.getHeight();
            if (width > 0) {
                String token = CommonSpUtil.getString(CommonSpUtil.SpKey.USER_TOKEN, "");
                Bitmap bitmap = QRCodeUtil.createQrBlackBitmap(RequestUrlUtil.getBaseUrl() + "publics/feedback?token=" + token + "&cp=" + LiveCpUtil.getAreaCp() + "&appKey=" + DalsaRiaLive.getInstance().getAppKey(), 329,329);
                ivPayQrCode.setImageBitmap(bitmap);
            }

        });


    }

    private KeyDirectionListener keyDirectionListener;

    public void setKeyDirectionListener(KeyDirectionListener keyDirectionListener) {
        this.keyDirectionListener = keyDirectionListener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back on key-down always exits. Left on key-down exits only when the log button has
        // focus. Left on key-up exits from the grid when the remembered position is in the first
        // column: with three columns, positions 0, 3 and 6 leave remainder 0. That position
        // updates 300 ms after focus moves, so a quick press is judged by the row that held focus
        // before.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            keyDirectionListener.keyBack(2, 2);
            return true;
        }else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && tvUploadLog.hasFocus()){
            keyDirectionListener.keyBack(2, 2);
            return true;
        }else if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && rvFeedBack.hasFocus()
                &&  feedBackAdapter.getSelectPosition() %rvFeedBack.getNumColumns()==0){
            keyDirectionListener.keyBack(2, 2);
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Remembers the last focused upload button as the grid's up target, so moving up out of
        // the grid returns to that button.
        int id = v.getId();
        if (id == R.id.tv_upload_log) {
            rvFeedBack.setFocusUpId(tvUploadLog.getId());
        } else if (id == R.id.tv_upload_device) {
            rvFeedBack.setFocusUpId(tvUploadDevice.getId());
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two upload buttons are registered, so any other id posts nothing. The log event
        // carries no content; the device event carries the device button's current text.
        FeedBackEvent feedBackEvent = new FeedBackEvent();
        int id = v.getId();
        if (id == R.id.tv_upload_log) {
            feedBackEvent.setMessage("crash_log");
            EventBus.getDefault().post(feedBackEvent);
        } else if (id == R.id.tv_upload_device) {
            feedBackEvent.setMessage("device");
            feedBackEvent.setContent(tvUploadDevice.getText().toString());
            EventBus.getDefault().post(feedBackEvent);
        }
    }
}
