/*
 * Turns a stream of server envelopes into a stream of payloads. Each transformer flatMaps every
 * envelope through a function that either emits the payload or emits a ServiceException carrying
 * the server's message and code. Business failures therefore reach the subscriber's onError just
 * like network errors. Apply aaaHandleResult with compose to BaseAAAResponse streams and
 * epgHandleResult to BaseEntity streams.
 */
package com.obsavio.live.retrofit;

import com.obsavio.lib_common.utils.LogUtils;
import com.obsavio.live.mvp.model.entity.BaseEntity;
import com.obsavio.live.retrofit.exception.ServiceException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

/**
 * 用于实现对响应结果的统一判断，并且如果成功了，就转换成我们上一级需要的数据类型。
 */
public class ResponseTransformer {

    private static final String TAG = "ResponseTransformer";

    /**
     * AAA处理请求结果的Transformer
     */
    public static <T> ObservableTransformer<BaseAAAResponse<T>, T> aaaHandleResult() {
        return new ObservableTransformer<BaseAAAResponse<T>, T>() {
            @Override
            public ObservableSource<T> apply(Observable<BaseAAAResponse<T>> upstream) {
                return upstream.flatMap(new AaaResponseFunction<T>());
            }
        };
    }

    /**
     * EPG处理请求结果的Transformer
     */
    public static <T extends BaseEntity> ObservableTransformer<BaseEntity, T> epgHandleResult() {
        return new ObservableTransformer<BaseEntity, T>() {
            @Override
            public ObservableSource<T> apply(Observable<BaseEntity> upstream) {
                return upstream.flatMap(new EpgResponseFunction<T>());
            }
        };
    }

    private static class AaaResponseFunction<T> implements Function<BaseAAAResponse<T>, ObservableSource<T>> {
        @Override
        public ObservableSource<T> apply(BaseAAAResponse<T> aaaResponse) {

            int status = aaaResponse.getErr();
            String resultCode = aaaResponse.getStatus();
            String message = aaaResponse.getErr_msg();

            // Success needs both err equal to 0 and status exactly "0000". Err 0 with status
            // "0001", or any nonzero err, becomes an error whose code is the status string.
            if (status == 0 && "0000".equals(resultCode)) {
                //只返回数据实体类
                T data = aaaResponse.getMsg();
                return Observable.just(data);
            } else {
                //说明服务器请求是成功了，但是对应的逻辑错误了。
                LogUtils.e(TAG, "Error status=" + resultCode + "  message=" + message);
                return Observable.error(new ServiceException(message, resultCode));
            }
        }
    }

    /**
     * 联合判定请求结果
     */
    private static class EpgResponseFunction<T> implements Function<BaseEntity, ObservableSource<T>> {

        @Override
        public ObservableSource<T> apply(BaseEntity baseEntity) {
            BaseEntity.ResultBean result = baseEntity.getResult();
            String resultCode = result.getState();
            String message = result.getReason();
            // Only state "0" counts as success, and then the envelope itself is emitted as T. The
            // cast is unchecked at runtime, so naming a T the upstream objects are not instances
            // of gives a ClassCastException where the item is first used as T.
            if ("0".equals(resultCode)) {
                //这里返回的是调用方需要的实体类型
                T data = (T) baseEntity;
                return Observable.just(data);
            } else {
                //说明服务器请求是成功了，但是对应的逻辑错误了。
                LogUtils.e(TAG, "Error status=" + resultCode + "  message=" + message);
                return Observable.error(new ServiceException(message, resultCode));
            }
        }
    }
}
