/*
 * Shows the video list of one feed, identified by typeId, uniqueId and isChannel, which come from
 * saved state or fragment arguments. onCreateView must set those fields before onActivityCreated
 * passes them to ContentViewModel.init. After a short delay, three view-scoped observers start.
 * The content list goes to the adapter's differ, and the first WorkInfo of each refresh and
 * load-more job, tagged with typeId, drives the swipe spinner and the load-more bar. The top
 * visible item's index is saved per typeId when state is saved and restored on resume, and a
 * finished refresh resets it to 0. The menu offers refresh, open on YouTube and share, but only
 * for a positive typeId.
 */
package app.ui.entries;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.WorkInfo;

import com.Afri24.News.R;

import feed.reader.app.MyApplication;
import feed.reader.app.views.RecyclerEmptyErrorView;

import app.data.AppComponent;
import app.data.AppPreferences;
import app.data.dao.FeedDao;
import app.data.entity.Feed;
import app.data.model.VideoEntry;
import app.ui.videolist.VideoListAdapter;
import app.util.AppUtils;
import app.viewmodel.ContentViewModel;

import youtube.YoutubeAppIntents;

import java.util.concurrent.TimeUnit;

public class VideosFragment extends Fragment implements VideoListAdapter.ItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * typeId keys the scroll preference and the work tags. isChannel is 1 for a channel and any
     * other value for a playlist.
     */
    public int typeId, isChannel;
    public ContentViewModel viewModel;
    public String uniqueId;
    public RecyclerEmptyErrorView videoList;
    public SwipeRefreshLayout swipeRefresh;
    public VideoListAdapter adapter;
    public ProgressBar loadMoreBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // we got a menu
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_youtube_videos, container, false);

        // Saved state takes priority over the arguments, with defaults of 0, "" and 1. If neither
        // bundle exists, the fields keep Java defaults, so isChannel becomes 0 (playlist) and
        // uniqueId stays null.
        if (savedInstanceState != null) {
            typeId = savedInstanceState.getInt("type_id",0);
            uniqueId = savedInstanceState.getString("unique_id","");
            isChannel = savedInstanceState.getInt("is_channel",1);
        } else if (getArguments() != null) {
            typeId = getArguments().getInt("type_id",0);
            uniqueId = getArguments().getString("unique_id","");
            isChannel = getArguments().getInt("is_channel",1);
        }

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        videoList = (RecyclerEmptyErrorView) rootView.findViewById(R.id.video_list);
        loadMoreBar = (ProgressBar) rootView.findViewById(R.id.loadMoreBar);
        final ImageView emptyIcon =(ImageView) rootView.findViewById(R.id.empty_icon);

        if(emptyIcon!=null)emptyIcon.setImageResource(R.drawable.empty_video_list);

        if (swipeRefresh != null) {
            // The boolean picks which of two theme colours is used: one for the spinner arrow and
            // the other for its background disc.
            swipeRefresh.setColorSchemeResources(AppUtils.getThemeColorRes(getActivity(),true));
            swipeRefresh.setProgressBackgroundColorSchemeResource(AppUtils.getThemeColorRes(getActivity(),false));
            swipeRefresh.setOnRefreshListener(this);
        }

        adapter = new VideoListAdapter(getActivity(), this);
        // The channel label is hidden when the list already belongs to a single channel.
        adapter.hideChannel = isChannel == 1;

        // set the layout manager
        videoList.setLayoutManager(new LinearLayoutManager(getActivity()));
        videoList.setItemAnimator(new DefaultItemAnimator());
        videoList.setAdapter(adapter);

        // RecyclerEmptyErrorView shows this view while the adapter has no items.
        videoList.setEmptyView(rootView.findViewById(R.id.empty_view));

        return rootView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putInt("type_id", typeId);
        outState.putString("unique_id", uniqueId);
        outState.putInt("is_channel", isChannel);

        // The first fully visible row is preferred. If none is fully visible (-1), for example
        // when one row is taller than the screen, the first partly visible row is used.
        if (videoList != null && videoList.getLayoutManager() != null) {
            final LinearLayoutManager manager = (LinearLayoutManager) videoList.getLayoutManager();
            int position = manager.findFirstCompletelyVisibleItemPosition();

            if (position == -1)
                position = manager.findFirstVisibleItemPosition();

            // The id defaults to 0. If the position is still -1, getItemId may throw, and the
            // catch leaves the id at 0.
            int id = 0;
            try {
                if (adapter != null && adapter.getItemCount() > 0) {
                    id = (int) adapter.getItemId(position);
                }
            } catch (Exception ignored) {}

            // The stored index is the first index carrying that id. For example, top row 3 with id
            // 42 saves 3 if no earlier row also has id 42.
            int foundedPosition = -1;

            try {
                // A null adapter throws here and is swallowed, leaving foundedPosition at -1.
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    if (id == adapter.getItemId(i)) {
                        foundedPosition = i;
                        break;
                    }
                }
            } catch (Exception ignored) {
            }
            // With no match, nothing is written and the previously saved position stays.
            if (foundedPosition >= 0) {
                // save it
                AppPreferences.saveScrollPosition(getActivity(), typeId, foundedPosition);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Any spinner left from an earlier session is cleared 250 ms later. The work observer can
        // turn it back on if a refresh is still running.
        if (swipeRefresh != null)
            swipeRefresh.postOnAnimationDelayed(() -> {
                        if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
                    }
                    , 250L);
    }

    @Override
    public void onResume() {
        super.onResume();

        // scroll to last saved position
        int lastPosition = 0;

        try {
            // A missing key or any failure leaves 0, which starts the list at the top.
            lastPosition = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("scrolled_position" + typeId, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        scrollToPosition(lastPosition, false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // All three items are hidden for a typeId of 0 or below, which includes the default 0.
        MenuItem item = menu.findItem(R.id.menu_refresh);

        if (item != null)
            item.setVisible(typeId > 0);

        item = menu.findItem(R.id.menu_share);

        if (item != null) {
            item.setVisible(typeId > 0);
            AppUtils.tintMenuItem(getActivity(), item);
        }

        item = menu.findItem(R.id.menu_open_on_youtube);

        if (item != null) {
            item.setVisible(typeId > 0);
            AppUtils.tintMenuItem(getActivity(), item);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //noinspection deprecation
        viewModel = new ViewModelProvider(this).get(ContentViewModel.class);
        viewModel.init(typeId, uniqueId,isChannel == 1);

        // The observers are registered 150 ms after init, not at once. The toMillis call returns
        // 150 unchanged.
        // They follow the view, which a pager page may recreate.
        final LifecycleOwner owner = getViewLifecycleOwner();
        // The owner is captured before the delay. If the view is destroyed within those 150 ms,
        // LiveData ignores observers added with a destroyed owner.
        new Handler().postDelayed(() -> {
                    // observe content data
                    viewModel.getContent()
                            .observe(owner, contentTypeWithItems -> {
                                // Null emissions are skipped. The differ diffs the new list
                                // against the current one before updating rows.
                                if (contentTypeWithItems == null) return;
                                if (adapter != null)
                                    adapter.differ.submitList(contentTypeWithItems);
                            });

                    // The tag appends typeId, so each feed follows only its own refresh job, and
                    // only the first WorkInfo in the list is examined.
                    viewModel.getRefreshWorkInfos("tag_type_video_refresh_work" + typeId)
                            .observe(owner, workInfos -> {
                                // If there are no matching work info, do nothing
                                if (workInfos == null || workInfos.isEmpty())
                                    return;

                                WorkInfo workInfo = workInfos.get(0);

                                // An unfinished state (enqueued, running or blocked) shows the
                                // spinner after 150 ms unless it is already showing. A finished
                                // state (succeeded, failed or cancelled) hides it after 250 ms and
                                // resets the saved scroll to 0.
                                if (!workInfo.getState().isFinished()) {
                                    if (swipeRefresh != null && !swipeRefresh.isRefreshing())
                                        swipeRefresh.postOnAnimationDelayed(() -> {
                                                    if (swipeRefresh != null) swipeRefresh.setRefreshing(true);
                                                }
                                                , 150L);
                                } else {
                                    if (swipeRefresh != null)
                                        swipeRefresh.postOnAnimationDelayed(() -> {
                                                    if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
                                                }
                                                , 250L);

                                    // reset saved position
                                    AppPreferences.saveScrollPosition(getActivity(), typeId, 0);
                                }
                            });

            // The bar stays visible while this feed's load-more job is unfinished and is hidden
            // once the job reaches a terminal state.
            viewModel.getLoadMoreWorkInfos("tag_type_load_more_work" + typeId)
                    .observe(owner, workInfos -> {
                        // If there are no matching work info, do nothing
                        if (workInfos == null || workInfos.isEmpty())
                            return;

                        WorkInfo workInfo = workInfos.get(0);

                        if (!workInfo.getState().isFinished()) {
                                if(loadMoreBar!=null)
                                    loadMoreBar.setVisibility(View.VISIBLE);
                        } else {
                                if(loadMoreBar!=null)
                                    loadMoreBar.setVisibility(View.GONE);
                            }
                        });
                }
                , TimeUnit.MILLISECONDS.toMillis(150)
        );
    }

    @Override
    public void onRefresh() {
        refresh();
    }


    /**
     * Does nothing before onActivityCreated creates the view model. Otherwise it stores "" as the
     * type value for typeId before starting the refresh.
     */
    public final void refresh() {
        if (viewModel != null) {
            AppPreferences.saveTypeValue(getActivity(), typeId, "");
            viewModel.refresh(typeId);
        }
    }

    public void shareVideo(VideoEntry video) {
        // The short URL is built from the video id and passed twice, once as the link and once as
        // the card's identifier.
        final String videoUrl = String.format("https://youtu.be/%s", video.videoId);

        final Bundle videoCard = AppUtils.createShareArgs(video.title, videoUrl, video.description, videoUrl, getString(R.string.scheme_youtube));
        AppUtils.showShareSheet(getActivity(), getChildFragmentManager(), videoCard);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.menu_refresh:
                refresh();
                return true;
            case R.id.menu_open_on_youtube:
                // The menu item is handled (returns true) even when no id or activity lets it act.
                if (!TextUtils.isEmpty(uniqueId) && getActivity() != null) {
                    final boolean isChannel = this.isChannel == 1;

                    // A channel opens through a channel intent. A playlist uses a view intent on
                    // its playlist URL plus checkInstalled. Any exception in building or starting
                    // the intent falls back to opening the web URL.
                    try {
                        final Intent intent;

                        if (isChannel) {
                            intent = YoutubeAppIntents.channelIntent(getActivity(), uniqueId);
                        } else {
                            final FragmentActivity activity = getActivity();
                            intent = YoutubeAppIntents.viewIntent(activity, Uri.parse("https://www.youtube.com/playlist?list=" + uniqueId));
                            YoutubeAppIntents.checkInstalled(intent, activity);
                        }

                        startActivity(intent, null);
                    } catch (Exception e) {
                        final String link;

                        if (isChannel) {
                            link = AppUtils.channelUrl(uniqueId);
                        } else {
                            link = AppUtils.playlistUrl(uniqueId);
                        }
                        AppUtils.openUrl(getActivity(), link);
                    }
                }
                return true;
            case R.id.menu_share:
                // build card
                new Thread(() -> {
                    try {
                        if (getActivity() == null) return;

                        final AppComponent appComponent = ((MyApplication) getActivity().getApplicationContext()).getAppComponent();
                        final FeedDao feedDao = appComponent.database.feedDao();
                        final Feed feed = feedDao.getFeed(uniqueId);
                        final String link;
                        final String scheme;

                        // The link type follows the stored feed's isChannel, not this fragment's
                        // field.
                        if (feed.isChannel == 1) {
                            link = AppUtils.channelUrl(feed.uniqueId);
                            scheme = getString(R.string.scheme_channel);
                        } else {
                            link = AppUtils.playlistUrl(feed.uniqueId);
                            scheme = getString(R.string.scheme_playlist);
                        }
                        final Bundle channelCard = AppUtils.createShareArgs(feed.title, link, "", feed.uniqueId, scheme);

                        // The fragment is checked again on the UI thread, because it may have been
                        // detached while the lookup ran.
                        if(getActivity()!=null)getActivity().runOnUiThread(() -> { if (isAdded()) AppUtils.showShareSheet(getActivity(), getChildFragmentManager(), channelCard); });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }).start();
                return true;
        }
        return false;
    }

    /**
     * Nothing happens before onCreateView has set videoList. smoothScroll chooses between an
     * animated scroll and an instant jump.
     */
    public final void scrollToPosition(final int position, final boolean smoothScroll) {
        if (videoList != null) {
            if (smoothScroll)
                videoList.smoothScrollToPosition(position);
            else videoList.scrollToPosition(position);
        }
    }
}
