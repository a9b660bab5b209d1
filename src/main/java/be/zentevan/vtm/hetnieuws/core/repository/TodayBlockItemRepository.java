/*
 * Reads the ordered block items of the "today" page. Carousel items are resolved to full Articles
 * through an ArticleRepository, which is not supplied by the constructor. That repository must be
 * injected with setArticleRepository before findCarouselItems is called.
 */
package be.zentevan.vtm.hetnieuws.core.repository;

import be.zentevan.vtm.hetnieuws.core.entity.TodayBlockItem;

import co.selrania.android.medi.tv.model.database.entity.Article;
import co.selrania.android.medi.tv.model.database.repository.ArticleRepository;
import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseRepository;
import co.selrania.android.orm.query.filter.EqualsFilter;
import co.selrania.android.orm.query.filter.IFilter;
import co.selrania.android.orm.query.filter.NotEqualsFilter;
import co.selrania.android.orm.query.filter.OrFilter;
import co.selrania.android.orm.util.Order;
import co.selrania.android.orm.util.OrderBy;

import java.util.Vector;

public class TodayBlockItemRepository extends BaseRepository<TodayBlockItem> {

    /**
     * Null until setArticleRepository is called; only findCarouselItems uses it.
     */
    private ArticleRepository mArticleRepository;

    public TodayBlockItemRepository(BaseDatabaseManager databaseManager) {
        super(databaseManager);
    }

    public void setArticleRepository(ArticleRepository articleRepository) {
        mArticleRepository = articleRepository;
    }

    /**
     * Excludes only "carousel" blocks and sorts by blockArticleIndex ascending. "topstories"
     * blocks are therefore returned here and also by findCarouselItems.
     */
    public Vector<TodayBlockItem> findOrdered() {
        return findByFilter(new NotEqualsFilter("blockType", "carousel"), OrderBy.create("blockArticleIndex", Order.ASC));
    }

    /**
     * Selects "carousel" and "topstories" blocks together in one ascending blockArticleIndex
     * order, so items from both types are interleaved by index.
     */
    public Vector<Article> findCarouselItems() {
        Vector<TodayBlockItem> todayBlockItems = findByFilter(
                new OrFilter(new IFilter[]{
                        new EqualsFilter("blockType", new String[]{"carousel"}),
                        new EqualsFilter("blockType", new String[]{"topstories"})
                }),
                OrderBy.create("blockArticleIndex", Order.ASC)
        );
        Vector<Article> results = new Vector<>();
        for (int i=0; i<todayBlockItems.size(); i++) {
            TodayBlockItem todayBlockItem = todayBlockItems.get(i);
            // Block items whose article id has no stored Article are dropped, so the result can be
            // shorter than the block list.
            Article item = mArticleRepository.findById(todayBlockItem.getArticleId());
            if (item != null) {
                results.add(item);
            }
        }
        return results;
    }

}
