/*
 * An EditText that picks the primary or secondary app font from a flag and forces case to match:
 * upper case with the secondary font, lower case with the primary. init reads the flag from the
 * MyTextView styleable attributes. setTextHint applies the same rule to hints. Unlike setText, the
 * font is set only in init, so setSecondFont changes case on later setText or setTextHint calls
 * but not the typeface.
 */
package com.evterio.helpers.viewcomponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.evterio.R;
import com.evterio.managers.FontTypeManager;

import java.util.Locale;

public class MyEditText extends EditText {

	boolean isSecondFont;
	int textStyle;
	boolean hasHint;

	public MyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStyle(getTypeface());
		init(attrs);
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStyle(getTypeface());
		init(attrs);
	}

	public MyEditText(Context context) {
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
					// Text set from XML in the super constructor was lower-cased while the flag
					// was false, so it is set again now to become upper case.
					setText(getText());
				}
				typedArray.recycle();
			}
			setTypeface(tf);
		}
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		
		// Secondary font shows text in upper case, primary font in lower case.
		if (isSecondFont) {
			super.setText(text.toString().toUpperCase(Locale.getDefault()), type);
		} else {
			super.setText(text.toString().toLowerCase(Locale.getDefault()), type);
		}
	}

	public void setTextHint(String hintText) {
		// Hints set through plain setHint skip this case conversion; only this method matches the
		// hint's case to the font.
		if (isSecondFont) {
			setHint(hintText.toUpperCase(Locale.getDefault()));
		} else {
			setHint(hintText.toLowerCase(Locale.getDefault()));
		}
	}

	public void setSecondFont(boolean isSecondFont) {
		this.isSecondFont = isSecondFont;
	}
}
