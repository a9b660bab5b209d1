package be.zentevan.vtm.hetnieuws.framework.data;

import android.content.Context;
import android.support.annotation.NonNull;

import be.zentevan.vtm.hetnieuws.core.entity.TodayBlockItem;
import be.zentevan.vtm.hetnieuws.core.repository.TodayBlockItemRepository;

import co.selrania.android.medi.tv.model.database.entity.Article;
import co.selrania.android.medi.tv.model.database.repository.ArticleRepository;
import co.selrania.android.orm.base.BaseDatabaseManager;

/**
 * The app's access to its database: the library's default database, so the app's own entities
 * (bookmarks, menu, today blocks) sit beside the articles they point to. The today-block repository
 * is handed the article repository here, which its carousel lookup needs.
 */
public class DatabaseManager {

    private DatabaseManager() {
    }

    @NonNull
    public static BaseDatabaseManager getDefaultDB(@NonNull Context context) {
        BaseDatabaseManager db = co.selrania.android.core.data.DatabaseManager.getDefaultDB(context);
        ((TodayBlockItemRepository) db.getRepository(TodayBlockItem.class))
                .setArticleRepository((ArticleRepository) db.getRepository(Article.class));
        return db;
    }

    @NonNull
    public static BaseDatabaseManager getInstance(@NonNull Context context) {
        return getDefaultDB(context);
    }
}
