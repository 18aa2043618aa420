/*
 * Lazily resolves and caches the API service interface given as this model's type argument. It
 * obtains it from the shared HttpRequest instance.
 */
package com.dalsaria.standard.live.base.mvp;

import com.dalsaria.standard.live.network.basenet.HttpRequest;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 基Model层，该层封装获取数据的方法，都应该继承该接口
 */
public abstract class BaseModel<T> implements IBaseModel {

    private T httpService;

    protected T getHttpService() {
        if (httpService == null) {
            // Reads the type argument of the direct superclass. For example, class FooModel
            // extends BaseModel<FooApi> yields FooApi.class. A subclass that does not extend
            // BaseModel directly with a concrete class argument makes these casts throw.
            ParameterizedType genericSuperclass = (ParameterizedType) getClass().getGenericSuperclass();
            Type type = genericSuperclass.getActualTypeArguments()[0];
            Class<T> serviceClass = (Class<T>) type;
            httpService = HttpRequest.getInstance().getApiService(serviceClass);
        }
        return httpService;
    }

}
