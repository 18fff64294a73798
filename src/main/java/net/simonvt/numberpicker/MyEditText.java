/*
 * An EditText that, when not in the layout editor, swaps its typeface for a font loaded from app
 * assets while keeping the bold or italic style of the typeface it started with.
 */
package net.simonvt.numberpicker;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

public class MyEditText extends EditText {
	/**
	 * Stays 0 (normal style) when the initial typeface is null.
	 */
	int textStyle;

	public MyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Must run before init(), which reapplies the captured style to the new font.
		setStyle(getTypeface());
		init();
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStyle(getTypeface());
		init();
	}

	public MyEditText(Context context) {
		super(context);
		setStyle(getTypeface());
		init();
	}

	private void setStyle(Typeface type) {
		if (type != null) {
			textStyle = type.getStyle();
		}
	}

	public Typeface getPrimaryFont() {
		Typeface tf = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/VistaSansSCReg-slo.ttf");
		return tf;
	}

	public Typeface getUnitFont() {
		Typeface tf = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/VistaSanReg.ttf");
		return tf;
	}

	private void init() {
		if (!isInEditMode()) {
			setTypeface(getUnitFont(), textStyle);
		}
	}

	// Every text update also resets size and color, and drops any spans.
	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		// A bare number here is read as scaled pixels (sp).
		setTextSize(18);
		setTextColor(getResources().getColor(R.color.black));
		super.setText(text == null ? null : text.toString(), type);
	}

}
