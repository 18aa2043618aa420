/*
 * Sends one player report as a GET to the fixed log URL, using the map from parameter.toMap().
 */
package com.obsavio.live.mvp.model;

import com.obsavio.live.mvp.model.parameter.PlayerReportedParameter;
import com.obsavio.live.retrofit.RetrofitManager;

import io.reactivex.Observable;

import retrofit2.Response;

/** Player report (GET on the log host). */
public class PlayerReportedModel {
    public static final String URL = "http://log.hunan.example/playerReported";

    /**
     * No result handling or scheduler is applied here, so the caller gets the raw Response with no
     * body and chooses the threads.
     */
    public Observable<Response<Void>> playerReported(PlayerReportedParameter parameter) {
        return RetrofitManager.getInstance().getRequest().playerReported(URL, parameter.toMap());
    }
}
