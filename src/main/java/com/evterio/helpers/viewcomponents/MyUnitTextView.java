/*
 * A TextView that shows text in the unit font from FontTypeManager. The font is set once in init,
 * outside the layout editor, and text keeps its case. setText passes non-null text to TextView as
 * a String and drops null, so the view keeps its previous text.
 */
package com.evterio.helpers.viewcomponents;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evterio.managers.FontTypeManager;

public class MyUnitTextView extends TextView {
	int textStyle;

	public MyUnitTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStyle(getTypeface());
		init(attrs);
	}

	public MyUnitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStyle(getTypeface());
		init(attrs);
	}

	public MyUnitTextView(Context context) {
		super(context);
		setStyle(getTypeface());
		init(null);
	}

	private void setStyle(Typeface type) {
		if (type != null) {
			this.textStyle = type.getStyle();
		}
	}

	private void init(AttributeSet attrs) {
		if (!isInEditMode()) {

			Typeface tf = new FontTypeManager(getContext()).getUnitFont();
			setTypeface(tf);
		}
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (text != null) {

			super.setText(text.toString(), type);

		}
	}
}
