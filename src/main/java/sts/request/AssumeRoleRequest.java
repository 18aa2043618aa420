/*
 * Builds and sends an AssumeRole query signed with HMAC-SHA1 from the configured access key pair
 * and role. Parameters sit in a TreeMap so their keys come out sorted. The same sorted set feeds
 * both the string to sign and the final URL, and Signature is added only after signing. The URL
 * and optional Host header come from StsNetworkUtils.getProxyUrlInfo, and AssumeRoleCallback
 * receives the asynchronous result.
 */
package sts.request;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.nornezo.stshelper.Iinterface.ImplBase;
import com.nornezo.stshelper.Iinterface.StsServerInterface;
import com.nornezo.stshelper.bean.ProxyUrlInfo;
import com.nornezo.stshelper.bean.STSConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Request;

import sts.util.StsNetworkUtils;

/**
 * 默认的AssumeRole请求
 */
public class AssumeRoleRequest implements ImplBase {


    @Override
    public void assumeRole(STSConfig stsConfig, StsServerInterface stsServerInterface) {

        Request.Builder requestBuilder = new Request.Builder();

        // A null config throws to the caller instead of being reported through the callback.
        if(stsConfig == null){
            throw new RuntimeException("please init first !");
        }
        String acessKey = stsConfig.getAccessKeyId();
        String secretKey = stsConfig.getAccessKeySecret();
        String roleArn = stsConfig.getRoleArn();

        UUID uuid = UUID.randomUUID();

        Date date = new Date();

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        // 换算为UTC时间
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Subtracting the zone and DST offsets shifts the instant so that formatting it in the
        // device zone prints UTC wall time; at UTC+8, 18:00 local is printed as 10:00 with a
        // literal Z.
        calendar.add(Calendar.MILLISECOND, -(calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)));
        date = calendar.getTime();
        // Stays null if formatting fails, and urlEncode later turns that into an empty Timestamp.
        String signdate = null;
        try {
            signdate = df.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        TreeMap<String, String> params = new TreeMap<String, String>();

        params.put("SignatureVersion", "1.0");
        params.put("Format", "JSON");
        params.put("Timestamp", signdate);

        params.put("RoleArn" ,roleArn);
        params.put("RoleSessionName", "client");
        params.put("AccessKeyId", acessKey);
        params.put("SignatureMethod", "HMAC-SHA1");
        params.put("Version", "2015-04-01");
        params.put("Action", "AssumeRole");
        // A new random nonce on each call makes the signed content differ even for two requests in
        // the same second.
        params.put("SignatureNonce", ""+uuid.toString());

        String query = null;

        StringBuilder stringBuilder = new StringBuilder();

        Set<String> strings = params.keySet();

        Iterator<String> iterator = strings.iterator();
        while(iterator.hasNext()){
            String key = iterator.next();
            String value = params.get(key);
            // Each pair is prefixed with '&', so the built string starts with one extra '&', which
            // is dropped before signing.
            stringBuilder.append("&");
            stringBuilder.append(key);
            stringBuilder.append("=");
            // Timestamp和RoleArn需要urlEncode
            if(key.equals("Timestamp") || key.equals("RoleArn")){
                stringBuilder.append(StsNetworkUtils.urlEncode(value));
            }else{
                stringBuilder.append(value);
            }
        }
        query = stringBuilder.toString();

        StringBuilder buff = new StringBuilder("GET");
        // The string to sign is GET&%2F& followed by the encoded query; this second encoding turns
        // '=' into %3D and an already encoded %3A into %253A.
        buff.append('&').append(StsNetworkUtils.urlEncode("/")).append('&').append(StsNetworkUtils.urlEncode(
                TextUtils.isEmpty(query) || query.length() <= 0 ?
                        query :
                        query.substring(1)));

        String content = buff.toString();
        // 签名
        String signature = "";
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            // The HMAC key is the secret with '&' appended.
            byte[] keyBytes = (secretKey + "&").getBytes();
            SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(content.getBytes("UTF-8"));

            // NO_WRAP keeps the Base64 output on one line so it can travel as a single query
            // value.
            signature = Base64.encodeToString(rawHmac, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Added after signing so the signature does not cover itself; if signing threw, an empty
        // Signature is sent.
        params.put("Signature", signature);
        ProxyUrlInfo proxyUrlInfo = StsNetworkUtils.getProxyUrlInfo(stsConfig);
        if(proxyUrlInfo.isProxy){
            requestBuilder.addHeader("HOST", proxyUrlInfo.host);
        }
        Uri.Builder parse = Uri.parse(proxyUrlInfo.url).buildUpon();
        strings = params.keySet();
        iterator = strings.iterator();
        while(iterator.hasNext()){
            String key = iterator.next();
            String value = params.get(key);
            // appendQueryParameter does its own percent-encoding, so raw values go in here rather
            // than the pre-encoded query used for signing.
            parse.appendQueryParameter(key, value);
        }
        Uri url = parse.build();
        Request request = requestBuilder.url(url.toString())
                .get()
                .build();

        okhttp3.Call call = StsNetworkUtils.getClient().newCall(request);
        call.enqueue(new AssumeRoleCallback(this, stsServerInterface));

    }

}
