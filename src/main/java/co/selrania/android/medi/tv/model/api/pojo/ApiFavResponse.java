/*
 * Wraps a list of ApiFavorite entries under the JSON key response.
 */
package co.selrania.android.medi.tv.model.api.pojo;

import java.util.List;

public class ApiFavResponse {

    public List<ApiFavorite> response;

}
