/*
 * Converts watch-history entries between the local HistoryItem, whose position is in milliseconds,
 * and the API form, whose marker is in whole seconds.
 */
package co.selrania.android.medi.tv.model.api.pojo;

import android.support.annotation.NonNull;

import co.selrania.android.medi.tv.model.database.entity.Article;
import co.selrania.android.medi.tv.model.database.entity.HistoryItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class ApiHistoryItem {

    public String type;
    public String asset_id;
    // Bookmark, in seconds
    public int marker;
    public String modificationDate;

    /**
     * type depends on the Article: long-form gives "episode", and anything else gives "video".
     * Sub-second position is truncated, so 90,999 ms gives marker 90, and modificationDate stays
     * null.
     */
    public static ApiHistoryItem from(@NonNull HistoryItem item, @NonNull Article article) {
        ApiHistoryItem apiItem = new ApiHistoryItem();
        apiItem.type = article.isLongform() ? "episode" : "video";
        apiItem.marker = (int) (item.position / 1000);
        apiItem.asset_id = item.objectId;

        return apiItem;
    }

    @NonNull
    public HistoryItem asHistoryItem() {
        HistoryItem historyItem = new HistoryItem();
        historyItem.setObjectId(asset_id);
        // Multiplies as a long so that large markers cannot overflow int. A round trip loses
        // sub-second parts, so 90,999 ms comes back as 90,000.
        historyItem.position = marker * 1000L;
        // e.g.: 2016-10-21T09:53:19.000Z
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            historyItem.timestamp = df.parse(modificationDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return historyItem;
    }

}
