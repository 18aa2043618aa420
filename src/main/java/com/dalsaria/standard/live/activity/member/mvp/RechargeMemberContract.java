/*
 * Pairs the membership presenter's requests with the view callbacks that receive their results.
 * requestPayQrCode answers through getPayQrCode or getWaSuPayCode, requestLoginQrCode through
 * getLoginQrCode, requestMemberType through getRequestMemberType and requestIsBindMac through
 * getBindMac; uploadWsId has no callback. getLoginToken and getUserInfo are fed by presenter
 * methods that sit outside this interface.
 */
package com.dalsaria.standard.live.activity.member.mvp;

import com.dalsaria.standard.live.base.mvp.IBaseView;
import com.dalsaria.standard.live.bean.HuNanLocalBean;
import com.dalsaria.standard.live.bean.LoginCodeBean;
import com.dalsaria.standard.live.bean.MemberTypeBean;
import com.dalsaria.standard.live.bean.PayCodeBean;
import com.dalsaria.standard.live.bean.UserInfoBean;

import java.util.List;

public class RechargeMemberContract {
    public interface IMemberPresenter {

        void requestPayQrCode(String payType, String pid, int qrcodeType, String plan, String planCode, String marketPrice);

        void requestLoginQrCode();

        void requestMemberType();

        void requestIsBindMac();

        void uploadWsId(String devId, String wsId);

    }

    public interface IMemberView extends IBaseView {

        void getPayQrCode(PayCodeBean codeBean);

        void getLoginQrCode(LoginCodeBean codeBean);

        void getLoginToken(String token);

        void getUserInfo(UserInfoBean userInfoBean);

        void getRequestMemberType(List<MemberTypeBean> memberTypeBeans);

        void getBindMac(HuNanLocalBean bindBean);

        void getWaSuPayCode(String url);

    }

}
