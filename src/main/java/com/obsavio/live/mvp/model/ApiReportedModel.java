/*
 * Sends one report with the parameter's map to a fixed log URL and returns the raw bodiless
 * Response without choosing schedulers.
 */
package com.obsavio.live.mvp.model;

import com.obsavio.live.mvp.model.parameter.ApiReportedParameter;
import com.obsavio.live.retrofit.RetrofitManager;

import io.reactivex.Observable;

import retrofit2.Response;

/** Request-result report (GET on the log host). */
public class ApiReportedModel {
    public static final String URL = "http://log.hunan.example/apiReported";

    public Observable<Response<Void>> apiReported(ApiReportedParameter parameter) {
        return RetrofitManager.getInstance().getRequest().apiReported(URL, parameter.toMap());
    }
}
