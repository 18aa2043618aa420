package com.dalsaria.standard.live.util;

import android.content.Context;
import android.text.TextUtils;

import com.dalsaria.standard.live.bean.UserInfoBean;
import com.dalsaria.standard.live.livemanager.request.BaseRequest;

/**
 * Who the live SDK requests are made for: the logged-in user, or the box (its device id) when
 * nobody is logged in.
 */
public class SendGetLiveDataUtil {

    public static String getUserId(Context context) {
        UserInfoBean userInfo = CommonSpUtil.getUserInfo();
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getUserId())) {
            return userInfo.getUserId();
        }
        return DBIdUtils.getDeviceId(context);
    }

    public static BaseRequest getBaseRequest(Context context) {
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.setUserId(getUserId(context));
        return baseRequest;
    }
}
