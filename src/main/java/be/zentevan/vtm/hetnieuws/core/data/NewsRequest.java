/*
 * Article request preset to the news type and not limited to video articles.
 */
package be.zentevan.vtm.hetnieuws.core.data;

import co.selrania.android.medi.tv.model.article.ArticleRequest;

public class NewsRequest extends ArticleRequest {

    public NewsRequest() {
        super();
        type = ArticleRequest.Type.NEWS;
        videoOnly = false;
    }

}
