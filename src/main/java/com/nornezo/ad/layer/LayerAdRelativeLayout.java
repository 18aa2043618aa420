/*
 * A RelativeLayout that behaves like its parent, except that it logs under the LayerAdObserver tag
 * when it is attached to or detached from a window.
 */
package com.nornezo.ad.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.nornezo.ad.vast.util.LogUtil;

public class LayerAdRelativeLayout extends RelativeLayout {

	/**
	 * The three constructors match RelativeLayout's, so the view can be built both in code and
	 * from XML.
	 */
	public LayerAdRelativeLayout(Context context) {
		super(context);
	}

	public LayerAdRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LayerAdRelativeLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		LogUtil.d("LayerAdObserver","onDetachedFromWindow");
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		LogUtil.d("LayerAdObserver","onAttachedToWindow");
	}

}
