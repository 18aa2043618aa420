/*
 * Shows the details of a new app version, read from a serialized UpdateInfo in the launching
 * intent, and lets the user download the new APK, open or download a market app, cancel, or mark
 * this version as skipped. onCreate runs initData first, which reads the flags and registers the
 * package-added receiver and download observer, then initViews and initButtons, which use those
 * flags to lay out the buttons and record each button's visibility in visibilityMap. Downloads
 * start through UpdateChecker; the observer turns status changes into progress updates or Handler
 * messages, and the Handler switches between the button row and the progress bar. A finished file
 * goes to ApkInstaller, onResume retries the install once install permission is granted, and
 * onDestroy removes what initData registered.
 */
package com.dalsaria.update.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsaria.downloader.entities.DownloadEntry;
import com.dalsaria.update.R;
import com.dalsaria.update.Update;
import com.dalsaria.update.UpdateSession;
import com.dalsaria.update.bean.UpdateInfo;
import com.dalsaria.update.core.UpdateChecker;
import com.dalsaria.update.util.ApkInstaller;
import com.dalsaria.update.util.ScreenUtils;
import com.dalsaria.update.util.UpdateLogger;
import com.dalsaria.update.util.UpdateStats;
import com.dalsaria.update.util.ViewUtils;

import app.download.DownloadManager;
import app.download.observer.DownloadObserver;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ClassName:UpdateDialog
 * Description:更新详情对话框
 */

