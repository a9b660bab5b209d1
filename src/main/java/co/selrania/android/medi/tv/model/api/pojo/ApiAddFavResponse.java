/*
 * Wraps a single ApiFavorite under the JSON key response.
 */
package co.selrania.android.medi.tv.model.api.pojo;

public class ApiAddFavResponse {

    public ApiFavorite response;

}
