/*
 * Turns the hint of a wrapped EditText into a label view, which is added as this vertical layout's
 * first child at construction. Children added from XML or from code pass through addView, which
 * spots an EditText and attaches focus and text listeners to it. Typing clears any error that
 * validateField has set.
 */
package be.zentevan.vtm.hetnieuws.core.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import be.zentevan.vtm.hetnieuws.R;

/**
 * Wraps one EditText and shows its hint as a label above it; the label is selected (for a
 * colour state list) while the field has focus. A required field is valid only when not empty.
 */
public class FloatLabelLayout extends LinearLayout {

    private final TextView mLabel;
    private EditText mEditText;
    private boolean mRequired;

    public FloatLabelLayout(Context context) {
        this(context, null);
    }

    public FloatLabelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatLabelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        mLabel = new TextView(context);
        // super.addView bypasses this class's override, so the label is never checked as an
        // EditText; -1 appends it, and because it is added first it stays on top.
        super.addView(mLabel, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Each EditText that is added rebinds the label and listeners to itself, so with several
        // EditTexts the last one added wins.
        if (child instanceof EditText) {
            setEditText((EditText) child);
        }
        super.addView(child, index, params);
    }

    private void setEditText(EditText editText) {
        mEditText = editText;
        // The hint is copied once, when the field is added; a hint set later doesn't change the
        // label.
        mLabel.setText(editText.getHint());
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mLabel.setSelected(hasFocus);
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit removes the error set by validateField, so the error shows only until
                // the user types.
                mEditText.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public TextView getLabelHint() {
        return mLabel;
    }

    public EditText getEditText() {
        return mEditText;
    }

    public void setRequired(boolean required) {
        mRequired = required;
    }

    /**
     * A required field that is empty gets an error and is invalid; anything else is valid.
     */
    public boolean validateField() {
        // Whitespace-only text counts as empty, for example three spaces trim to an empty string;
        // with no EditText added, the field is always valid.
        if (mRequired && mEditText != null && TextUtils.isEmpty(mEditText.getText().toString().trim())) {
            mEditText.setError(getContext().getString(R.string.form_4040_empty_field));
            return false;
        }
        return true;
    }
}