public class UpdateDialog extends Activity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Copied from updateInfo in initData; PackageAddedReceiver sends it as the "url" extra when it
     * opens the market detail page.
     */
    public String apkUrl;// 新版本的下载路径
    /**
     * Set only when the update mode is "0" or "1"; any other value leaves it false. When true,
     * skip and cancel are hidden, timeText is shown and the back key may exit the app.
     */
    private Boolean forceUpdate = false; // 是否强制更新
    /**
     * Stays null until initData, which sets it in every branch of its switch; initButtons unboxes
     * it, so initData must run before initButtons.
     */
    private Boolean marketButtonHidden;
    /**
     * Cleared only when the market flag is neither "0" nor "1". The now button is then hidden, and
     * a download error moves focus to the market button instead of offering retry.
     */
    private Boolean retryEnabled = true; // 默认允许重试。
    /**
     * The activity itself, assigned at the start of initData; toasts, the receiver registration
     * and DownloadManager lookups all go through it.
     */
    private UpdateDialog context;
    /**
     * Replaced by the intent extra in initData; this empty instance is only the value before
     * onCreate.
     */
    private UpdateInfo updateInfo = new UpdateInfo();
    /**
     * Read from the intent; in forced mode it makes the back key do nothing instead of exiting.
     */
    private boolean isSystemApp;
    /**
     * Toggled by the skip button and read only in finish, where a true value stores this version
     * code.
     */
    private boolean skipChecked;   //是否跳过更新

    private TextView progressText;
    private RoundDrawableProgressBar progressBar;
    private Button nowButton, cancelButton, skipButton,marketButton;
    private ImageView skipIcon;
    private TextView contentText,timeText;  //更新文案，提示文字
    /**
     * Registered in initData and unregistered in onDestroy, so each create is paired with one
     * destroy.
     */
    private PackageAddedReceiver packageReceiver;
    /**
     * Chooses which Handler message a completed download sends and which error toast and focus
     * target a failed one gets.
     */
    private Boolean downloadingFromMarket = false; //当前下载的是否为应用市场
    /**
     * Holds the visibility each button or icon returns to when buttons are shown again.
     * setButtonsVisible changes only the views stored here, and initButtons stores the same value
     * it sets, so the chosen layout can be restored after a download.
     */
    private Map<View, Integer> visibilityMap = new HashMap<View, Integer>();
    /**
     * Null until a download completes; onResume installs it again only when it is set.
     */
    private File apkFile;

    @Override
    public void finish() {
        // Runs on every close path, including cancel and back. With skip checked it records a stat
        // with code 3 and appends the version code to the comma-separated "skip" list. Example: a
        // stored "" with code "105" becomes ",105", and a later code "106" gives ",105,106".
        super.finish();
        if (skipChecked) {
            UpdateStats.record(context, updateInfo, 3, false);
            final SharedPreferences preferences = getSharedPreferences("isSkip", MODE_PRIVATE); //创建用来存储用户选择的SharedPreferences
            SharedPreferences.Editor editor = preferences.edit(); //创建编辑器对象
            String skips = preferences.getString("skip", "");//获得之前存储的跳过版本列表
            //同一个版本不重复存储
            if (!skips.contains(updateInfo.getCode())) {
                skips = skips + "," + updateInfo.getCode();
                editor.putString("skip", skips);
                UpdateLogger.logWithTag("onClick","skip" + skips);
                editor.apply();
            }
        }
    }

    /**
     * 点击事件通过-接口回调实现
     */
    @Override
    public void onClick(View v) {
        // Both download paths check install permission first; without it only a toast is shown and
        // nothing is downloaded.
        if (v == nowButton) {
            //若没有安装未知来源应用的权限，则提示并返回
            if (!ViewUtils.canInstallApps(UpdateDialog.this)) {
                showDownloadError();
                return;
            }

            //“立即升级”按钮统计
            UpdateStats.record(context, updateInfo, 2, false);
            // Cleared before starting so completion sends MSG_DOWNLOAD_SUCCESS and errors show the
            // direct-download message.
            downloadingFromMarket = false;
            startDownload(false);

        } else if (v == cancelButton) {
            //“取消”按钮点击统计
            UpdateStats.record(context, updateInfo, 4, false);
            finish(); //结束本界面
        } else if (v == skipButton) {
            // The clicked button has focus, so updateSkipIcon is passed true to pick the focused
            // icon for the new state.
            skipChecked = !skipChecked; //点击“不再提示”
            updateSkipIcon(true);
        } else if (v == marketButton) {
            //“去应用商店”按钮点击统计
            UpdateStats.record(context, updateInfo, 1, false);

            // The market package name comes from updateInfo through fillDbPackage, given a default
            // package string.
            String marketPackageName = updateInfo.getDangbeimarket().fillDbPackage("com.dangbeimarket");
            // 判断是否安装了应用市场
            if (!isPackageInstalled(context, marketPackageName)) {
                //若没有安装未知来源应用的权限，则提示并返回
                if (!ViewUtils.canInstallApps(UpdateDialog.this)) {
                    showDownloadError();
                    return;
                }
                // Set before startDownload so every observer callback for this download takes the
                // market branches.
                downloadingFromMarket = true;
                startDownload(true);
                // Shown right after startDownload returns, whether or not UpdateChecker accepted
                // the download.
                Toast.makeText(context, R.string.dbup_downloading_mk, Toast.LENGTH_SHORT).show();

            } else {
                // The market is installed, so its detail action is opened directly with the APK
                // URL and an explicit target package.
                final Intent intent = new Intent();
                intent.setAction("com.dangbeimarket.action.act.detail");
                intent.putExtra("url", updateInfo.getApkUrl());
                intent.putExtra("transfer", "DBUpdate");
                intent.setPackage(marketPackageName);
                startActivity(intent);
            }
        }
    }

    /**
     * 活动方法
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView. initData must also run before
        // initViews, because initViews reads updateInfo and initButtons reads the force, market
        // and retry flags.
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.db_update_dialog_update);

        /*初始化*/
        initData();
        initViews(); // 初始化控件参数

        /*通知更新对话框显示*/
        try {
            // Exceptions from the host's callback are caught so a failing callback cannot stop the
            // dialog from being created.
            if (null != Update.updateCallback)
                Update.updateCallback.onUpdateDialogShow();
        } catch (Exception e) {
            e.printStackTrace();
        }

        /* 将当前UpdateDialog交给UpdateSession */
        UpdateSession.getInstance().attach(this);

        /*重置安装权限申请标志*/
        resetPermissionFlag();
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations made in initData, then restarts the other download tasks. Each
        // callback step is wrapped in its own try so a failure in one does not skip the dismiss
        // notification.
        super.onDestroy();
        context.unregisterReceiver(packageReceiver);
        DownloadManager.getInstance(context).removeObserver(downloadListener);
        try {
            DownloadManager.getInstance(context).startAllTasks();  //开始其他下载
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            //通知更新对话框关闭
            if (null != Update.updateCallback)
                Update.updateCallback.onUpdateDialogDismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Each focus change first resets the scrollbar to width 2 with fading off; content text
        // focus then widens it to 10, and losing focus narrows it to 1.
        contentText.setScrollBarSize(ScreenUtils.scaleX(2));
        contentText.setScrollbarFadingEnabled(false);

        if (v == skipButton) {
            updateSkipIcon(hasFocus);
        } else if (v == contentText) {
            if (hasFocus) {
                contentText.setScrollBarSize(ScreenUtils.scaleX(10));
            } else {
                contentText.setScrollBarSize(ScreenUtils.scaleX(1));
            }
        }
    }

    /**
     * 监听返回按钮和向下方向键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first back event of a press. A normal update just closes. A forced
        // update on a system app swallows the key so the dialog stays open; otherwise the dialog
        // closes and the app exits 200 ms later through Update.getInstance().exit().
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            //“取消”按钮点击统计
            UpdateStats.record(context, updateInfo, 4, false);

            if (!forceUpdate) {
                finish();
            } else {
                if (isSystemApp) {
                    return true;
                } else {
                    finish();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Update.getInstance().exit();
                        }
                    }, 200);
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // DPAD down from the skip button moves focus to the now button, and the key still goes
            // on to super.
            if (skipButton.hasFocus()) {
                nowButton.requestFocus();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /*
     * 页面恢复时，若已获得安装权限则安装已下载的应用
     * */
    @Override
    protected void onResume() {
        // Runs on the return from the system's unknown-sources settings, which is when a blocked
        // install can go ahead.
        super.onResume();
        installApkIfAllowed();
    }

    /**
     * 下载进度
     */

    private DownloadObserver downloadListener = new DownloadObserver() {
        @Override
        public void onEntryChanged(DownloadEntry entry) {
            // Null entries are ignored.
            if (entry == null) {
                return;
            }
            // Every status that is not final only updates progress. The float progress is
            // truncated, so 42.7 shows as 42.
            switch (entry.status) {
                case downloading:
                case idle:
                case waiting:
                case connecting:
                case pauseding:
                case resumed:
                    updateProgress((int) entry.progress);
                    UpdateLogger.log("progress" + (int)entry.progress);
                    break;
                // The local file is looked up by the entry's URL in the downloader, then installed
                // through onDownloadComplete.
                case completed:
                    updateProgress(100);
                    UpdateLogger.log("completed");
                    File file = DownloadManager.getInstance(context).getDownloader().getDownloadedFile(entry.url,context);
                    UpdateLogger.log("file:" + file.getPath());
                    onDownloadComplete(file);
                    break;
                // Any other status counts as a failure: other tasks restart and MSG_DOWNLOAD_ERR
                // goes through the handler, so the view changes happen on the handler's thread.
                default:
                    DownloadManager.getInstance(context).startAllTasks();  //重新开始其他下载
                    UpdateLogger.log("下载失败：" + entry.url);
                    Message msg = new Message();
                    msg.what = MSG_DOWNLOAD_ERR;
                    handler.sendMessage(msg);
                    break;
            }
        }
    };

    /**
     * 下载完成的回调函数
     */
    private void onDownloadComplete(final File localFile) {
        // The message depends on downloadingFromMarket: a market download relabels the market
        // button, and a direct one relabels the now button.
        if (!downloadingFromMarket) {
            Message msg = new Message();
            msg.what = MSG_DOWNLOAD_SUCCESS;
            handler.sendMessage(msg);
        } else {// 下载的是应用市场
            Message msg = new Message();
            msg.what = MSG_MARKET_DOWNLOAD;
            handler.sendMessage(msg);
        }
        // Stored so installApkIfAllowed can install the same file again after the user grants
        // permission.
        apkFile = localFile;
        Toast.makeText(context, "下载完成，准备安装", Toast.LENGTH_SHORT).show();
        ApkInstaller.install(context, localFile);
    }

    /***
     * 安装完成广播
     */
    class PackageAddedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to a package-added broadcast for the market package. It records a stat
            // with code 0, then opens the market detail page with apkUrl; a failure to start that
            // page is caught.
            String action = intent.getAction();
            // Package-added broadcasts carry a "package:" URI whose scheme-specific part is the
            // installed package name.
            String packageName = intent.getData().getSchemeSpecificPart();
            String marketPackageName = updateInfo.getDangbeimarket().fillDbPackage("com.dangbeimarket");
            if (Intent.ACTION_PACKAGE_ADDED.equals(action) &&
                    marketPackageName.equals(packageName)) {
                UpdateStats.record(context, updateInfo, 0, true);

                final Intent detailintent = new Intent();
                detailintent.setAction("com.dangbeimarket.action.act.detail");
                detailintent.putExtra("url", apkUrl);
                detailintent.putExtra("transfer", "DBUpdate");
                detailintent.setPackage(marketPackageName);

                try {
                    context.startActivity(detailintent);
                } catch (Exception e1) {
                    e1.printStackTrace();

                }
            }
        }
    }

    /***
     * 设置进度条和进度的可见性
     * @param isProgressVisible 是否显示
     */
    private void setProgressVisible(boolean isProgressVisible) {
        // 刷新按钮时，进度条归零
        updateProgress(0);
        // 显示进度和进度条
        if (isProgressVisible) {
            // Reset to 0 first, so a newly shown bar never shows an old percentage.
            progressBar.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
        }
        // 不显示进度和进度条
        else {
            progressBar.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
        }
    }

    /**
     * 设置按钮可见性
     * @param visible 是否可见
     */
    private void setButtonsVisible(boolean visible) {
        // 显示按钮时隐藏进度和进度条，隐藏按钮时显示进度和进度条
        setProgressVisible(!visible);
        // 按钮恢复记录的可见性，或全部隐藏
        for (View view : visibilityMap.keySet()) {
            // Restores the recorded visibility. Example: a normal update with the market button
            // hidden brings back now, cancel, skip and its icon, while market stays GONE. Views
            // missing from the map, such as timeText, are left unchanged.
            if (visible) {
                view.setVisibility(visibilityMap.get(view));
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 设置跳过按钮图标
     * @param isFocus  是否获得焦点
     */
    private void updateSkipIcon(boolean isFocus) {
        // Both unchecked states use icon_unskip; only the checked state shows a different icon
        // when focused.
        if (isFocus) {
            if (skipChecked) {
                skipIcon.setImageResource(R.drawable.icon_skip_selected); // 选中且获取焦点
            } else {
                skipIcon.setImageResource(R.drawable.icon_unskip); // 没选中获取焦点
            }
        } else {
            if (skipChecked) {
                skipIcon.setImageResource(R.drawable.icon_skip); // 选中没获取焦点
            } else {
                skipIcon.setImageResource(R.drawable.icon_unskip); // 没选中没获取焦点
            }
        }

    }


    /**
     * 判断是否允许安装未知应用来源，若允许，安装已下载应用
     */
    private void installApkIfAllowed() {
        // Acts only on API 26 and up. If the app targets 26 or higher and still cannot request
        // installs, it returns. It installs only when after_apply_permission is nonzero and a file
        // has been downloaded.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                if (getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O) {
                    if (!getPackageManager().canRequestPackageInstalls()) {
                        return;
                    }
                }
                // after_apply_permission is set back to 0 by resetPermissionFlag on every create.
                final SharedPreferences preferences = getSharedPreferences("isSkip", MODE_PRIVATE);
                int afterPermission = preferences.getInt("after_apply_permission", 0);

                // 安装已下载的文件
                if (afterPermission != 0 && apkFile != null) {
                    ApkInstaller.install(UpdateDialog.this, apkFile);
                }
            }
        } catch (Throwable ignored) {
            // Any failure is printed and ignored so onResume cannot throw from here.
            ignored.printStackTrace();
        }

    }

    /**
     *  显示下载错误提示
     */
    private void showDownloadError() {
        // Used both for a missing install permission and, in the handler, for failed downloads.
        Toast.makeText(this, R.string.dbup_download_err, Toast.LENGTH_SHORT).show();
    }


