/*
 * Maps favorites in both directions between the local Favorite entity and the API's JSON form.
 * from() builds a request object from a Favorite, and asFavorite() turns a server entry back into
 * a Favorite marked synced and active. The object class simple name Program pairs with type
 * "program", and Article pairs with "episode".
 */
package co.selrania.android.medi.tv.model.api.pojo;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import co.selrania.android.medi.tv.model.database.entity.Article;
import co.selrania.android.medi.tv.model.database.entity.Favorite;
import co.selrania.android.medi.tv.model.database.entity.Program;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class ApiFavorite {

    /* Example :
        { "type": "program", "asset_id": "13541", "token": "<FAVORITE TOKEN>", "createdDate": "2016-10-21T09:53:19.000Z" }
     */

    public String type;
    public String asset_id;
    public String createdDate;

    @NonNull
    public static ApiFavorite from(@NonNull Favorite favorite) {
        ApiFavorite apiFavorite = new ApiFavorite();
        if (TextUtils.equals(favorite.getObjectClass(), Program.class.getSimpleName())) {
            apiFavorite.type = "program";
        } else if (TextUtils.equals(favorite.getObjectClass(), Article.class.getSimpleName())) {
            apiFavorite.type = "episode";
        }
        apiFavorite.asset_id = favorite.getObjectId();
        return apiFavorite;
    }

    @NonNull
    public Favorite asFavorite() {
        Favorite favorite = new Favorite();
        favorite.setSynced(true);
        favorite.setActive(true);
        if (TextUtils.equals(type, "program")) {
            favorite.setObjectClass(Program.class.getSimpleName());
        } else if (TextUtils.equals(type, "episode")) {
            favorite.setObjectClass(Article.class.getSimpleName());
        }
        favorite.setObjectId(asset_id);
        // e.g.: 2016-10-21T09:53:19.000Z
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            favorite.setTimestamp(df.parse(createdDate).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return favorite;
    }

}
