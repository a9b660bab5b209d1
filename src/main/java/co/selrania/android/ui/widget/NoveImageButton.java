/*
 * Adds no behaviour to AppCompatImageButton: each constructor hands its arguments to the matching
 * superclass one, so it can be built in code or inflated from XML.
 */
package co.selrania.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.support.v7.widget.AppCompatImageButton;

/**
 * Image button of the maker's widget set.
 */
public class NoveImageButton extends AppCompatImageButton {

    public NoveImageButton(Context context) {
        super(context);
    }

    public NoveImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoveImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
