/*
 * Hosts the definition menu: a list fed by the definition adapter, with radio icons marking the
 * entry that matches the current video definition. The list is filled from the stored config only
 * when more than one definition is configured, and otherwise stays empty. After construction the
 * icons are refreshed once, with focus requested on the current entry. Later refreshes come from
 * the adapter's focus and click callbacks and do not move focus. Back and left key presses go to
 * the key direction listener.
 */
package com.dalsaria.standard.live.view.player.definition;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dalsaria.palaemon.layout.DBRelativeLayout;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.http.response.CommonConfigBean;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.dalsaria.standard.live.util.ConfigUtil;
import com.dalsaria.standard.live.view.player.listener.KeyDirectionListener;
import com.wangjie.seizerecyclerview.BaseRecyclerAdapter;

import java.util.List;

public class DefinitionSettingView extends DBRelativeLayout {

    private RecyclerView rvPlayDefinition;
    private DefinitionAdapter definitionAdapter;

    /**
     * Only this constructor starts the view 100 px to the left and fully transparent. Views built
     * through the two-argument path, such as from XML, keep the default position and opacity.
     */
    public DefinitionSettingView(Context context) {
        this(context, null);
        setTranslationX(-100);
        setAlpha(0);
    }

    public DefinitionSettingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefinitionSettingView(Context context, final AttributeSet attrs,
                                 final int defStyle) {
        super(context, attrs, defStyle);
        initView();
        initData();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_menu_setting_definition_db_layout, this);
        rvPlayDefinition = findViewById(R.id.rv_player_definition);
    }

    private void initData() {
        definitionAdapter = new DefinitionAdapter(getContext());
        BaseRecyclerAdapter baseAdapter = new BaseRecyclerAdapter();
        baseAdapter.setSeizeAdapters(definitionAdapter);
        rvPlayDefinition.setAdapter(baseAdapter);
        //如果是多码率
        if (ConfigUtil.isMoreDefinition()) {
            List<CommonConfigBean.DefinitionBean> clarity = CommonSpUtil.getConfigBean().getClarity();
            definitionAdapter.setList(clarity);
            definitionAdapter.notifyDataSetChanged();
        }
        // The refresh loop walks only the children currently attached to the list, so it is posted
        // to the list's queue instead of running during construction.
        rvPlayDefinition.post(() -> setImageChooseState(true));
        definitionAdapter.setOnMenuListener(new DefinitionAdapter.OnMenuListener() {
            @Override
            public void onFocusChange(boolean hasFocus) {
                // Losing focus does nothing here; the row that gains focus triggers the refresh
                // that restyles all attached icons.
                if(hasFocus) {
                    setImageChooseState(false);
                }
            }

            @Override
            public void onClickItem() {
                setImageChooseState(false);
            }
        });
    }

    /**
     * 切换码率的选中状态
     *
     * @param requestFocus requestFocus
     */
    public void setImageChooseState(boolean requestFocus) {
        // Only rows currently attached to the list are visited, and rows without an adapter
        // position are skipped.
        if (rvPlayDefinition != null) {
            for (int i = 0; i < rvPlayDefinition.getChildCount(); i++) {
                View view = rvPlayDefinition.getChildAt(i);
                ImageView ivChooseDB = view.findViewById(R.id.view_setting_rate_iv_definition_choose);
                int position = rvPlayDefinition.getChildAdapterPosition(view);
                if (position == RecyclerView.NO_POSITION) {
                    continue;
                }
                CommonConfigBean.DefinitionBean item = definitionAdapter.getItem(position);
                //判断是否有当前的码率
                boolean isCurrentDefinition = false;
                // The current type is compared with each entry's id. With ids 1, 2 and 3 and type
                // 2, the second row gets radio_on_foc if it has focus or radio_on_nor if not, and
                // the others get radio_off. An empty type marks no row as current.
                String videoDefinition = ConfigUtil.getVideoDefinitionType();
                if (!TextUtils.isEmpty(videoDefinition)) {
                    if (videoDefinition.equals(item.getId())) {
                        isCurrentDefinition = true;
                    }
                }
                if (isCurrentDefinition) {
                    // requestFocus runs before the hasFocus check, so when it is true the current
                    // row shows the focused icon in the same pass.
                    if (requestFocus) {
                        view.requestFocus();
                    }
                    ivChooseDB.setImageResource(view.hasFocus() ? R.drawable.radio_on_foc : R.drawable.radio_on_nor);
                } else {
                    ivChooseDB.setImageResource(R.drawable.radio_off);
                }
            }
        }

    }


    private KeyDirectionListener keyDirectionListener;

    public void setKeyDirectionListener(KeyDirectionListener keyDirectionListener) {
        this.keyDirectionListener = keyDirectionListener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back and D-pad left on key-down are consumed and passed to the listener, so neither
        // reaches the list. Key-up events and other keys fall through to normal dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN && (
                event.getKeyCode() == KeyEvent.KEYCODE_BACK
                        || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
        )) {
            keyDirectionListener.keyBack(2, 2);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
