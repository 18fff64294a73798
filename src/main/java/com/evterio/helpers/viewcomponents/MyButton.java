/*
 * A Button that picks the primary or secondary app font from a flag and sets the case to match:
 * upper case with the secondary font, lower case with the primary. init reads the flag from the
 * MyTextView styleable attributes. setText re-applies the font on every call. setSecondFont
 * changes only the flag, so it takes effect on the next setText.
 */
package com.evterio.helpers.viewcomponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.evterio.R;
import com.evterio.managers.FontTypeManager;

import java.util.Locale;

public class MyButton extends Button {

	int textStyle;
	boolean isSecondFont;

	public MyButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStyle(getTypeface());
		init(attrs);
	}

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStyle(getTypeface());
		init(attrs);
	}

	public MyButton(Context context) {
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

			Typeface tf = new FontTypeManager(getContext()).getPrimaryFont();
			if (attrs != null) {
				TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MyTextView);

				isSecondFont = typedArray.getBoolean(0, false);

				if (isSecondFont) {
					tf = new FontTypeManager(getContext()).getSecondaryFont();
				}
				typedArray.recycle();

				if (isSecondFont) {
					// Text from XML was set during the super constructor while isSecondFont was
					// still false, so it was lower-cased; setting it again now makes it upper
					// case.
					setText(getText());
				}
			}
			setTypeface(tf);
		}
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// Null text is ignored and the current text stays as it is.
		if (text != null) {
			Typeface tf = new FontTypeManager(getContext()).getPrimaryFont();
			if (isSecondFont) {
				tf = new FontTypeManager(getContext()).getSecondaryFont();
			}

			setTypeface(tf);

			if (isSecondFont) {
				super.setText(text.toString().toUpperCase(Locale.getDefault()), type);
			} else {
				super.setText(text.toString().toLowerCase(Locale.getDefault()), type);
			}
		}
	}

	public void setSecondFont(boolean isSecondFont) {
		this.isSecondFont = isSecondFont;
	}
}
