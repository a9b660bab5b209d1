/*
 * Carries a single numeric id parsed from the API's JSON.
 */
package co.selrania.android.medi.tv.model.api.pojo;

public class ApiArticleUnpublishedItem {
    public long id;
}
