/*
 * An AutoCompleteTextView that uses the app's primary font, or the secondary font when the first
 * MyTextView styleable attribute is true in XML. It upper-cases every non-null text in the default
 * locale. Each constructor records the inherited typeface style, then runs init to choose and set
 * the font; init is skipped inside the layout editor.
 */
package com.evterio.helpers.viewcomponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.evterio.R;
import com.evterio.managers.FontTypeManager;

import java.util.Locale;

public class MyAutoCompleteEditText extends AutoCompleteTextView {

	int textStyle;
	boolean isSecondFont;

	public MyAutoCompleteEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStyle(getTypeface());
		init(attrs);
	}

	public MyAutoCompleteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStyle(getTypeface());
		init(attrs);
	}

	public MyAutoCompleteEditText(Context context) {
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

				// Index 0 is the first attribute of the MyTextView styleable, and the default
				// false keeps the primary font.
				isSecondFont = typedArray.getBoolean(0, false);

				if (isSecondFont) {
					tf = new FontTypeManager(getContext()).getSecondaryFont();
				}
				typedArray.recycle();
			}
			setTypeface(tf);
		}
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// Case here does not depend on isSecondFont: text is upper-cased either way, and
		// setSecondFont only changes the flag.
		super.setText(text.toString().toUpperCase(Locale.getDefault()), type);

	}

	public void setSecondFont(boolean isSecondFont) {
		this.isSecondFont = isSecondFont;
	}
}
