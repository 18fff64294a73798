package com.evterio.helpers.viewcomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.evterio.R;
import com.evterio.managers.FontTypeManager;

/**
 * Single-line picker that scrolls its text items sideways, like a wheel lying on its side. Three
 * items fit in the width and the selected one sits in the middle. A drag or fling snaps to the
 * nearest item and reports it to OnItemSelected; a tap on an item scrolls to it and reports it to
 * OnItemClicked. setSelectedItem moves without a callback.
 */
public class HorizontalPicker extends View {

	public interface OnItemClicked {
		void onItemClicked(int index);
	}

	public interface OnItemSelected {
		void onItemSelected(int index);
	}

	private static final int VISIBLE_ITEMS = 3;
	private static final int SNAP_DURATION = 250;

	private CharSequence[] values = new CharSequence[0];
	private int selectedItem;
	private TextPaint textPaint;
	private Scroller scroller;
	private GestureDetector gestureDetector;
	/**
	 * Set while a fling or snap started by the user is running, so its end reports the selection.
	 */
	private boolean isSelectionPending;
	private OnItemClicked onItemClicked;
	private OnItemSelected onItemSelected;

	public HorizontalPicker(Context context) {
		super(context);
		init(context);
	}

	public HorizontalPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
		// In the layout editor preview, font loading is skipped and the default typeface stays.
		if (!isInEditMode()) {
			textPaint.setTypeface(new FontTypeManager(context).getPrimaryFont());
		}
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new PickerGestureListener());
	}

	public void setOnItemClickedListener(OnItemClicked onItemClicked) {
		this.onItemClicked = onItemClicked;
	}

	public void setOnItemSelectedListener(OnItemSelected onItemSelected) {
		this.onItemSelected = onItemSelected;
	}

	public void setValues(CharSequence[] values) {
		this.values = values;
		invalidate();
	}

	/**
	 * Before the first layout the index is kept and applied in onSizeChanged.
	 */
	public void setSelectedItem(int index) {
		selectedItem = index;
		scroller.forceFinished(true);
		isSelectionPending = false;
		scrollTo(index * getItemWidth(), 0);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
		int height = fontMetrics.bottom - fontMetrics.top + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		scrollTo(selectedItem * getItemWidth(), 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int itemWidth = getItemWidth();
		int nearestItem = getNearestItem();
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f
				- (textPaint.descent() + textPaint.ascent()) / 2;

		// The canvas is already shifted by the scroll offset, so item i is drawn at its place on
		// the strip: item 0 in the middle of the unscrolled view.
		for (int i = 0; i < values.length; i++) {
			textPaint.setColor(getResources().getColor(i == nearestItem ? R.color.blue_new : R.color.gray_text));
			CharSequence text = TextUtils.ellipsize(values[i], textPaint, itemWidth, TextUtils.TruncateAt.END);
			canvas.drawText(text, 0, text.length(), getWidth() / 2f + i * itemWidth, y, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (values.length == 0) {
			return false;
		}
		gestureDetector.onTouchEvent(event);

		int action = event.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			// A drag ended between items, or on another item: snap and report.
			int nearestItem = getNearestItem();
			if (nearestItem != selectedItem || getScrollX() != nearestItem * getItemWidth()) {
				isSelectionPending = true;
				scrollToItem(nearestItem);
			}
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		} else if (isSelectionPending) {
			isSelectionPending = false;
			selectedItem = getNearestItem();
			if (onItemSelected != null) {
				onItemSelected.onItemSelected(selectedItem);
			}
		}
	}

	private void scrollToItem(int index) {
		scroller.startScroll(getScrollX(), 0, index * getItemWidth() - getScrollX(), 0, SNAP_DURATION);
		invalidate();
	}

	private int getItemWidth() {
		return getWidth() / VISIBLE_ITEMS;
	}

	private int getMaxScrollX() {
		return Math.max(0, (values.length - 1) * getItemWidth());
	}

	private int getNearestItem() {
		int itemWidth = getItemWidth();
		if (itemWidth == 0) {
			return selectedItem;
		}
		int index = Math.round(getScrollX() / (float) itemWidth);
		return Math.max(0, Math.min(index, values.length - 1));
	}

	private class PickerGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// A touch stops a running fling where it is.
			scroller.forceFinished(true);
			isSelectionPending = false;
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			int x = getScrollX() + (int) distanceX;
			scrollTo(Math.max(0, Math.min(x, getMaxScrollX())), 0);
			invalidate();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			scroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, getMaxScrollX(), 0, 0);
			// The fling ends on an item instead of between two.
			int itemWidth = getItemWidth();
			scroller.setFinalX(Math.round(scroller.getFinalX() / (float) itemWidth) * itemWidth);
			isSelectionPending = true;
			invalidate();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			int itemWidth = getItemWidth();
			int index = Math.round((e.getX() + getScrollX() - getWidth() / 2f) / itemWidth);
			if (index >= 0 && index < values.length) {
				selectedItem = index;
				scrollToItem(index);
				if (onItemClicked != null) {
					onItemClicked.onItemClicked(index);
				}
			}
			return true;
		}
	}
}
