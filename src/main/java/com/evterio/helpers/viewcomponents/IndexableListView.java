package com.evterio.helpers.viewcomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.evterio.R;

/**
 * List view with a letter index along its right edge. The bar is shown when fast scrolling is
 * enabled and the adapter is a SectionIndexer; touching a letter jumps to the adapter's position
 * for that section. It replaces the platform's fast scroller.
 */
public class IndexableListView extends ListView {

	private boolean isIndexBarEnabled;
	private Paint indexPaint;
	private float indexBarWidth;
	/**
	 * Section under the finger, or -1 while the bar is not touched.
	 */
	private int currentSection = -1;

	public IndexableListView(Context context) {
		super(context);
		init();
	}

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		indexPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		indexPaint.setTextAlign(Paint.Align.CENTER);
		indexPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
		indexBarWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
	}

	@Override
	public void setFastScrollEnabled(boolean enabled) {
		// The platform scroller is left off; the index bar drawn here takes its place.
		isIndexBarEnabled = enabled;
		invalidate();
	}

	/**
	 * Null when the bar is off or the adapter has no sections.
	 */
	private Object[] getSections() {
		ListAdapter adapter = getAdapter();
		if (!isIndexBarEnabled || !(adapter instanceof SectionIndexer)) {
			return null;
		}
		Object[] sections = ((SectionIndexer) adapter).getSections();
		return sections.length > 0 ? sections : null;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		Object[] sections = getSections();
		if (sections == null) {
			return;
		}

		float sectionHeight = getSectionHeight(sections.length);
		float x = getWidth() - indexBarWidth / 2;
		// Offset from the middle of a section to the text baseline.
		float baselineOffset = -(indexPaint.descent() + indexPaint.ascent()) / 2;
		for (int i = 0; i < sections.length; i++) {
			indexPaint.setColor(getResources().getColor(i == currentSection ? R.color.blue_new : R.color.gray_text));
			float y = getPaddingTop() + sectionHeight * i + sectionHeight / 2 + baselineOffset;
			canvas.drawText(String.valueOf(sections[i]), x, y, indexPaint);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A touch that starts on the bar goes to onTouchEvent instead of the rows.
		if (isOnIndexBar(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (currentSection == -1 && !isOnIndexBar(ev)) {
			return super.onTouchEvent(ev);
		}

		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				Object[] sections = getSections();
				if (sections != null) {
					int section = (int) ((ev.getY() - getPaddingTop()) / getSectionHeight(sections.length));
					currentSection = Math.max(0, Math.min(section, sections.length - 1));
					setSelection(((SectionIndexer) getAdapter()).getPositionForSection(currentSection));
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				currentSection = -1;
				break;
		}
		invalidate();
		return true;
	}

	private boolean isOnIndexBar(MotionEvent ev) {
		return ev.getActionMasked() == MotionEvent.ACTION_DOWN && getSections() != null
				&& ev.getX() >= getWidth() - indexBarWidth;
	}

	private float getSectionHeight(int sectionCount) {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) sectionCount;
	}
}
