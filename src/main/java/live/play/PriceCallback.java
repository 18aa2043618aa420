/*
 * Receives the result of a price query and hands it to the PlayController reached through the
 * owning PriceQueryCallback. An error becomes notifyFailed. A result stores the play permission,
 * the price info and the DataBean given at construction, then wakes the controller's handler.
 */
package live.play;

import com.nornezo.iptv.bean.PriceInfoBean;
import com.nornezo.iptv.interf.PInterface;
import com.nornezo.iptv.upm.bean.QueryPriceResult;

/**
 * 价格查询 结果监听
 */
public class PriceCallback implements PInterface {


    public final PriceQueryCallback owner;
    public final QueryPriceResult.DataBean dataBean;

    public PriceCallback(PriceQueryCallback priceQueryCallback, QueryPriceResult.DataBean dataBean) {
        owner = priceQueryCallback;
        this.dataBean = dataBean;
    }

    @Override
    public void onError(String errno, String messageSwitch, String errorMessage) {
        owner.controller.notifyFailed(errno,messageSwitch, errorMessage+"isPreView="+owner.controller.allowPlay);
    }

    @Override
    public void onPlay(boolean free, PriceInfoBean price) {
        // The fields are written before the message is sent, so the handler reads the new values.
        PlayController.setAllowPlay(owner.controller, free);
        owner.controller.priceInfo = price;
        owner.controller.priceData = dataBean;
        owner.controller.handler.sendEmptyMessage(0);
    }
}
