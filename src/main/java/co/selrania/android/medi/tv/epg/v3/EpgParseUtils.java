/*
 * Static helpers that turn raw EPG API values into stored forms: timestamp strings into epoch
 * milliseconds, and lists of image entries into an ImageSet keyed by resolution.
 */
package co.selrania.android.medi.tv.epg.v3;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.selrania.android.orm.type.ImageSet;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class EpgParseUtils {

    private EpgParseUtils() {
    }

    /**
     * Returns 0 for null or unparseable input, so callers get epoch zero instead of an exception.
     */
    public static long convertToMillis(@Nullable String dateString) {
        if (dateString == null) {
            return 0;
        }
        try {
            // A new formatter is built on each call, so no SimpleDateFormat instance is shared
            // between threads.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);
            //noinspection ConstantConditions
            return format.parse(dateString.replaceAll("Z$", "+0000")).getTime(); // A trailing Z is read as +0000
        } catch (Exception e) {
            return 0;
        }
    }

    @NonNull
    public static ImageSet convertToImageSet(@Nullable List<EpgV3ApiItem.Image> images) {
        ImageSet imageSet = new ImageSet();
        // Returns an empty set rather than null, so callers can always store the result.
        if (images == null || images.isEmpty()) {
            return imageSet;
        }

        for (EpgV3ApiItem.Image image : images) {
            try {
                // Keys by the text before the first x, e.g. "640x360" gives "640"; a null
                // resolution throws and that image is skipped.
                String resolution = image.resolution.split("x")[0];
                imageSet.put(resolution, image.url);
            } catch (Exception e) {
                // Skip images with a missing or malformed resolution
            }
        }

        return imageSet;
    }
}
