/*
 * Requests credentials by POSTing a JSON body with tvId, tvId9, the current time in milliseconds,
 * and an MD5 sign over tvId, a derived key and that same time. The key is derived from a fixed
 * string on each call. The target URL and Host header come from StsNetworkUtils.getProxyUrlInfo,
 * and TvidCredentialsCallback handles the asynchronous reply.
 */
package sts.request;

import com.alibaba.fastjson.JSONObject;
import com.nornezo.stshelper.Iinterface.ImplBase;
import com.nornezo.stshelper.Iinterface.StsServerInterface;
import com.nornezo.stshelper.bean.ProxyUrlInfo;
import com.nornezo.stshelper.bean.STSConfig;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import sts.util.StsNetworkUtils;

public class TvidTokenRequest implements ImplBase {

    @Override
    public void assumeRole(STSConfig stsConfig, StsServerInterface stsServerInterface) {
        // Invalid parameters throw to the caller rather than reaching the callback.
        if(stsConfig == null || !stsConfig.checkWasuParam() ){
            throw new IllegalArgumentException("请检查初始化参数！");
        }


        Request.Builder requestBuilder = new Request.Builder();
        long time = System.currentTimeMillis();

        StringBuffer sb = new StringBuffer();

        String privateKey = "REPLACE_WITH_SIGN_KEY_SOURCE_36CHARS";

        int length = privateKey.length();

        // 取偶数位字符并反转得到签名密钥
        for(int i=0;i<length;i++){
            if(i%2 == 0){
                sb.append(privateKey.charAt(i));
            }
        }
        // For a source "abcdef", indices 0, 2 and 4 give "ace", which is reversed to "eca".
        String signKey = sb.reverse().toString();


        JSONObject jsonObject = new JSONObject();
        jsonObject.put("tvId", stsConfig.getTvid());
        jsonObject.put("tvId9", stsConfig.getTvid9());
        // The same time value goes into both the body and the signed string, so the receiver can
        // recompute the sign.
        jsonObject.put("time", "" + time);

        byte[] bytes = null;
        String signStr = stsConfig.getTvid() + signKey + time;

        try {
            // getBytes uses the platform default charset here.
            bytes = MessageDigest.getInstance("md5").digest(signStr.getBytes());
        } catch (NoSuchAlgorithmException e) {
            // 不存在这个算法
            throw new RuntimeException("没有这个md5算法！");
        }

        // 构建字符串
        BigInteger bi = new BigInteger(1, bytes);

        // BigInteger drops leading zero digits: a digest starting with byte 0x0a prints as 31
        // characters, which the loop pads back to 32.
        String signHex = bi.toString(16);

        // 补充至32位
        while (signHex.length() < 32) {
            signHex = "0" + signHex;
        }

        jsonObject.put("sign", signHex);

        ProxyUrlInfo proxyUrlInfo = StsNetworkUtils.getProxyUrlInfo(stsConfig);

        if(proxyUrlInfo.isProxy){
            requestBuilder.addHeader("HOST", proxyUrlInfo.host);
        }

        String url = proxyUrlInfo.url;
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // FormBody.create is the inherited RequestBody factory, so the body is the JSON text with
        // a JSON content type, not form encoding.
        RequestBody body = FormBody.create(JSON, jsonObject.toJSONString());

        Request request = requestBuilder.url(url)
                .post(body)
                .build();

        okhttp3.Call call = StsNetworkUtils.getClient().newCall(request);
        call.enqueue(new TvidCredentialsCallback(this, stsServerInterface));


    }
}
