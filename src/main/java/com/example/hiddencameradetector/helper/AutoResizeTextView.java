/*
 * A TextView inflated from layout XML that scales its text uniformly to fit its bounds, with the
 * platform's default size limits.
 */
package com.example.hiddencameradetector.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AutoResizeTextView extends TextView {
	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAutoSizeTextTypeWithDefaults(AUTO_SIZE_TEXT_TYPE_UNIFORM);
	}
}
