/*
 * Checks ArticleHelper.setSpannableTitle on a real TextView under Robolectric. The title is
 * uppercased, an optional prefix gets its own colour and size, and the article's properties choose
 * at most one image label placed between the prefix and the title. Articles are built in memory,
 * with each property given as a tag whose name and value are the same string.
 */
package be.zentevan.vtm.hetnieuws.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.ReplacementSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import be.zentevan.vtm.hetnieuws.R;
import co.selrania.android.medi.tv.model.database.entity.Article;
import co.selrania.android.medi.tv.model.database.entity.Tag;

@RunWith(RobolectricTestRunner.class)
public class ArticleHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each property becomes a Tag holding the same string twice, so the helper sees, for example,
     * "breaking" whichever of the two fields it reads.
     */
    private Article article(String title, String... properties) {
        Article article = new Article();
        article.title = title;
        article.properties = new Tag.List();
        for (String property : properties) {
            article.properties.add(new Tag(property, property));
        }
        return article;
    }

    @Test
    public void prefixThenLabelThenUppercasedTitle() {
        TextView textView = new TextView(context);
        ArticleHelper.setSpannableTitle(article("Brand in de haven", "live", "breaking"), textView, "12:30");

        Spanned text = (Spanned) textView.getText();
        // Five prefix characters come first, then three characters at indexes 5 to 7 that hold the
        // label and its gaps, then the uppercased title.
        assertEquals("12:30   BRAND IN DE HAVEN", text.toString());

        // The prefix span covers exactly the five characters of "12:30".
        ForegroundColorSpan color = text.getSpans(0, 5, ForegroundColorSpan.class)[0];
        assertEquals(context.getResources().getColor(R.color.neutral_07), color.getForegroundColor());
        assertEquals(0, text.getSpanStart(color));
        assertEquals(5, text.getSpanEnd(color));
        AbsoluteSizeSpan size = text.getSpans(0, 5, AbsoluteSizeSpan.class)[0];
        // The size of 20 is in sp: with a scaledDensity of 2, the expected size is 40 px.
        assertEquals(Math.round(20 * context.getResources().getDisplayMetrics().scaledDensity), size.getSize());

        ImageSpan[] label = text.getSpans(0, text.length(), ImageSpan.class);
        // Only one label is expected, although the article carries both live and breaking.
        assertEquals(1, label.length);
        // The label sits on the middle one of the three characters, between the two gaps.
        assertEquals(6, text.getSpanStart(label[0]));
        // breaking wins over live; its label keeps the 160:36 shape at 70% of the line height
        int height = (int) (.7f * textView.getLineHeight());
        // With a line height of 50 px the label is 35 px high and (int)(35 × 160 / 36 + 0.5) =
        // (int)156.06 = 156 px wide; adding 0.5 before the cast rounds to the nearest pixel.
        assertEquals((int) (height * 160f / 36f + .5f), label[0].getDrawable().getBounds().width());
        // The bitmap itself stays 160 px wide and only the drawable bounds are scaled; since
        // ImageSpan is itself a ReplacementSpan, the count of three below is the label plus its
        // two gaps.
        assertEquals(160, ((BitmapDrawable) label[0].getDrawable()).getBitmap().getWidth());
        // two 8dp gaps beside the label
        assertEquals(3, text.getSpans(0, text.length(), ReplacementSpan.class).length);
    }

    @Test
    public void updateWinsAndNoPropertiesMeansNoLabel() {
        TextView textView = new TextView(context);
        ArticleHelper.setSpannableTitle(article("Update", "breaking", "update"), textView);
        ImageSpan[] label = ((Spanned) textView.getText()).getSpans(0, textView.getText().length(), ImageSpan.class);
        // With update and breaking both present, the update label is used; it is recognised by its
        // 128 px wide bitmap, against 160 px for breaking.
        assertEquals(128, ((BitmapDrawable) label[0].getDrawable()).getBitmap().getWidth());

        // With no prefix argument and no properties, the result is the plain uppercased title.
        ArticleHelper.setSpannableTitle(article("Rustig"), textView);
        assertEquals("RUSTIG", textView.getText().toString());
        // Reusing the same TextView leaves no spans from the earlier call.
        assertTrue(((Spanned) textView.getText()).getSpans(0, 6, Object.class).length == 0);
    }
}
