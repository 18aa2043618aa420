/*
 * Receives a channel's schedule grouped into per-day OneDayProgramItem entries, or a failure
 * message.
 */
package com.ixrevan.living.sdk.api.interfaces;

import com.ixrevan.living.sdk.api.model.OneDayProgramItem;

import java.util.List;

/**
 * 获取频道所有节目单列表
 */
public interface ProgramListener {

    void onGetSuccess(List<OneDayProgramItem> list);

    void onGetFailed(String msg);
}
