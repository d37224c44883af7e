/*
 * Opens one Room database named "reader.db" and passes each call to the feed or entry DAO.
 * insertFeeds aborts on a repeated id, so feeds must be cleared before the same parsed list, whose
 * category rows carry fixed ids, is inserted again.
 */
package app.data;

import android.content.Context;

import androidx.room.Room;

import app.data.entity.Feed;
import app.feeds.core.data.model.Category;
import app.feeds.core.data.model.CategoryItem;

import java.util.List;

/**
 * The app's database and the operations the screens run on it.
 */
public class AppComponent {
    public final AppDatabase database;

    public AppComponent(Context context) {
        // allowMainThreadQueries lets every method here run synchronously on the calling thread,
        // the UI thread included, where Room would otherwise reject it.
        database = Room.databaseBuilder(context, AppDatabase.class, "reader.db")
                .allowMainThreadQueries()
                .build();
    }

    public List<Category> getCategories() {
        return database.feedDao().getCategories();
    }

    public List<CategoryItem> getYoutubeTypes() {
        return database.feedDao().getYoutubeTypes();
    }

    public void clearEntries() {
        database.entryDao().clear();
    }

    public void clearFeeds() {
        database.feedDao().clearFeeds();
    }

    public void clearCategoryItems() {
        database.feedDao().clearCategoryItems();
    }

    public void insertFeeds(List<Feed> feeds) {
        database.feedDao().insertFeeds(feeds);
    }

    public void insertCategoryItems(List<CategoryItem> items) {
        database.feedDao().insertCategoryItems(items);
    }

    public List<String> getUrls() {
        return database.feedDao().getUrls();
    }

    /**
     * Sets the same unread count on every feed whose url is in the list; an empty list changes no
     * row.
     */
    public void updateUrls(int count, List<String> urls) {
        database.feedDao().updateUrls(count, urls);
    }

    // the unread counts are recomputed before the view mode changes
    public void prepareViewModeChange() {
        database.feedDao().updateUnreadCounts();
    }
}
