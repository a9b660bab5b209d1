/*
 * Holds one breaking-news message and ranks how complete it is. getPhase works the phase out from
 * the current fields on every call, so the setters can run in any order. BreakingManager shares
 * one instance of it over the bus.
 */
package be.zentevan.vtm.hetnieuws.core.data.breaking;

import android.support.annotation.IntDef;

public class Breaking {

    public static final int PHASE_UNKNOWN = -1;
    public static final int PHASE_ONE = 1;
    public static final int PHASE_TWO = 2;
    public static final int PHASE_THREE = 3;
    @Phase
    private int phase = PHASE_UNKNOWN;

    public Breaking() {
    }

    @Phase
    public int getPhase() {
        // Checks run from the fullest form to the thinnest, and the first match wins: a ticker
        // {"a"} with a title gives THREE, while a ticker {"", "a"} falls through because only
        // entry zero is tested.
        if (ticker != null && ticker.length > 0 && ticker[0] != null && ticker[0].length() > 0) {
            phase = PHASE_THREE;
        } else if (articleId != null && articleId.length() > 0 || image != null && image.length() > 0) {
            phase = PHASE_TWO;
        } else if (title != null && title.length() > 0) {
            phase = PHASE_ONE;
        } else {
            phase = PHASE_UNKNOWN;
        }
        return phase;
    }

    private String articleId;
    private String title;
    private String[] ticker;
    private String image;

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String[] getTicker() {
        return ticker;
    }

    public void setTicker(String[] ticker) {
        this.ticker = ticker;
    }

    public String getImageUrl() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }


    @IntDef({PHASE_UNKNOWN, PHASE_ONE, PHASE_TWO, PHASE_THREE})
    public @interface Phase {
    }

}
