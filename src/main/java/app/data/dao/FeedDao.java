/*
 * Room DAO for the feed and category_items tables. Rows of feed are told apart by their columns: a
 * non-empty url marks a news feed, a non-empty unique_id marks a YouTube tab, and rows with both
 * empty are categories, so most queries filter on those columns.
 */
package app.data.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.data.entity.Feed;
import app.feeds.core.data.model.Category;
import app.feeds.core.data.model.CategoryItem;

import java.util.List;

@Dao
public interface FeedDao {
    /**
     * Returns null when no row has the id.
     */
    @Query("SELECT * FROM feed WHERE id = :id")
    Feed findById(int id);

    @Query("SELECT * FROM feed WHERE unique_id = :uniqueId LIMIT 1")
    Feed getFeed(String uniqueId);

    @Query("SELECT * FROM feed WHERE url != ''")
    List<Feed> getNewsFeeds();

    @Query("SELECT * FROM feed WHERE url != '' AND category_id = :categoryId")
    List<Feed> getNewsFeeds(int categoryId);

    /**
     * The default conflict strategy aborts, so one repeated id fails the whole insert.
     */
    @Insert
    void insertFeeds(List<Feed> feeds);

    @Query("DELETE FROM feed")
    void clearFeeds();

    @Query("SELECT url FROM feed WHERE url != ''")
    List<String> getUrls();

    @Query("UPDATE feed SET unread_count = :count WHERE url IN (:urls)")
    void updateUrls(int count, List<String> urls);

    /**
     * Recomputes every row from the entries table in one statement; a row without unread entries
     * gets 0.
     */
    @Query("UPDATE feed SET unread_count = (SELECT COUNT(*) FROM entries WHERE entries.feed_id = feed.id AND entries.is_unread = 1)")
    void updateUnreadCounts();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertCategoryItems(List<CategoryItem> items);

    @Query("DELETE FROM category_items")
    void clearCategoryItems();

    @Query("DELETE FROM category_items WHERE unique_id != ''")
    void clearYoutubeTypes();

    /**
     * type_id is aliased to id so Room can fill Category, which has no type_id field.
     */
    @Query("SELECT type_id AS id, title FROM category_items WHERE unique_id = '' ORDER BY type_id")
    List<Category> getCategories();

    @Query("SELECT * FROM category_items WHERE unique_id != '' ORDER BY type_id")
    List<CategoryItem> getYoutubeTypes();
}
