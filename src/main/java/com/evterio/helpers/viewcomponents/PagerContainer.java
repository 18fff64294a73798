package com.evterio.helpers.viewcomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame around a ViewPager that does not clip its children, so the neighbouring pages stay
 * visible beside the current one.
 */
public class PagerContainer extends FrameLayout {

	public PagerContainer(Context context) {
		super(context);
		setClipChildren(false);
	}

	public PagerContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClipChildren(false);
	}
}
