/*
 * A TextView that picks the primary or secondary app font from a flag and sets the case to match:
 * upper case with the secondary font, lower case with the primary. init reads the flag from the
 * MyTextView styleable attributes. setText re-applies font and case on every non-null call, which
 * is how the table and dialog rows built in code get the app font. setSecondFont changes only the
 * flag, so it takes effect on the next setText.
 */
package com.evterio.helpers.viewcomponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evterio.R;
import com.evterio.managers.FontTypeManager;

import java.util.Locale;

public class MyTextView extends TextView {
	int textStyle;
	private boolean isSecondFont;
	private AttributeSet attrs;

	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStyle(getTypeface());
		init(attrs);
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStyle(getTypeface());
		init(attrs);
	}

	public MyTextView(Context context) {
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
					// XML text was cased during the super constructor while the flag was still
					// false, so it is set again now to become upper case.
					setText(getText());
				}
				typedArray.recycle();
			}
			setTypeface(tf);
		}
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// Null text is ignored and the current text is kept.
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
