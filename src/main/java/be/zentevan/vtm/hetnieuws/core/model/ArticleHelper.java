/*
 * Builds a TextView's title text from an Article: an optional grey 20sp prefix, then at most one
 * status label drawn as an inline image, then the title in upper case. The label comes from the
 * article's properties, and the drawable is sized relative to the view's line height so it sits
 * within a line of text. All pieces are assembled in one SpannableStringBuilder and set on the
 * view in a single call.
 */
package be.zentevan.vtm.hetnieuws.core.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.widget.TextView;

import be.zentevan.vtm.hetnieuws.R;

import co.selrania.android.medi.tv.model.database.entity.Article;
import co.selrania.android.ui.text.SpannableStringBuilder;

public class ArticleHelper {

    // Prepend labels to title as if they were images. Yes, this is very hacky.
    public static void setSpannableTitle(@NonNull Article article, @NonNull TextView textView) {
        setSpannableTitle(article, textView, null);
    }

    /**
     * Properties are checked in a fixed priority, so an article carrying both "update" and
     * "breaking" shows only the update label; with no properties, or none of the three, no image
     * is added.
     */
    public static void setSpannableTitle(@NonNull Article article, @NonNull TextView textView, @Nullable String textBeforeLabel) {

        Context context = textView.getContext();

        String label = null;
        if (article.properties != null) {
            if (article.properties.findWithName("update") != null) {
                label = "update";
            } else if (article.properties.findWithName("breaking") != null) {
                label = "breaking";
            } else if (article.properties.findWithName("live") != null) {
                label = "live";
            }
        }

        // Each multiplier is the label's width-to-height ratio against a height of 36, so the
        // image keeps its shape at any size; a multiplier of 1 is never used because the drawable
        // stays null when there is no label.
        float widthMultiplier = 1;
        Drawable drawable = null;
        if (label != null) {
            if (label.equalsIgnoreCase("breaking")) {
                drawable = context.getResources().getDrawable(R.drawable.bg_lable_breaking);
                widthMultiplier = 160f / 36f;
            } else if (label.equalsIgnoreCase("update")) {
                drawable = context.getResources().getDrawable(R.drawable.bg_lable_update);
                widthMultiplier = 128f / 36f;
            } else if (label.equalsIgnoreCase("live")) {
                drawable = context.getResources().getDrawable(R.drawable.bg_lable_live);
                widthMultiplier = 76f / 36f;
            }
        }

        // The label is 70% of the line height. For a 40px line: height 28, and for "breaking" the
        // width is 28 × 160/36 + 0.5 = 124.94, truncated to 124, where the + .5 rounds to the
        // nearest pixel.
        int labelHeight = (int) (.7f * textView.getLineHeight());
        if (drawable != null) {
            drawable.setBounds(0, 0, (int) (labelHeight * widthMultiplier + .5f), labelHeight);
        }

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(context, "");

        // A null or empty prefix is skipped entirely, so no colour, size or padding is added in
        // front of the label.
        if (textBeforeLabel != null && !textBeforeLabel.isEmpty()) {
            SpannableStringBuilder prefix = new SpannableStringBuilder(context, textBeforeLabel);

            prefix.color(ContextCompat.getColor(context, R.color.neutral_07));
            // The size span covers only the prefix characters, from 0 to its length.
            prefix.textSize(TypedValue.COMPLEX_UNIT_SP, 20f, 0, textBeforeLabel.length());
            prefix.appendPaddingDp(8);

            spannableStringBuilder.append(prefix);
        }
        if (drawable != null) {
            spannableStringBuilder.appendImage(drawable);
            spannableStringBuilder.appendPaddingDp(8);
        }
        spannableStringBuilder.append(article.title.toUpperCase());

        textView.setText(spannableStringBuilder.build());

    }

}
