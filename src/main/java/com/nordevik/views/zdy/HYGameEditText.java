/*
 * Plain EditText subclass used by the SDK screens. Its only constructor is the one used when
 * inflating from XML.
 */
package com.nordevik.views.zdy;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The SDK screens' text field.
 */
public class HYGameEditText extends EditText {

    public HYGameEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
