/*
 * A plain TextView subclass that is inflated only from XML, since its one constructor needs the
 * attribute set.
 */
package com.cytevik.customer.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text button whose icon comes from the layout (android:drawableStart / drawableTop).
 */
public class CustomImageButton extends AppCompatTextView {

    public CustomImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Same as setText with a String.
     */
    public void setTextCustom(String text) {
        setText(text);
    }
}
