/*
 * Pages a tab's stored videos out of the database and schedules VideoRefreshWorker runs that fill
 * it. init must be called before getContent, since it builds the paged list, and the fields it
 * sets are read later by enqueue to build each worker's input. An empty result enqueues a
 * replacing refresh. Reaching the last loaded item enqueues a load-more run, which is kept if one
 * with the same tag is already queued.
 */
package app.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.data.AppComponent;
import app.data.AppPreferences;
import app.data.model.VideoEntry;
import app.feeds.core.data.model.CategoryItem;
import app.util.AppUtils;
import app.work.VideoRefreshWorker;
import feed.reader.app.MyApplication;

import java.util.List;

/**
 * The videos of one YouTube tab. An empty tab refreshes itself; reaching the end of the list
 * loads the next page.
 */
public class ContentViewModel extends AndroidViewModel {
    public int typeId;
    public String uniqueId;
    public boolean isChannel;
    private LiveData<PagedList<VideoEntry>> content;

    public ContentViewModel(@NonNull Application application) {
        super(application);
    }

    public void init(int typeId, String uniqueId, boolean isChannel) {
        this.typeId = typeId;
        this.uniqueId = uniqueId;
        this.isChannel = isChannel;
        // Pages hold 20 rows, and the next one is fetched when five items remain before the end of
        // the loaded rows.
        content = new LivePagedListBuilder<>(component().database.videoDao().getVideos(typeId),
                new PagedList.Config.Builder().setPageSize(20).setPrefetchDistance(5).build())
                .setBoundaryCallback(new PagedList.BoundaryCallback<VideoEntry>() {
                    @Override
                    public void onZeroItemsLoaded() {
                        refresh(typeId);
                    }

                    @Override
                    public void onItemAtEndLoaded(@NonNull VideoEntry itemAtEnd) {
                        // With KEEP, this request is ignored while an earlier load-more for the
                        // same tab is still queued or running, so repeated end-of-list callbacks
                        // start at most one fetch at a time.
                        enqueue("tag_type_load_more_work" + typeId, true, ExistingWorkPolicy.KEEP);
                    }
                })
                .build();
    }

    public LiveData<PagedList<VideoEntry>> getContent() {
        return content;
    }

    public void refresh(int typeId) {
        // typeId is stored first because enqueue reads the field, not this argument, for the
        // worker input.
        this.typeId = typeId;
        enqueue("tag_type_video_refresh_work" + typeId, false, ExistingWorkPolicy.REPLACE);
    }

    public LiveData<List<WorkInfo>> getRefreshWorkInfos(String tag) {
        return WorkManager.getInstance(getApplication()).getWorkInfosByTagLiveData(tag);
    }

    public LiveData<List<WorkInfo>> getLoadMoreWorkInfos(String tag) {
        return WorkManager.getInstance(getApplication()).getWorkInfosByTagLiveData(tag);
    }

    /** Replaces the stored YouTube tabs with those of the current feeds language. */
    public void refreshYoutubeTypes() {
        try {
            AppComponent component = component();
            // Parsing happens before the transaction, so a parse error leaves the stored tabs
            // untouched. Clearing and inserting then commit together.
            List<CategoryItem> types = AppPreferences.parseYoutubeTypes(AppUtils.getDefaultFeeds(getApplication()));
            component.database.runInTransaction(() -> {
                component.database.feedDao().clearYoutubeTypes();
                component.insertCategoryItems(types);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AppComponent component() {
        return ((MyApplication) getApplication()).getAppComponent();
    }

    private void enqueue(String tag, boolean loadMore, ExistingWorkPolicy policy) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(VideoRefreshWorker.class)
                .setInputData(new Data.Builder().putInt("type_id", typeId).putString("unique_id", uniqueId)
                        .putBoolean("is_channel", isChannel).putBoolean("load_more", loadMore).build())
                .addTag(tag)
                .build();
        // The tag is also the unique work name, so the policy decides between this request and a
        // queued one with the same tag.
        WorkManager.getInstance(getApplication()).enqueueUniqueWork(tag, policy, request);
    }
}