//================================handler===============================//

    private static final int MSG_BUTTON_DOWNLOAD = 1; //隐藏按钮，显示下载进度
    /**
     * These codes are handled only by the handler below; MSG_BUTTON_DOWNLOAD comes from
     * startDownload, and the others come from the observer and onDownloadComplete.
     */
    private static final int MSG_DOWNLOAD_SUCCESS = 2; //下载成功，显示按钮为立即安装
    private static final int MSG_DOWNLOAD_ERR =3;
    private static final int MSG_MARKET_DOWNLOAD =4;

    //更新handler,更新进度条和下载完成页面ui
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every case that restores buttons calls setButtonsVisible(true), which also hides and
            // zeroes the progress bar.
            switch (msg.what) {
                case MSG_BUTTON_DOWNLOAD:
                    setButtonsVisible(false);
                    break;
                // Reached only from a direct download; the now button is relabeled and focused.
                case MSG_DOWNLOAD_SUCCESS:
                    setButtonsVisible(true);
                    nowButton.setText(R.string.dbup_right_away); //下载更新成功，显示按钮为立即安装
                    nowButton.requestFocus();
                    break;
                case MSG_DOWNLOAD_ERR:
                    //显示所有按钮
                    setButtonsVisible(true);
                    // A failed market download refocuses the market button. A failed direct
                    // download offers retry on the now button, or when retry is off focuses the
                    // market button, because the now button is hidden in that case.
                    if (downloadingFromMarket) {
                        Toast.makeText(context, R.string.dbup_download_mk_err ,Toast.LENGTH_SHORT).show();
                        marketButton.setText(R.string.dbup_to_market);
                        marketButton.requestFocus();
                    } else {
                        Toast.makeText(context, R.string.dbup_download_err, Toast.LENGTH_SHORT).show();
                        if (retryEnabled) {
                            nowButton.setText(R.string.dbup_retry);
                            nowButton.requestFocus();
                        } else {
                            marketButton.requestFocus();
                        }
                    }
                    break;
                // Reached when the market APK has finished downloading; the market button is
                // relabeled and focused.
                case MSG_MARKET_DOWNLOAD:
                    setButtonsVisible(true);
                    marketButton.setText(R.string.dbup_to_market);
                    marketButton.requestFocus();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 更新下载进度
     */
    private void updateProgress(int s) {
        // The text is built with a format, so s = 42 shows "下载42%".
        progressBar.setCurrent(s);
        progressText.setText(String.format("下载%d%%", s));
    }


    //================================view===============================//
    /**
     * 初始化控件参数
     */
    private void initViews() {

        // 顶图
        ImageView topIconView = (ImageView) findViewById(R.id.iv_update_top);
        // layoutParams takes x, y, width and height, as noted at the skip icon below.
        topIconView.setLayoutParams(ViewUtils.layoutParams(460, 200, 1000, 195));

        // 全局背景
        RelativeLayout backgroundView = (RelativeLayout) findViewById(R.id.rl_top);
        View dividerView = findViewById(R.id.tv_divider);
        contentText = (TextView) findViewById(R.id.tv_content);
        TextView versionText = (TextView) findViewById(R.id.tv_version);
        timeText = (TextView) findViewById(R.id.tv_ts);

        // Rounded light background with a scaled corner radius of 4.
        backgroundView.setBackgroundDrawable(ViewUtils.roundedDrawable(Color.parseColor("#D1DDE8"), ScreenUtils.scaleX(4)));
        backgroundView.setLayoutParams(ViewUtils.layoutParams(460, 245, 998, 725));

        // 分割线
        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(1, ScreenUtils.scaleY(260));
        // The divider is 1 pixel wide with a scaled height of 260.
        dividerParams.setMargins(ScreenUtils.scaleY(260), ScreenUtils.scaleY(200), 0, 0);
        dividerView.setLayoutParams(dividerParams);

        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.addRule(RelativeLayout.BELOW, dividerView.getId());
        contentParams.setMargins(ScreenUtils.scaleX(54), ScreenUtils.scaleY(22), ScreenUtils.scaleX(54), 0);
        contentText.setTextSize(ScreenUtils.scaleFont(30));
        contentText.setLayoutParams(ViewUtils.layoutParams(291, 200, 640, 247));

        // The text shows the size line followed by the update log.
        String content = getString(R.string.dbup_size) + "：" + updateInfo.getSize() + "\n更新说明：\n" + updateInfo.getUpdateLog();
        contentText.setText(content);
        // Scrolling movement plus focusability lets a remote scroll a long log; the focus listener
        // widens the scrollbar while it has focus.
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        contentText.setFocusable(true);
        contentText.setOnFocusChangeListener(this);
        // setScrollBarSize is guarded by the API level here.
        if(Build.VERSION.SDK_INT >= 16) {
            contentText.setScrollBarSize(ScreenUtils.scaleX(2));
        }
        contentText.setScrollbarFadingEnabled(false);

        // 版本号
        versionText.setTextSize(ScreenUtils.scaleFont(30));
        versionText.setLayoutParams(ViewUtils.layoutParams(80, 370, 150,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The version is shown with a "V" prefix.
        versionText.setText("V" + this.updateInfo.getNewVersion());

        // 提示文字
        timeText.setTextSize(ScreenUtils.scaleFont(28));
        timeText.setLayoutParams(ViewUtils.layoutParams(291, 495, 504,
                                   ViewGroup.LayoutParams.MATCH_PARENT));
        // Raises timeText above its siblings, which share that area of the layout.
        timeText.bringToFront();

        // 进度条
        progressText = (TextView) findViewById(R.id.tv_download_progress);
        progressText.setLayoutParams(ViewUtils.layoutParams(0, 630, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        progressText.setTextSize(ScreenUtils.scaleFont(30));
        //应用图标
        final ImageView appIcon = (ImageView) findViewById(R.id.iv_app_icon);
        appIcon.setLayoutParams(ViewUtils.layoutParams(80, 200, 150, 150));
        // The icon loads asynchronously; a null drawable leaves the icon from the layout in place.
        ViewUtils.loadImage(updateInfo.getAppIcon(), this,
            new ViewUtils.ImageCallback() {
                @Override
                public void onImageLoaded(String url, Drawable d) {
                    if (null != d) {
                        appIcon.setImageDrawable(d);
                    }
                }
            });
        progressBar = (RoundDrawableProgressBar) findViewById(R.id.pb_download_progress);
        progressBar.setLayoutParams(ViewUtils.layoutParams(90, 590, 820, 20));
        // A max of 100 matches the percentage values from the observer.
        progressBar.setMax(100);
        initButtons();
    }

    /**
     * 初始化按钮
     */
    private void initButtons() {
        skipIcon= (ImageView) findViewById(R.id.iv_update_skip);
        // Placed inside the skip button's area; the left padding of 86 keeps the button text to
        // the right of the icon.
        skipIcon.setLayoutParams(ViewUtils.layoutParams(360, 490, 40, 40)); //动态设置<x,y,w,h>
        skipButton = (Button) findViewById(R.id.btn_gone);

        skipButton.setOnFocusChangeListener(this);
        skipButton.setOnClickListener(this);
        skipButton.setLayoutParams(ViewUtils.layoutParams(330, 470, 340, 80));
        skipButton.setPadding(ScreenUtils.scaleX(86), 0, 0, 0);
        skipButton.setTextSize(ScreenUtils.scaleFont(28));
        // The skip button's second drawable uses color 0, unlike the white one on the other
        // buttons.
        skipButton.setBackgroundDrawable(ViewUtils.stateListDrawable(
                ViewUtils.gradientDrawable(Color.parseColor("#2FA0E3"), Color.parseColor("#1CC2C1"), ScreenUtils.scaleX(4)),
                ViewUtils.roundedDrawable(0, ScreenUtils.scaleX(4))));

        //三个button位置坐标和宽高是按照分辨率按比例适配的

        nowButton = (Button) findViewById(R.id.btn_now);
        marketButton = (Button) findViewById(R.id.btn_market);
        marketButton.setBackgroundDrawable(ViewUtils.stateListDrawable(
                ViewUtils.gradientDrawable(Color.parseColor("#2FA0E3"), Color.parseColor("#1CC2C1"), ScreenUtils.scaleX(4)),
                ViewUtils.roundedDrawable(Color.parseColor("#ffffff"), ScreenUtils.scaleX(4))));
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setBackgroundDrawable(ViewUtils.stateListDrawable(
                ViewUtils.gradientDrawable(Color.parseColor("#2FA0E3"), Color.parseColor("#1CC2C1"), ScreenUtils.scaleX(4)),
                ViewUtils.roundedDrawable(Color.parseColor("#ffffff"), ScreenUtils.scaleX(4))));
        cancelButton.setOnClickListener(this);
        nowButton.setOnClickListener(this);
        nowButton.setBackgroundDrawable(ViewUtils.stateListDrawable(
                    ViewUtils.gradientDrawable(Color.parseColor("#2FA0E3"), Color.parseColor("#1CC2C1"), ScreenUtils.scaleX(4)),
                    ViewUtils.roundedDrawable(Color.parseColor("#ffffff"), ScreenUtils.scaleX(4))));
        marketButton.setBackgroundDrawable(ViewUtils.stateListDrawable(
                ViewUtils.gradientDrawable(Color.parseColor("#2FA0E3"), Color.parseColor("#1CC2C1"), ScreenUtils.scaleX(4)),
                ViewUtils.roundedDrawable(Color.parseColor("#ffffff"), ScreenUtils.scaleX(4))));
        marketButton.setOnClickListener(this);

        //强制更新
        if (forceUpdate) {
            // Forced mode: skip, its icon and cancel are hidden, and timeText is shown.
            nowButton.setTextSize(ScreenUtils.scaleFont(42));
            marketButton.setTextSize(ScreenUtils.scaleFont(42));
            skipButton.setVisibility(View.GONE);
            skipIcon.setVisibility(View.GONE);
            visibilityMap.put(skipButton, View.GONE);
            visibilityMap.put(skipIcon, View.GONE);
            timeText.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            visibilityMap.put(cancelButton, View.GONE);
            // With the market button shown and retry on, the now button sits at x 145 and the
            // market button at x 455. With retry off, only the market button is shown, centered at
            // x 326.
            if (!marketButtonHidden) { // 显示去市场按钮
                marketButton.setVisibility(View.VISIBLE);
                visibilityMap.put(marketButton, View.VISIBLE);
                if (retryEnabled) { // 显示立即升级和去市场按钮
                    nowButton.setVisibility(View.VISIBLE);
                    visibilityMap.put(nowButton, View.VISIBLE);
                    nowButton.requestFocus();
                    nowButton.setLayoutParams(ViewUtils.layoutParams(145, 570, 280, 100));
                    marketButton.setLayoutParams(ViewUtils.layoutParams(455, 570, 400, 100));
                } else {
                    // 显示去市场按钮
                    marketButton.setLayoutParams(ViewUtils.layoutParams(326, 570, 400, 100));
                    nowButton.setVisibility(View.GONE);
                    visibilityMap.put(nowButton, View.GONE);
                    marketButton.requestFocus();
                }
            } else { // 只显示立即升级按钮
                // With the market button hidden, only the now button is shown, at x 360.
                marketButton.setVisibility(View.GONE);
                nowButton.setVisibility(View.VISIBLE);
                visibilityMap.put(marketButton, View.GONE);
                visibilityMap.put(nowButton, View.VISIBLE);
                nowButton.setLayoutParams(ViewUtils.layoutParams(360, 570, 280, 100));
                nowButton.requestFocus();
            }
        } else {
            // Normal mode: skip, its icon and cancel are shown, and timeText is hidden.
            skipButton.setVisibility(View.VISIBLE);
            skipIcon.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            visibilityMap.put(skipButton, View.VISIBLE);
            visibilityMap.put(skipIcon, View.VISIBLE);
            visibilityMap.put(cancelButton, View.VISIBLE);
            timeText.setVisibility(View.GONE);
            if (!marketButtonHidden) { // 显示去市场按钮
                marketButton.setVisibility(View.VISIBLE);
                visibilityMap.put(marketButton, View.VISIBLE);
                // 显示立即升级和去市场按钮
                if (retryEnabled) {
                    // Three buttons share the row here at text size 36: now at x 92, market at x
                    // 326, cancel at x 704.
                    marketButton.setTextSize(ScreenUtils.scaleFont(36));
                    nowButton.setTextSize(ScreenUtils.scaleFont(36));
                    cancelButton.setTextSize(ScreenUtils.scaleFont(36));

                    marketButton.setLayoutParams(ViewUtils.layoutParams(326, 570, 348, 100));
                    cancelButton.setLayoutParams(ViewUtils.layoutParams(704, 570, 204, 100));
                    nowButton.setLayoutParams(ViewUtils.layoutParams(92, 570, 204, 100));

                    nowButton.setVisibility(View.VISIBLE);
                    visibilityMap.put(nowButton, View.VISIBLE);
                    nowButton.requestFocus();
                } else {
                    // 显示去市场按钮
                    nowButton.setVisibility(View.GONE);
                    visibilityMap.put(nowButton, View.GONE);
                    // With retry off, the now button is hidden, leaving the market button at x 145
                    // and cancel at x 575.
                    marketButton.setTextSize(ScreenUtils.scaleFont(42));
                    cancelButton.setTextSize(ScreenUtils.scaleFont(42));

                    marketButton.setLayoutParams(ViewUtils.layoutParams(145, 570, 400, 100));
                    cancelButton.setLayoutParams(ViewUtils.layoutParams(575, 570, 280, 100));
                    marketButton.requestFocus();
                }
            } else { // 显示立即升级和取消按钮
                // With the market button hidden, the row holds only now at x 205 and cancel at x
                // 515.
                nowButton.setVisibility(View.VISIBLE);
                visibilityMap.put(nowButton, View.VISIBLE);
                cancelButton.setTextSize(ScreenUtils.scaleFont(42));
                nowButton.setTextSize(ScreenUtils.scaleFont(42));

                marketButton.setVisibility(View.GONE);
                visibilityMap.put(marketButton, View.GONE);
                cancelButton.setLayoutParams(ViewUtils.layoutParams(515, 570, 280, 100));
                nowButton.setLayoutParams(ViewUtils.layoutParams(205, 570, 280, 100));
                nowButton.requestFocus();
            }
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The intent must carry "apkMessage", and its update-mode and market-flag strings must be
        // non-null, because switching on a null String throws.
        this.context = this;
        Intent i = getIntent();
        // 接收更新信息，apkUrl对应url
        updateInfo = (UpdateInfo) i.getSerializableExtra("apkMessage");
        isSystemApp = i.getBooleanExtra(Update.KEY_IS_SYSTEM_APP,false);
        apkUrl = updateInfo.getApkUrl();

        // 强制更新
        switch (updateInfo.getUpdateMdl()) {
            case "0":
                forceUpdate = false;
                break;
            case "1":
                forceUpdate = true;
                break;
            default:
                break;
        }

        // "0" hides the market button and "1" shows it. Any other value shows it but turns retry
        // off, so the now button is hidden.
        switch (updateInfo.getIsMktUpt()) {
            case "0":
                this.marketButtonHidden = true;
                break;
            case "1":
                this.marketButtonHidden = false;
                break;
            default:
                this.marketButtonHidden = false;
                this.retryEnabled = false;
                break;
        }

        // The filter needs the "package" data scheme because package-added broadcasts carry a
        // package: URI, and a filter without the scheme would not match them.
        packageReceiver = new PackageAddedReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addDataScheme("package");
        // 注册安装成功广播
        this.context.registerReceiver(this.packageReceiver, intentFilter);
        // 添加下载监听
        DownloadManager.getInstance(context).registerObserver(this.downloadListener);
    }

    /**
     * 重置安装权限申请标志
     */
    private void resetPermissionFlag() {
        // Guarded by the same API level as installApkIfAllowed. Writing 0 stops a flag left from
        // an earlier dialog from starting an install in this one.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final SharedPreferences preferences = getSharedPreferences("isSkip", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("after_apply_permission", 0);
            editor.apply();
        }
    }


    /**
     * 判断是否安装了指定的包
     */
    private boolean isPackageInstalled(Context context, String packageName) {
        // Scans every installed package and compares names without regard to case.
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        for (int index = 0; index < packageInfos.size(); index++) {
            String pn = packageInfos.get(index).packageName;
            if (pn.equalsIgnoreCase(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 下载
     */

    //UpdateDialog onClick调用
    protected void startDownload(boolean market) {
        // UpdateChecker decides whether the download starts. On false or an exception the buttons
        // stay as they are; only on true does MSG_BUTTON_DOWNLOAD swap them for the progress bar.
        try {
            if (!UpdateChecker.checkUpdate(context, updateInfo, market)) {
                return;
            }
        } catch(Exception e) {
            e.printStackTrace();
            return;
        }
        Message msg = new Message();
        msg.what = MSG_BUTTON_DOWNLOAD;
        handler.sendMessage(msg);
    }

}
