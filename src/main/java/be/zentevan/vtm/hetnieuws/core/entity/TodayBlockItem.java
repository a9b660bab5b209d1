/*
 * ORM row for one article placed in a block: title, category, block type, article ID and two
 * positions. setBlockIndex and setArticleIndex keep a combined sort key, blockArticleIndex, up to
 * date, and generateId builds the primary key from the other fields. The articles list and the
 * category and dossier objects are not columns; they hold data in memory only, and the copy
 * constructor reads a category ID from them.
 */
package be.zentevan.vtm.hetnieuws.core.entity;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import be.zentevan.vtm.hetnieuws.core.repository.TodayBlockItemRepository;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;

import java.util.List;

@Entity(name = "TodayBlockItem", repositoryClass = TodayBlockItemRepository.class)
public class TodayBlockItem implements BaseEntity {

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_BLOCK_TYPE = "blockType";
    public static final String COLUMN_BLOCK_INDEX = "blockIndex";
    public static final String COLUMN_BLOCK_ARTICLE_INDEX = "blockArticleIndex";
    public static final String COLUMN_ARTICLE_INDEX = "articleIndex";

    @PrimaryKey
    @Column
    private String id;

    @Column
    private String title;

    @Column
    private String categoryId;

    @Column
    private int articleIndex;

    @Column
    private int blockIndex;

    @Column
    private int blockArticleIndex;

    @Column
    private String blockType;

    @Column
    private String articleId;

    private List<String> articles;
    private Category category;
    // Used for temporary memory storage, should never be stored in the DB.
    private Category dossier;

    @SuppressWarnings({"unused", "MismatchedReadAndWriteOfArray"})
    private class Category {
        public String id;
    }

    public TodayBlockItem() {
    }

    /**
     * Copies title and block type, and takes categoryId from the source's category object, falling
     * back to dossier only when category is null. The source's categoryId column, articleId,
     * indexes and id are not copied and stay null or 0.
     */
    public TodayBlockItem(TodayBlockItem copyFromItem) {
        this.title = copyFromItem.getTitle();
        if (copyFromItem.category != null) {
            this.categoryId = copyFromItem.category.id;
        } else if (copyFromItem.dossier != null) {
            this.categoryId = copyFromItem.dossier.id;
        }
        this.blockType = copyFromItem.getBlockType();
    }

    @NonNull
    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getBlockType() {
        return blockType;
    }

    public void setBlockType(String blockType) {
        this.blockType = blockType;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    @Nullable
    public List<String> getArticles() {
        return articles;
    }

    public void setArticles(List<String> articles) {
        this.articles = articles;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public int getBlockIndex() {
        return blockIndex;
    }

    public void setBlockIndex(int blockIndex) {
        this.blockIndex = blockIndex;
        // Recomputes the combined key from the new block index and the current article index:
        // block 2 with article 5 gives 2 * 1000 + 5 = 2005. Sorting on it orders by block, then
        // article, while articleIndex stays below 1000.
        setBlockArticleIndex(blockIndex * 1000 + articleIndex);
    }

    public int getArticleIndex() {
        return articleIndex;
    }

    public void setArticleIndex(int articleIndex) {
        this.articleIndex = articleIndex;
        setBlockArticleIndex(blockIndex * 1000 + articleIndex);
    }

    /**
     * Joins six fields with commas, e.g. title "Top", category "7", type "list", article "42",
     * block 1, article index 3 gives "Top,7,list,42,1,3"; null fields appear as "null". No setter
     * calls this, so it has to run after the fields are set.
     */
    public void generateId() {
        id = title + "," + categoryId + "," + blockType + "," + articleId + "," + blockIndex + "," + articleIndex;
    }

    public int getBlockArticleIndex() {
        return blockArticleIndex;
    }

    public void setBlockArticleIndex(int blockArticleIndex) {
        this.blockArticleIndex = blockArticleIndex;
    }
}
