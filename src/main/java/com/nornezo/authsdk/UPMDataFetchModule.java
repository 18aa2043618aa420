/*
 * Singleton data-fetch module that sends requests through HttpRequestModule and checks each reply
 * before a listener sees it. A transport error goes to performErrRespCode. That method either
 * reports the error or, for error 471, logs the device in again and resends with newly encrypted
 * data. A successful reply whose JSON code is 12 starts a token relet, and the same request then
 * runs again. Both recoveries draw on one shared retryCount, which is restored once a non-12 reply
 * or an ordinary error passes through.
 */
package com.nornezo.authsdk;

import com.nornezo.common.WError;
import com.nornezo.module.datafetch.DataFetchException;
import com.nornezo.module.datafetch.DataFetchListener;
import com.nornezo.module.datafetch.DataFetchModule;
import com.nornezo.module.datafetch.ObjectBase;
import com.nornezo.module.http.HttpRequestModule;
import com.nornezo.module.http.IDecryptInterface;
import com.nornezo.module.http.RequestParams;
import com.nornezo.module.log.WLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UPMDataFetchModule extends DataFetchModule {
    /**
     * Result codes checked against reply and relet codes. A reply code of 12 starts a token relet,
     * and 12, 120, 121 or 122 from a failed relet is reported as 601.
     */
    protected static final int CODE_12 = 12;
    protected static final int CODE_120 = 120;
    protected static final int CODE_121 = 121;
    protected static final int CODE_122 = 122;

    /**
     * volatile lets the double-checked locking in getInstance hand out only a fully built
     * instance.
     */
    private static volatile UPMDataFetchModule g_Instance = null;

    /**
     * Shared by every request on the singleton, not kept per call. Each token relet and each
     * device-login resend decrements it, and it goes back to MAX_RETRY only on the paths marked
     * below.
     */
    private int retryCount = 3;
    private static final int MAX_RETRY = 3;

    public static UPMDataFetchModule getInstance() {
        if (g_Instance == null) {
            synchronized (UPMDataFetchModule.class) {
                if (g_Instance == null) {
                    g_Instance = new UPMDataFetchModule();
                }
            }
        }
        return g_Instance;
    }

    private UPMDataFetchModule() {
    }


    @Override
    protected void processHttpRequest(final int requestType, final int processtype, final String requestUrl,
                                      final Map<String, String> paraset, final Map<String, String> requestmap,
                                      final byte[] data, final Class<? extends ObjectBase> classType,
                                      final Object listener, final IDecryptInterface encryptImpl) {
        // Retries re-enter this method with the already composed uri and null in place of paraset.
        final String uri = HttpRequestModule.composeUri(requestUrl, paraset);
        RequestParams httpRequestParams = new RequestParams(requestType, uri, requestmap, data, new RequestParams.RequestListener() {
            @Override
            public boolean onResponse(int errCode, String info, int httpCode, Object obj) {

                // A nonzero errCode counts as a transport failure, so the body is not parsed, and
                // performErrRespCode decides whether to report or retry.
                if (errCode != 0) {
                    performErrRespCode(errCode, info, requestType, processtype, uri, null, requestmap, data, classType, listener);
                    return true;
                }
                try {
                    JSONObject jo = new JSONObject(info);
                    // A reply without a code field counts as 0.
                    int code = jo.optInt("code", 0);
                    // The && short-circuits, so the counter only drops for code 12. Starting from
                    // 3, three code-12 replies in a row each start a relet. The fourth fails 0 >
                    // 0, leaves the counter at -1 and is delivered to the listener like any other
                    // reply.
                    if (code == CODE_12 && retryCount-- > 0) {
                        performTokenRelet(requestType, processtype, uri, null, requestmap, data, classType, listener, encryptImpl);
                        return true;
                    }
                    // Only a reply other than 12 restores the budget. After an exhausted run,
                    // every code-12 reply is delivered as it is until such a reply arrives.
                    if (code != CODE_12) {
                        retryCount = MAX_RETRY;
                    }
                    // PROCESS_OBJECT builds a typed object from the raw text, and PROCESS_JSON
                    // hands over the parsed JSON. Any other value notifies no listener.
                    if (processtype == PROCESS_OBJECT) {
                        // classType needs an accessible no-argument constructor. A failure here
                        // lands in the generic catch below with code 1.
                        ObjectBase object = classType.newInstance();
                        object.createFromResponse(info);
                        doNotify(errCode, null, object, (DataFetchListener.ObjectListener) listener);
                    } else if (processtype == PROCESS_JSON) {
                        doNotify(errCode, null, jo, (DataFetchListener.JsonListener) listener);
                    }
                } catch (DataFetchException e) {
                    e.printStackTrace();
                    doNotify(e.code, e.extraMsg, null, (DataFetchListener.ObjectListener) listener);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any other failure, including unparsable JSON, is reported with code 1 and
                    // the exception text.
                    if (processtype == PROCESS_OBJECT) {
                        doNotify(1, e.toString(), null, (DataFetchListener.ObjectListener) listener);
                    } else if (processtype == PROCESS_JSON) {
                        doNotify(1, e.toString(), null, (DataFetchListener.JsonListener) listener);
                    }
                }
                return true;
            }
        });
        // The encryption object is attached to the request before the request is queued on the
        // HTTP module.
        httpRequestParams.setEncryptImpl(encryptImpl);
        HttpRequestModule.getInstance().addTask(httpRequestParams);
    }

    /**
     * 重新申请token
     */
    private void performTokenRelet(final int requestType, final int processtype, final String uri,
            final Map<String, String> paraset, final Map<String, String> requestmap,
            final byte[] data, final Class<? extends ObjectBase> classType,
            final Object listener, final IDecryptInterface encryptImpl) {
        // The relet gets an empty parameter map. On success the whole request runs again through
        // processHttpRequest, which can start another relet while the counter lasts.
        AuthSDK.getInstance().reletToken(new HashMap<String, Object>(), new AuthListener() {
            @Override
            public void result(int errorCode, String errorMsg, Object result) {
                if (errorCode == 0) { //刷新token成功==> 重新再来一次请求
                    processHttpRequest(requestType, processtype, uri, paraset, requestmap, data, classType, listener, encryptImpl);
                } else { //刷新token失败 ==> 透传到具体的接口上
                    // Codes 12, 120, 121 and 122 from a failed relet reach the caller as 601, and
                    // any other code passes through unchanged.
                    if (errorCode == CODE_12 || errorCode == CODE_121 || errorCode == CODE_122 || errorCode == CODE_120) {
                        errorCode = 601;
                    }
                    // Here the literal 2 selects the JSON listener and 1 the object listener, and
                    // any other value notifies nobody.
                    if (processtype == 2) {
                        doNotify(errorCode, errorMsg, null, (DataFetchListener.JsonListener) listener);
                    } else if (processtype == 1) {
                        doNotify(errorCode, errorMsg, null, (DataFetchListener.ObjectListener) listener);
                    }
                }
            }
        });

    }

    /**
     * 处理失败
     */
    private void performErrRespCode(int httpCode, final String info, final int requestType, final int processtype,
            final String uri,
            final Map<String, String> paraset, final Map<String, String> requestmap,
            final byte[] data, final Class<? extends ObjectBase> classType,
            final Object listener) {
        // WError.makeError combines the HTTP code with 101, and the switch runs on WError.getError
        // of that combined value. Listeners receive the combined code.
        final int errCode = WError.makeError(101, httpCode);
        switch (WError.getError(errCode)) {
            // These cases report at once and leave retryCount as it is, unlike the default branch.
            case 450:
            case 451:
            case 452:
            case 453:
                performDefErrRespCode(errCode, info, processtype, listener);
                break;
            case 470:
                performDefErrRespCode(errCode, info, processtype, listener);
                break;
            case 471: //V is not valid, need relogin
                // The resend needs a successful login, an encryption object from AuthSDK and a
                // positive retry count. When requestmap is present its V entry is refreshed, and
                // the original data is encrypted with the new object. Otherwise the original
                // combined error is reported.
                AuthSDK.getInstance().deviceLogin(new AuthListener() {
                    @Override
                    public void result(int errorCode, String errorMsg, Object result) {
                        if (errorCode == 0 && AuthSDK.getInstance().getEncryptImpl() != null && retryCount-- > 0) {
                            if (requestmap != null) {
                                requestmap.put("V", AuthSDK.getInstance().getValue("encryptV"));
                            }
                            processHttpRequest(requestType, processtype, uri, paraset, requestmap, AuthSDK.getInstance().getEncryptImpl().encrypt(data), classType, listener, AuthSDK.getInstance().getEncryptImpl());
                        } else {
                            performDefErrRespCode(errCode, info, processtype, listener);
                        }
                    }
                });
                break;
            default:
                //错误该透传处理的，重置重试状态
                retryCount = MAX_RETRY;
                performDefErrRespCode(errCode, info, processtype, listener);
                break;
        }
    }

    /**
     * 默认error处理
     */
    private void performDefErrRespCode(int errCode, final String info, final int processtype, Object listener) {
        // Logs the code, then passes the code and raw info to the listener that matches
        // processtype. Any other processtype value is only logged.
        WLog.e("UPMDataFetchModule", "upm error, code: " + errCode);
        if (processtype == PROCESS_OBJECT) {
            doNotify(errCode, info, null, (DataFetchListener.ObjectListener) listener);
        } else if (processtype == PROCESS_JSON) {
            doNotify(errCode, info, null, (DataFetchListener.JsonListener) listener);
        }
    }


}
