/*
 * Binds date beans (name, day text, and begin/end times in seconds) to focusable rows for choosing
 * a playback date. The constructor fetches the activity-scoped FullPlayViewModel, so it shares
 * state with any other component that asks the same activity for that class. When a row gains
 * focus, its holder stores the row position in selectIndex. It also hands the view model's
 * currently selected channel and the row's date to the registered listener. getPlayIndex maps a
 * millisecond timestamp to the row whose time range contains it.
 */
package com.dalsaria.standard.live.adapter.live;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalsaria.palaemon.view.DBTextView;
import com.dalsaria.palaemon.view.DBView;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.activity.fullplay.FullPlayViewModel;
import com.dalsaria.standard.live.base.adapter.CommonSeizeAdapter;
import com.dalsaria.standard.live.db.table.ChannelDetailBean;
import com.dalsaria.standard.live.http.response.CommonConfigBean;
import com.dalsaria.standard.live.util.CalendarUtil;
import com.dalsaria.standard.live.util.CollectionUtil;
import com.dalsaria.standard.live.util.FocusUtil;
import com.dalsaria.standard.live.util.TimeUtil;
import com.dalsaria.standard.live.view.XTextView;
import com.wangjie.seizerecyclerview.BaseViewHolder;
import com.wangjie.seizerecyclerview.SeizePosition;

public class ChannelProgramBackDateAdapter extends CommonSeizeAdapter<CommonConfigBean.DateBean> {

    /**
     * Shared with the channel list; its second-select value supplies the channel reported to the
     * date listener.
     */
    private final FullPlayViewModel playViewModel;
    /**
     * Only used to pass the list to FocusUtil so the selected child can be marked after each focus
     * change.
     */
    private final RecyclerView recyclerView;
    private OnChannelProgramDateFocusListener dateFocusListener;
    /**
     * Starts at 0 and is written only by a row's focus listener, so it holds the last row that
     * gained focus.
     */
    private int selectIndex;

    public ChannelProgramBackDateAdapter(Context context, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The cast throws ClassCastException unless the context is a FragmentActivity.
        playViewModel = ViewModelProviders.of((FragmentActivity) context).get(FullPlayViewModel.class);
    }

    @Override
    public BaseViewHolder onCreateTypeViewHolder(ViewGroup parent, int viewType) {
        return new ProgramDateViewHolder(parent);
    }

    public void setDateFocusListener(OnChannelProgramDateFocusListener dateFocusListener) {
        this.dateFocusListener = dateFocusListener;
    }

    /**
     * Divides the timestamp by 1000 and returns the first date whose inclusive [btime, etime]
     * range contains it. If none matches, it returns the last index, and it returns -1 only for an
     * empty list. Example: with btime 1000 and etime 1999, a time of 1999999 ms becomes 1999 after
     * the division drops the milliseconds, so it still matches.
     */
    public int getPlayIndex(long time) {
        int playIndex = -1;
        if (!CollectionUtil.isEmpty(getList())) {
            for (int i = 0; i < getList().size(); i++) {
                CommonConfigBean.DateBean dateBean = getList().get(i);
                long currentTimeUinxTime = time / 1000;
                if (currentTimeUinxTime >= dateBean.getBtime() && currentTimeUinxTime <= dateBean.getEtime()) {
                    playIndex = i;
                    break;
                }
            }

            if (playIndex == -1) {
                playIndex = getList().size() - 1;
            }
        }

        return playIndex;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    class ProgramDateViewHolder extends BaseViewHolder {

        private final XTextView tvDateNum;
        private final DBTextView tvDateWeek;
        private final LinearLayout llWeekRoot;
        private final DBView viewLineToday;
        private final DBTextView tvToday;

        public ProgramDateViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_program_back_date_item_db_layout, parent, false));

            tvDateNum = (XTextView) itemView.findViewById(R.id.channel_program_back_date_item_tv_date_num);
            tvDateWeek = (DBTextView) itemView.findViewById(R.id.channel_program_back_date_item_tv_date_week);
            llWeekRoot = (LinearLayout) itemView.findViewById(R.id.channel_program_back_date_item_ll_week);
            viewLineToday = (DBView) itemView.findViewById(R.id.channel_program_back_date_item_view_today);
            tvToday = (DBTextView) itemView.findViewById(R.id.channel_program_back_date_item_tv_today);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder viewHolder, SeizePosition seizePosition) {
            // The position within this adapter's own data, used for the tag, the item lookup and
            // selectIndex.
            int location = seizePosition.getSubSourcePosition();
            CommonConfigBean.DateBean dateBean = getItem(location);
            itemView.setTag(location);

            // A date named with this literal shows the today label and underline and hides the
            // week block. Any other date shows the week block instead. Name and day are only
            // written when non-empty.
            if ("今天".equals(dateBean.getName())) {
                tvToday.setVisibility(View.VISIBLE);
                viewLineToday.setVisibility(View.VISIBLE);
                tvToday.setText(R.string.channel_list_program_today);
                llWeekRoot.setVisibility(View.GONE);
            } else {
                if (!TextUtils.isEmpty(dateBean.getName())) {
                    tvDateWeek.setText(dateBean.getName());
                }

                if (!TextUtils.isEmpty(dateBean.getDay())) {
                    tvDateNum.setNumRegular();
                    tvDateNum.setText(dateBean.getDay());
                }

                llWeekRoot.setVisibility(View.VISIBLE);
                tvToday.setVisibility(View.GONE);
                viewLineToday.setVisibility(View.GONE);
            }

            // The today underline hides while the row is focused and comes back on blur, but only
            // for a date whose begin time (seconds times 1000) falls on the current day.
            itemView.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    if (CalendarUtil.isSameDay(dateBean.getBtime() * 1000L, TimeUtil.getCurrentTimeMill())) {
                        viewLineToday.setVisibility(View.GONE);
                    }

                    if (dateFocusListener != null) {
                        // The value comes from the view model at focus time, so it is null if no
                        // channel has been selected yet.
                        ChannelDetailBean detailBean = playViewModel.getChannelSecondSelect().getValue();
                        dateFocusListener.onProgramDateOnFocus(detailBean, dateBean);
                    }

                    // Set after the listener call, so the listener cannot read the new index
                    // through getSelectIndex during the callback.
                    selectIndex = location;

                } else {
                    if (CalendarUtil.isSameDay(dateBean.getBtime() * 1000L, TimeUtil.getCurrentTimeMill())) {
                        viewLineToday.setVisibility(View.VISIBLE);
                    }
                }
                tvDateNum.setNumTypefaceByFocus(hasFocus);
                // Runs on both gain and loss of focus. On loss, selectIndex still holds the last
                // focused row.
                FocusUtil.setSelectRecyclerChildView(recyclerView, selectIndex);
            });
        }
    }

    public interface OnChannelProgramDateFocusListener {

        void onProgramDateOnFocus(ChannelDetailBean detailBean, CommonConfigBean.DateBean dateBean);
    }
}
