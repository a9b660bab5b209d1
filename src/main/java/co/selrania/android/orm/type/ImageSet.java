package co.selrania.android.orm.type;

import android.support.annotation.Nullable;

import java.util.Map;
import java.util.TreeMap;

/**
 * Image URLs by pixel width. Stored as a TEXT column holding a JSON object of width to URL.
 */
public class ImageSet {
    final TreeMap<Integer, String> mUrls = new TreeMap<>();

    /**
     * widthKey is the width in pixels as text, e.g. "1920"; a later URL of the same width wins.
     */
    public void put(String widthKey, String url) {
        mUrls.put(Integer.parseInt(widthKey.trim()), url);
    }

    public boolean isEmpty() {
        return mUrls.isEmpty();
    }

    /**
     * The URL of the smallest image at least pixelWidth wide, else of the widest one; null when
     * empty.
     */
    @Nullable
    public String getUrl(int pixelWidth) {
        Map.Entry<Integer, String> entry = mUrls.ceilingEntry(pixelWidth);
        if (entry == null) {
            entry = mUrls.lastEntry();
        }
        return entry == null ? null : entry.getValue();
    }
}
