package com.evterio.helpers.viewcomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view whose width always equals its height. setCustomHeight scales that side, e.g. 0.8
 * draws the icon at 80 % of the height it gets.
 */
public class SquareImageView extends ImageView {

	private double customHeight = 1.0;

	public SquareImageView(Context context) {
		super(context);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setCustomHeight(double customHeight) {
		this.customHeight = customHeight;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int side = (int) (getMeasuredHeight() * customHeight);
		setMeasuredDimension(side, side);
	}
}
