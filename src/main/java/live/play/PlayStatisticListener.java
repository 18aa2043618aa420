/*
 * Turns player lifecycle callbacks into calls on a PlayStatistic. A config flag decides whether
 * that is the live subclass or the base class. updateStatistic loads the details of one play
 * (content, price, asset type, time arguments) into the statistic. The MediaPlayer callbacks then
 * forward buffering, seek, progress, start, pause and stop events. Status changes, Wasu limit or
 * error callbacks and ad callbacks are ignored.
 */
package live.play;

import android.media.MediaPlayer;

import com.alibaba.fastjson.JSONObject;
import com.nornezo.iptv.Common.Contants;
import com.nornezo.iptv.Common.FunctionConfig;
import com.nornezo.iptv.bean.PriceInfoBean;
import com.nornezo.iptv.player.Iinterface.IPlayListener;
import com.nornezo.log_service.model.PlayInfo;
import com.nornezo.log_service.statistic.LivePlayStatistic;
import com.nornezo.log_service.statistic.PlayStatistic;

import live.util.Statistics;

public class PlayStatisticListener implements IPlayListener {

    public PlayStatistic mStatistic;

    public PlayStatisticListener(){
        if(FunctionConfig.IS_LIVE_PLAY_STATISTIC){
            mStatistic = new LivePlayStatistic(null, null, null);
        } else {
            mStatistic = new PlayStatistic(null, null, null);
        }
    }

    public void updateStatistic(String channelId, String channelName, String programId, String startTime, String endTime, String offset, PriceInfoBean priceInfo, int liveModel) {
        // Real play time is cleared first, so the new play details do not inherit time counted for
        // the previous play.
        mStatistic.clearRealPlayTime();
        // The JSON starts from the shared base parameters. Keys for vip and time are added to it
        // below.
        JSONObject postParam = Statistics.getInstance().baseParams();

        String assType = "";
        String price = "";
        String markPrice = "";

        // With no price info, price and mark price stay empty strings and no vip key is added.
        if (priceInfo != null) {
            price = priceInfo.getPrice();
            markPrice = priceInfo.getMarkprice();

            postParam.put("vip", priceInfo.getVip());
        }

        // The asset type comes from the mode. Live gives "2" with no time keys. Either seek mode
        // gives "6" with start_utc_time and offset. Back gives "5" with start_utc_time and
        // end_utc_time. Any other mode leaves the type empty and adds no time keys.
        if (liveModel == Contants.LIVEMODEL_LIVE) {
            assType = "2";
        } else if (liveModel == Contants.LIVEMODEL_SEEK_START || liveModel == Contants.LIVEMODEL_SEEK_OFFSET) {
            postParam.put("start_utc_time", startTime);
            postParam.put("offset", offset);
            assType = "6";
        } else if (liveModel == Contants.LIVEMODEL_BACK) {
            postParam.put("start_utc_time", startTime);
            postParam.put("end_utc_time", endTime);
            assType = "5";
        }

        PlayInfo playInfo = new PlayInfo();
        // The program id goes into the item name field. Episode, content type and item id are sent
        // blank.
        playInfo.setEpisode_num("").setPrice(price).setMark_price(markPrice)
                .setAsset_type(assType).setContent_type("")
                .setContent_id(channelId).setContent_name(channelName)
                .setM_item_id("").setM_item_name(programId);
        mStatistic.updatePlayInfo(playInfo);

        // Begin and end get the same serialized parameters, taken at this moment.
        mStatistic.updatePlayBeginArgs(postParam.toJSONString());
        mStatistic.updatePlayEndArgs(postParam.toJSONString());
    }

    @Override
    public void onPreparing(MediaPlayer mp) {
        mStatistic.onPreparing();
    }

    @Override
    public void onStatusChanged(MediaPlayer mp, int status) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mStatistic.onCompletion();
    }

    @Override
    public void onPrepareComplete(MediaPlayer mp) {
        mStatistic.onPrepareComplete();
    }

    @Override
    public void onInfo(MediaPlayer mp, int what, int extra) {
        // Only buffering start and buffering end are used. Other info codes are ignored.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            mStatistic.onBuffering();
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            mStatistic.onBufferEnd();
        }
    }

    @Override
    public void onError(MediaPlayer mp, int what, int extra) {
        // The extra code is passed on as a string, with what as the numeric error.
        mStatistic.onError(what, "" + extra);
    }

    @Override
    public void onSeeking(MediaPlayer mp) {
        mStatistic.onSeeking();
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        mStatistic.onSeekComplete();
    }

    @Override
    public void onProgress(int position, int duration, int percent) {
        mStatistic.onProgress(position, duration, percent);
    }

    @Override
    public void onStart(MediaPlayer mp) {
        mStatistic.onStart();
    }

    @Override
    public void onPause(MediaPlayer mp) {
        mStatistic.onPause();
    }

    @Override
    public void onResume(MediaPlayer mp) {
        mStatistic.onResume();
    }

    @Override
    public void onStop(MediaPlayer mp) {
        mStatistic.onStop();
    }

    @Override
    public void onWasuPlayLimit(int previewedTime, String url) {

    }

    @Override
    public void onWasuError(int errCode, String errMsg) {

    }

    @Override
    public void onAdStatusChanged(int status, int type) {

    }

    @Override
    public void onSwitchPlay() {
        // Switching to another play is recorded as a stop of the current one.
        mStatistic.onStop();
    }
}
