/*
 * Represents one order of a logged-in user on an order server and keeps its fields in step with
 * the server's JSON. Each operation (get, create, confirm, charge, cancel) has two forms. The
 * blocking form sends one request through mUser.getXhrResponse and returns the outcome. The
 * Handler form queues that blocking call on AquaPaas.fixedThreadPool and posts the result message
 * to the Handler. Successful get, create and confirm responses are merged into the public fields
 * by setByJSONObject. create needs assets and yields order_id, which get, confirm, charge and
 * cancel all require.
 */
package com.syterix.mylibaquapaas.transaction;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order {
    /**
     * Shared by every catch block here, including those in the nested ChargeResult.
     */
    private static Logger Log = Logger.getLogger(Order.class);
    /**
     * Every operation checks that mUser is non-null and logged in before sending anything, and
     * each request carries mUser.user_id.
     */
    private User mUser = null;

    public String order_id = null;
    public String title = null;
    public String offering_id = null;
    public String offering_description = null;
    public String user_id = null;
    public String scope = null;
    /**
     * price and exe_price start at -1 and keep that value unless the server JSON holds a non-empty
     * value, so -1 means no price has been received.
     */
    public float price = -1;
    public float exe_price = -1;
    public String status = null;
    public String create_time = null;
    public String pay_method = null;
    public String pay_status = null;
    public String pay_expire_time = null;
    public String pay_message = null;
    public String pay_time = null;
    public String deliver_time = null;
    public String expire_time = null;
    /**
     * The two asset constructors fill this with exactly one element, and responses may replace it;
     * create reads only element 0.
     */
    public Asset[] assets = null;

    public String specification = null;
    public String use_time = null;
    /**
     * Sent by create when non-empty, but setByJSONObject never reads it back, so it keeps whatever
     * the constructor set.
     */
    public String coupon_id = null;

    // attr
    public final static String ATTR_ORDER_ID = "order_id";
    /**
     * These keys name fields both in server responses read by setByJSONObject and in the request
     * objects built below.
     */
    public final static String ATTR_TITLE = "title";
    public final static String ATTR_OFFERING_ID = "offering_id";
    public final static String ATTR_OFFERING_DESCRIPTION = "offering_description";
    public final static String ATTR_USER_ID = "user_id";
    public final static String ATTR_SCOPE = "scope";
    public final static String ATTR_PRICE = "price";
    public final static String ATTR_EXE_PRICE = "exe_price";
    public final static String ATTR_STATUS = "status";
    public final static String ATTR_CREATE_TIME = "create_time";
    public final static String ATTR_PAY_METHOD = "pay_method";
    public final static String ATTR_PAY_STATUS = "pay_status";
    public final static String ATTR_PAY_EXPIRE_TIME = "pay_expire_time";
    public final static String ATTR_PAY_MESSAGE = "pay_message";
    public final static String ATTR_PAY_TIME = "pay_time";
    public final static String ATTR_DELIVER_TIME = "deliver_time";
    public final static String ATTR_EXPIRE_TIME = "expire_time";
    public final static String ATTR_USE_TIME = "use_time";
    public final static String ATTR_ASSETS = "assets";
    public final static String ATTR_SPECIFICATION = "specification";


    // pay status
    public final static String PAY_STATUS_WAITING = "waiting";
    public final static String PAY_STATUS_PAYING = "paying";
    public final static String PAY_STATUS_EXPIRED = "expired";
    public final static String PAY_STATUS_FAIL = "fail";

    // order status
    public final static String STATUS_CREATED = "created";
    /**
     * create and confirm set STATUS_CREATED and STATUS_CONFIRMED locally after success; every
     * other status value comes only from the server.
     */
    public final static String STATUS_PAID = "paid";
    /**
     * The string is spelled "canceled", so compare against this constant rather than a typed
     * literal.
     */
    public final static String STATUS_CANCELLED = "canceled";
    public final static String STATUS_DELIVERED = "delivered";
    public final static String STATUS_EXPIRED = "expired";
    public final static String STATUS_CONFIRMED = "confirmed";


    //  pay method
    public final static String PAY_METHOD_WEIXIN_SCAN_MODE_ONE = "weixin_scan_mode_one";
    /**
     * charge compares against this value to choose a separate endpoint; any other pay method goes
     * to the generic charge endpoint.
     */
    public final static String PAY_METHOD_WEIXIN_APP_PAY = "weixin_app_pay";
    public final static String PAY_METHOD_ALIPAY = "alipay";
    public final static String PAY_METHOD_ALIPAY_APP_PAY = "alipay_app_pay";
    public final static String PAY_METHOD_WEIXIN_SCAN_MODE_TWO = "weixin_scan_mode_two";
    public final static String PAY_METHOD_BOSS = "boss";
    public final static String PAY_METHOD_SCORE = "score";
    public final static String PAY_METHOD_TICKET_TIME = "ticket_time";


    /**
     * Leaves order_id and assets null, so every operation returns without a request until one of
     * them is set.
     */
    public Order(User user) {
        mUser = user;
    }

    /**
     * Enough for get, confirm, charge and cancel, which need only order_id and a logged-in user.
     */
    public Order(User user, String orderId) {
        mUser = user;
        order_id = orderId;
    }

    /**
     * Builds an order from a server JSON object, as OrderList does for each element of its list
     * response.
     */
    public Order(User user, JSONObject jorder) {
        this(user);
        setByJSONObject(jorder);
    }

    /**
     * Prepares a one-asset order for create; specification and use_time stay null, so create
     * leaves them out of the body.
     */
    public Order(User user, String assetType, String assetId, String offeringId, String couponId) {
        this(user);
        offering_id = offeringId;
        assets = new Asset[1];
        assets[0] = new Asset(mUser, assetType, assetId);
        coupon_id = couponId;
    }

    /**
     * Same one-asset order as above, plus specification and use time, which create sends only when
     * non-empty.
     */
    public Order(User user, String assetType, String assetId, String offeringId,
                 String specification, String useTime, String couponId) {
        this(user);
        offering_id = offeringId;
        assets = new Asset[1];
        assets[0] = new Asset(mUser, assetType, assetId);
        this.specification = specification;
        use_time = useTime;
        coupon_id = couponId;
    }

    /**
     * Fetches the order by order_id and merges the reply into this object. Success needs both a
     * successful response and a non-empty body that parses as a JSON object. A parse failure is
     * logged and leaves the result unsuccessful.
     */
    public XHResult get(boolean multithreadConfirm) {
        XHResult result = new XHResult(false);
        if (mUser != null && mUser.getIsLogin() && order_id != null) {
            JSONObject header = new JSONObject();
            try {
                header.put(ATTR_USER_ID, mUser.user_id);
            } catch (Exception e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }

            // The header object with user_id goes as the third argument; no body is sent for this
            // GET.
            xhr.xhrResponse response = mUser.getXhrResponse("GET", "/order/" + order_id,
                    header, null, null, multithreadConfirm);
            result.setResponse(response);
            if (result.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
                try {
                    JSONObject jorder = new JSONObject(response.result);
                    setByJSONObject(jorder);
                    result.setIsSuccess(true);
                } catch (JSONException e) {
                    ConfigureLog4J.printStackTrace(e, Log);
                }
            }
        }
        return result;
    }

    /**
     * Returns true only to say the request was queued; the real outcome arrives later as the
     * message sent to wHandler.
     */
    public boolean get(final Handler wHandler) {
        boolean result = false;
        if (mUser != null && mUser.getIsLogin() && order_id != null) {
            result = true;
            AquaPaas.fixedThreadPool.execute(new MyRunnable(wHandler) {
                @Override
                public void run() {
                    // Runs the blocking get on a pool thread with multithreadConfirm set to true.
                    // The fields of this Order change on that thread.
                    XHResult result = get(true);
                    wHandler.sendMessage(result.toMessage());
                }
            });
        }
        return result;
    }


    /**
     * Merges rather than replaces: a key that is missing or JSON null leaves the field's previous
     * value. offering_id and offering_description are the exceptions and are cleared first. A
     * JSONException stops the merge and is logged, so fields already assigned keep their new
     * values.
     */
    public void setByJSONObject(JSONObject jorder) {
        if (jorder != null) {
            try {
                if (jorder.has(ATTR_ORDER_ID) && !jorder.isNull(ATTR_ORDER_ID)) {
                    order_id = jorder.getString(ATTR_ORDER_ID);
                }
                if (jorder.has(ATTR_TITLE) && !jorder.isNull(ATTR_TITLE)) {
                    title = jorder.getString(ATTR_TITLE);
                }
                // Cleared before reading, so a response without an offering drops the old value
                // instead of keeping it.
                offering_id = null;
                if (jorder.has(ATTR_OFFERING_ID) && !jorder.isNull(ATTR_OFFERING_ID)) {
                    offering_id = jorder.getString(ATTR_OFFERING_ID);
                }
                offering_description = null;
                if (jorder.has(ATTR_OFFERING_DESCRIPTION) && !jorder.isNull(ATTR_OFFERING_DESCRIPTION)) {
                    offering_description = jorder.getString(ATTR_OFFERING_DESCRIPTION);
                }
                if (jorder.has(ATTR_USER_ID) && !jorder.isNull(ATTR_USER_ID)) {
                    user_id = jorder.getString(ATTR_USER_ID);
                }
                if (jorder.has(ATTR_SCOPE) && !jorder.isNull(ATTR_SCOPE)) {
                    scope = jorder.getString(ATTR_SCOPE);
                }
                // The value is read as a string and converted, so "12.5" and 12.5 both give 12.5f;
                // an empty string skips the field and keeps the old price.
                if (jorder.has(ATTR_PRICE) && !jorder.isNull(ATTR_PRICE) && !TextUtils.isEmpty(jorder.getString(ATTR_PRICE))) {
                    price = Float.valueOf(jorder.getString(ATTR_PRICE));
                }
                if (jorder.has(ATTR_EXE_PRICE) && !jorder.isNull(ATTR_EXE_PRICE) && !TextUtils.isEmpty(jorder.getString(ATTR_EXE_PRICE))) {
                    exe_price = Float.valueOf(jorder.getString(ATTR_EXE_PRICE));
                }
                if (jorder.has(ATTR_STATUS) && !jorder.isNull(ATTR_STATUS)) {
                    status = jorder.getString(ATTR_STATUS);
                }
                if (jorder.has(ATTR_CREATE_TIME) && !jorder.isNull(ATTR_CREATE_TIME)) {
                    create_time = jorder.getString(ATTR_CREATE_TIME);
                }
                if (jorder.has(ATTR_PAY_METHOD) && !jorder.isNull(ATTR_PAY_METHOD)) {
                    pay_method = jorder.getString(ATTR_PAY_METHOD);
                }
                if (jorder.has(ATTR_PAY_STATUS) && !jorder.isNull(ATTR_PAY_STATUS)) {
                    pay_status = jorder.getString(ATTR_PAY_STATUS);
                }
                if (jorder.has(ATTR_PAY_EXPIRE_TIME) && !jorder.isNull(ATTR_PAY_EXPIRE_TIME)) {
                    pay_expire_time = jorder.getString(ATTR_PAY_EXPIRE_TIME);
                }
                if (jorder.has(ATTR_PAY_MESSAGE) && !jorder.isNull(ATTR_PAY_MESSAGE)) {
                    pay_message = jorder.getString(ATTR_PAY_MESSAGE);
                }
                if (jorder.has(ATTR_PAY_TIME) && !jorder.isNull(ATTR_PAY_TIME)) {
                    pay_time = jorder.getString(ATTR_PAY_TIME);
                }
                if (jorder.has(ATTR_DELIVER_TIME) && !jorder.isNull(ATTR_DELIVER_TIME)) {
                    deliver_time = jorder.getString(ATTR_DELIVER_TIME);
                }
                if (jorder.has(ATTR_EXPIRE_TIME) && !jorder.isNull(ATTR_EXPIRE_TIME)) {
                    expire_time = jorder.getString(ATTR_EXPIRE_TIME);
                }
                if (jorder.has(ATTR_USE_TIME) && !jorder.isNull(ATTR_USE_TIME)) {
                    use_time = jorder.getString(ATTR_USE_TIME);
                }
                if (jorder.has(ATTR_SPECIFICATION) && !jorder.isNull(ATTR_SPECIFICATION)) {
                    specification = jorder.getString(ATTR_SPECIFICATION);
                }
                // An absent, null or empty array leaves the old assets in place; a non-empty array
                // replaces them with a new array of the same length.
                if (jorder.has(ATTR_ASSETS) && !jorder.isNull(ATTR_ASSETS)) {
                    JSONArray assetsArray = jorder.getJSONArray(ATTR_ASSETS);
                    if (assetsArray != null && assetsArray.length() > 0) {
                        assets = new Asset[assetsArray.length()];
                        for (int x = 0; x < assetsArray.length(); x++) {
                            assets[x] = new Asset(assetsArray.getJSONObject(x));
                        }
                    }
                }
            } catch (JSONException e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }
        }
    }

    /**
     * Posts a new order built from assets[0], offering_id and the optional fields. On success the
     * reply is merged and status is set to created. Without a login or assets, nothing is sent and
     * the result stays unsuccessful.
     */
    public XHResult create(boolean multithreadConfirm) {
        XHResult result = new XHResult(false);
        if (mUser != null && mUser.getIsLogin() && assets != null) {
            JSONObject body = new JSONObject();
            try {
                body.put(ATTR_USER_ID, mUser.user_id);
                // Only the first asset is sent; any further elements in assets are ignored here.
                body.put("asset_type", assets[0].asset_type);
                body.put("asset_id", assets[0].asset_id);
                body.put(ATTR_OFFERING_ID, offering_id);
                // The key joins asset id, System.nanoTime() and user id. For example, "a1", 1234
                // and "u9" give "a11234u9". Each call builds a fresh key, so repeated calls do not
                // send the same purchase_key.
                body.put("purchase_key", assets[0].asset_id + System.nanoTime() + mUser.user_id);

                if (!TextUtils.isEmpty(specification))
                    body.put(ATTR_SPECIFICATION, specification);
                if (!TextUtils.isEmpty(use_time))
                    body.put(ATTR_USE_TIME, use_time);
                if (!TextUtils.isEmpty(coupon_id))
                    body.put("coupon_id", coupon_id);

            } catch (Exception e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }

            // An empty assets array goes as the fourth argument of the request.
            JSONObject x_header = new JSONObject();
            try {
                x_header.put("assets", new JSONArray());
            } catch (JSONException e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }
            xhr.xhrResponse response = mUser.getXhrResponse("POST", "/order",
                    body, x_header, null, multithreadConfirm);
            result.setResponse(response);
            if (result.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
                try {
                    JSONObject jorder = new JSONObject(response.result);
                    setByJSONObject(jorder);
                    // Set after the merge, so it overrides any status the reply carried.
                    status = Order.STATUS_CREATED;
                    result.setIsSuccess(true);
                } catch (JSONException e) {
                    ConfigureLog4J.printStackTrace(e, Log);
                }
            }
        }

        if (!result.isSuccess()) {
            // 对常见错误信息进行转换
            if (result.getErrorCode().equalsIgnoreCase("order.illegal_pay_method")) {
                result.setDetailMessage("不识别的支付方式");
            } else if (result.getErrorCode().equalsIgnoreCase("order.illegal_asset_type")) {
                result.setDetailMessage("不识别的asset_type");
            } else if (result.getErrorCode().equalsIgnoreCase("order.not_enough_inventory")) {
                result.setDetailMessage("库存不足，不能购买");
            } else if (result.getErrorCode().equalsIgnoreCase("order.asset_not_found")) {
                result.setDetailMessage("找不到指定的对象");
            } else if (result.getErrorCode().equalsIgnoreCase("order.offering_not_found")) {
                result.setDetailMessage("找不到指定的Offering");
            } else if (result.getErrorCode().equalsIgnoreCase("order.exist")) {
                result.setDetailMessage("订单已存在，根据purchase_key判断");
            } else if (result.getErrorCode().equalsIgnoreCase("order.offering_inactive")) {
                result.setDetailMessage("指定Offering未激活");
            } else if (result.getErrorCode().equalsIgnoreCase("order.offering_asset_not_fit")) {
                result.setDetailMessage("指定Offering不适用于指定对象");
            } else if (result.getErrorCode().equalsIgnoreCase("order.offering_user_not_fit")) {
                result.setDetailMessage("指定Offering不适用于当前用户");
            } else if (result.getErrorCode().equalsIgnoreCase("order.bad_data")) {
                result.setDetailMessage("指定Offering或者订单包含非法数据");
            } else if (result.getErrorCode().equalsIgnoreCase("order.no_credit")) {
                result.setDetailMessage("直接使用后端系统支付时，余额不足");
            }
        }

        return result;
    }

    /**
     * Same queuing pattern as get(Handler): true means queued, and the create result arrives at
     * wHandler from a pool thread.
     */
    public boolean create(Handler wHandler) {
        boolean result = false;
        if (mUser != null && mUser.getIsLogin() && assets != null) {
            result = true;
            AquaPaas.fixedThreadPool.execute(new MyRunnable(wHandler) {
                @Override
                public void run() {
                    XHResult result = create(true);
                    this.wHandler.sendMessage(result.toMessage());
                }
            });
        }
        return result;
    }

    /**
     * Confirms the order through PUT /order/{order_id}/confirm. The body carries user_id and
     * order_id, and a parsed reply is merged into this object.
     */
    public XHResult confirm(boolean multithreadConfirm) {
        XHResult result = new XHResult(false);
        if (mUser != null && mUser.getIsLogin() && order_id != null) {
            JSONObject body = new JSONObject();
            try {
                body.put(ATTR_USER_ID, mUser.user_id);
                body.put(ATTR_ORDER_ID, order_id);
            } catch (Exception e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }

            xhr.xhrResponse response = mUser.getXhrResponse(
                    "PUT",
                    "/order/" + order_id + "/confirm",
                    body,
                    null,
                    null,
                    multithreadConfirm
            );

            result.setResponse(response);
            if (result.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
                try {
                    JSONObject jorder = new JSONObject(response.result);
                    setByJSONObject(jorder);
                    // Forced after the merge, so the local status reads confirmed whatever the
                    // reply contained.
                    status = STATUS_CONFIRMED;
                    result.setIsSuccess(true);
                } catch (JSONException e) {
                    ConfigureLog4J.printStackTrace(e, Log);
                }
            }
        }
        return result;
    }

    /**
     * Queues confirm(true) on the pool; true means only that the request was queued.
     */
    public boolean confirm(Handler wHandler) {
        boolean result = false;
        if (mUser != null && mUser.getIsLogin() && order_id != null) {
            result = true;
            AquaPaas.fixedThreadPool.execute(new MyRunnable(wHandler) {
                @Override
                public void run() {
                    XHResult result = confirm(true);
                    this.wHandler.sendMessage(result.toMessage());
                }
            });
        }
        return result;
    }

    /**
     * Starts payment and returns a ChargeResult rather than an XHResult. This Order's fields are
     * not updated. Requires a login, an order_id and a non-empty payMethod, otherwise the empty
     * ChargeResult is returned unchanged.
     */
    public ChargeResult charge(String payMethod, JSONObject chargeParams, boolean multithreadConfirm) {
        ChargeResult res = new ChargeResult();
        if (mUser != null && mUser.getIsLogin() && order_id != null &&
                !TextUtils.isEmpty(payMethod)) {

            // The app-pay method uses a GET on its own unified-order path instead of the charge
            // endpoint, and sends no pay_method.
            if (payMethod.contentEquals(PAY_METHOD_WEIXIN_APP_PAY)) {
                JSONObject header = new JSONObject();
                try {
                    header.put(ATTR_USER_ID, mUser.user_id);
                    // app_id is copied into the header only when chargeParams holds a non-null
                    // value for it.
                    if (chargeParams.has("app_id") && !chargeParams.isNull("app_id")) {
                        header.put("app_id", chargeParams.getString("app_id"));
                    }
                } catch (Exception e) {
                    ConfigureLog4J.printStackTrace(e, Log);
                }
                xhr.xhrResponse response = mUser.getXhrResponse("GET",
                        "/order/weixin/app_unified_order/" + order_id,
                        header,
                        null,
                        null,
                        multithreadConfirm);
                res.setResponse(response);
            } else {
                // Every other method POSTs to /order/{order_id}/charge, with pay_method and an
                // optional pay_ticket_id in the header.
                JSONObject header = new JSONObject();
                try {
                    header.put(ATTR_USER_ID, mUser.user_id);
                    header.put(ATTR_PAY_METHOD, payMethod);
                    if (chargeParams != null && chargeParams.has("pay_ticket_id") && !chargeParams.isNull("pay_ticket_id")) {
                        header.put("pay_ticket_id", chargeParams.getString("pay_ticket_id"));
                    }
                } catch (Exception e) {
                    ConfigureLog4J.printStackTrace(e, Log);
                }
                // The header goes as the third argument and an empty JSON object as the fourth.
                xhr.xhrResponse response = mUser.getXhrResponse(
                        "POST",
                        "/order/" + order_id + "/charge",
                        header,
                        new JSONObject(),
                        null,
                        multithreadConfirm
                );
                res.setResponse(response);
            }
        }
        return res;
    }

    /**
     * Packs pay_method and params into one JSON object handed to MyRunnable, then unpacks them on
     * the pool thread through obj.
     */
    public boolean charge(String pay_method, JSONObject params, Handler wHandler) {
        boolean result = false;
        if (mUser != null && mUser.getIsLogin() && order_id != null && pay_method != null) {
            result = true;
            JSONObject j_pay = new JSONObject();
            try {
                j_pay.put("pay_method", pay_method);
                j_pay.put("params", params);
            } catch (JSONException e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }
            AquaPaas.fixedThreadPool.execute(new MyRunnable(j_pay, wHandler) {
                @Override
                public void run() {
                    // Read back the values packed above; if a key cannot be read, the exception is
                    // logged and that variable stays null.
                    JSONObject j_pay = (JSONObject) obj;
                    String pay_method = null;
                    JSONObject params = null;
                    try {
                        pay_method = j_pay.getString("pay_method");
                        params = j_pay.getJSONObject("params");
                    } catch (JSONException e) {
                        ConfigureLog4J.printStackTrace(e, Log);
                    }

                    ChargeResult result = charge(pay_method, params, true);
                    // msg.obj carries the ChargeResult only on success, so a receiver must check
                    // the message before casting obj.
                    Message msg = result.xhResult.toMessage();
                    if (result.xhResult.isSuccess()) {
                        msg.obj = result;
                    }
                    this.wHandler.sendMessage(msg);
                }
            });
        }
        return result;
    }

    /**
     * Deletes the order on the server. Unlike get, create and confirm, the reply is not parsed, so
     * status and the other fields stay as they were.
     */
    public XHResult cancel(boolean multithreadConfirm) {
        XHResult result = new XHResult();
        if (mUser != null && mUser.getIsLogin() && order_id != null) {
            JSONObject header = new JSONObject();
            try {
                header.put(ATTR_USER_ID, mUser.user_id);
            } catch (Exception e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }
            xhr.xhrResponse response = mUser.getXhrResponse(
                    "DELETE",
                    "/order/" + order_id,
                    header,
                    null,
                    null,
                    multithreadConfirm
            );
            result.setResponse(response);
        }
        return result;
    }

    /**
     * Queues cancel(true) and posts its message to wHandler; true means only that the request was
     * queued.
     */
    public boolean cancel(Handler wHandler) {
        boolean result = false;
        if (mUser != null && mUser.getIsLogin() && order_id != null) {
            result = true;
            AquaPaas.fixedThreadPool.execute(new MyRunnable(wHandler) {
                @Override
                public void run() {
                    XHResult res = cancel(true);
                    this.wHandler.sendMessage(res.toMessage());
                }
            });
        }
        return result;
    }

    /**
     * Holds the server's reply to a charge request. It is either a QR-code style answer (qrcode,
     * price) or app-pay parameters, depending on the branch charge took.
     */
    public static class ChargeResult {
        /**
         * Final and created with the object, so xhResult is never null, even when no request was
         * made.
         */
        public final XHResult xhResult = new XHResult();

        public String qrcode = null;
        public String order_id = null;
        public String user_id = null;
        /**
         * Defaults to 0, unlike Order.price's -1, so an unset price here reads as zero.
         */
        public float price = 0;


        public String request_str = null;
        public String appid = null;
        public String partnerid = null;
        public String timestamp = null;
        public String noncestr = null;
        /**
         * Filled from the JSON key "package"; the underscore is needed because package is a
         * reserved word in Java.
         */
        public String _package = null;
        public String prepayid = null;
        public String sign = null;

        /**
         * A null response leaves xhResult untouched. Otherwise success is cleared first and set
         * again only when the body is non-empty and parses, so a bare successful status with no
         * body counts as failure.
         */
        private void setResponse(xhr.xhrResponse res) {
            if (null != res) {
                xhResult.setResponse(res);
                xhResult.setIsSuccess(false);
                if (xhResult.isResponseSuccess() && !TextUtils.isEmpty(res.result)) {
                    try {
                        JSONObject j_res = new JSONObject(res.result);
                        setByJSONObject(j_res);
                        xhResult.setIsSuccess(true);
                    } catch (JSONException e) {
                        ConfigureLog4J.printStackTrace(e, Log);
                    }
                }
            }
        }


        /**
         * Assigns each field whose key is present and non-null; a JSONException stops the loop
         * partway and is logged.
         */
        private void setByJSONObject(JSONObject j_res) {
            if (null != j_res) {
                try {
                    if (j_res.has(ATTR_ORDER_ID) && !j_res.isNull(ATTR_ORDER_ID)) {
                        order_id = j_res.getString(ATTR_ORDER_ID);
                    }
                    if (j_res.has(ATTR_USER_ID) && !j_res.isNull(ATTR_USER_ID)) {
                        user_id = j_res.getString(ATTR_USER_ID);
                    }
                    if (j_res.has("qrcode") && !j_res.isNull("qrcode")) {
                        qrcode = j_res.getString("qrcode");
                    }
                    if (j_res.has(ATTR_PRICE) && !j_res.isNull(ATTR_PRICE)) {
                        price = Float.parseFloat(j_res.getString(ATTR_PRICE));
                    }
                    if (j_res.has("request_str") && !j_res.isNull("request_str")) {
                        request_str = j_res.getString("request_str");
                    }
                    if (j_res.has("appid") && !j_res.isNull("appid")) {
                        appid = j_res.getString("appid");
                    }
                    if (j_res.has("partnerid") && !j_res.isNull("partnerid")) {
                        partnerid = j_res.getString("partnerid");
                    }
                    if (j_res.has("timestamp") && !j_res.isNull("timestamp")) {
                        timestamp = j_res.getString("timestamp");
                    }
                    if (j_res.has("noncestr") && !j_res.isNull("noncestr")) {
                        noncestr = j_res.getString("noncestr");
                    }
                    if (j_res.has("package") && !j_res.isNull("package")) {
                        _package = j_res.getString("package");
                    }
                    if (j_res.has("prepayid") && !j_res.isNull("prepayid")) {
                        prepayid = j_res.getString("prepayid");
                    }
                    if (j_res.has("sign") && !j_res.isNull("sign")) {
                        sign = j_res.getString("sign");
                    }
                } catch (JSONException e) {
                    ConfigureLog4J.printStackTrace(e, Log);
                }
            }
        }
    }

}
