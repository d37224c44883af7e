/*
 * Builds an entry query from the current scope and preferences and exposes its paged results,
 * querying again whenever a new query is pushed into source. init must run first: it keeps the
 * application context, sets up the switchMap from query to paged list, and loads the first query.
 * refreshFeed and search enqueue FeedRefreshWorker under a tag made from the feed id, replacing
 * any queued run with that tag.
 */
package app.viewmodel;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.data.AppPreferences;
import app.data.dao.EntryDao;
import app.data.model.Entry;
import app.work.FeedRefreshWorker;
import feed.reader.app.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of one list: all of them, a category's, or a search's matches; the "view_mode" and
 * "sort_by_date" preferences apply. Refresh and search run as work tagged by feed id.
 */
public class EntryListViewModel extends ViewModel {
    public Context context;
    public int feedId;
    public boolean isCategory, isSearch;
    public String query = "";

    private final MutableLiveData<SimpleSQLiteQuery> source = new MutableLiveData<>();
    private LiveData<PagedList<Entry>> entries;

    public void init(Context context, int position, int feedId, boolean isCategory, boolean isSearch, String query) {
        // The application context is kept so the view model holds no activity, and the cast to
        // MyApplication below depends on it.
        this.context = context.getApplicationContext();
        this.isSearch = isSearch;
        this.query = query;
        EntryDao dao = ((MyApplication) this.context).getAppComponent().database.entryDao();
        // switchMap builds a new paged list with pages of 20 for each query and stops observing
        // the previous one.
        entries = Transformations.switchMap(source, sql -> new LivePagedListBuilder<>(dao.getEntries(sql), 20).build());
        loadEntries(feedId, isCategory);
    }

    public LiveData<PagedList<Entry>> getEntries() {
        return entries;
    }

    public LiveData<List<WorkInfo>> getWorkInfos(String tag) {
        return WorkManager.getInstance(context).getWorkInfosByTagLiveData(tag);
    }

    public void loadEntries(int feedId, boolean isCategory) {
        this.feedId = feedId;
        this.isCategory = isCategory;
        List<Object> args = new ArrayList<>();
        // WHERE 1 lets every filter below be appended with AND, whichever of them apply.
        String sql = "SELECT * FROM entries WHERE 1";
        if (isCategory) {
            sql += " AND feed_id IN (SELECT id FROM feed WHERE category_id = ?)";
            // Here feedId holds a category id. Example: category 3, unread view and query "cat"
            // give "... category_id = ?) AND is_unread = 1 AND (title LIKE ? OR description LIKE
            // ?)" with args [3, "%cat%", "%cat%"], added in the same order as the placeholders.
            args.add(feedId);
        }
        if ("unread".equals(AppPreferences.getViewMode(context))) {
            sql += " AND is_unread = 1";
        }
        if (isSearch && !query.isEmpty()) {
            sql += " AND (title LIKE ? OR description LIKE ?)";
            args.add("%" + query + "%");
            args.add("%" + query + "%");
        }
        // Date order breaks ties by descending id; otherwise rows come in ascending id order.
        sql += AppPreferences.isSortByDate(context) ? " ORDER BY timestamp DESC, id DESC" : " ORDER BY id";
        source.setValue(new SimpleSQLiteQuery(sql, args.toArray()));
    }

    public void refreshFeed(int feedId, boolean isCategory) {
        enqueue("tag_feed_refresh_work" + feedId, feedId, isCategory);
    }

    public void search(int feedId, String query) {
        this.isSearch = true;
        this.query = query;
        // The query runs with the current isCategory before the work is enqueued, so stored
        // matches show while the worker runs.
        loadEntries(feedId, isCategory);
        enqueue("tag_feed_search_work" + feedId, feedId, isCategory);
    }

    private void enqueue(String tag, int feedId, boolean isCategory) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(FeedRefreshWorker.class)
                .setInputData(new Data.Builder().putInt("feed_id", feedId).putBoolean("is_category", isCategory).build())
                .addTag(tag)
                .build();
        WorkManager.getInstance(context).enqueueUniqueWork(tag, ExistingWorkPolicy.REPLACE, request);
    }
}
