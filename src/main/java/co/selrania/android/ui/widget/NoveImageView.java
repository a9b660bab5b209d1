/*
 * Adds nothing to AppCompatImageView: the three constructors forward their arguments to the
 * superclass, covering creation in code, XML inflation and inflation with a default style
 * attribute.
 */
package co.selrania.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.support.v7.widget.AppCompatImageView;

/**
 * Image view of the maker's widget set; open for subclasses.
 */
public class NoveImageView extends AppCompatImageView {

    public NoveImageView(Context context) {
        super(context);
    }

    public NoveImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoveImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
