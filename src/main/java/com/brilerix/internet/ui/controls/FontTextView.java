/*
 * Sets the Open Sans regular font resource on construction, so every view of this type, from code
 * or from a layout, takes it.
 */
package com.brilerix.internet.ui.controls;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.brilerix.kossayinfo.R;

/**
 * TextView drawn in the app's font, Open Sans regular.
 */
public class FontTextView extends AppCompatTextView {

    public FontTextView(Context context) {
        // Delegates with no attributes, so the font is set only in the two-argument constructor.
        this(context, null);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(ResourcesCompat.getFont(context, R.font.opensans_regular));
    }
}
