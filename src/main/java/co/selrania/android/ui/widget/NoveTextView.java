/*
 * Same forwarding for AppCompatTextView: each of the three constructors calls the matching
 * superclass constructor, so code, layout XML and themed default styles all create it.
 */
package co.selrania.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.support.v7.widget.AppCompatTextView;

/**
 * Text view of the maker's widget set; open for subclasses.
 */
public class NoveTextView extends AppCompatTextView {

    public NoveTextView(Context context) {
        super(context);
    }

    public NoveTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoveTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
