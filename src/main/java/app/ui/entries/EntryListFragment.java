/*
 * Shows the entries of one feed or category in a grid RecyclerView, optionally wrapped in a MoPub
 * native-ad adapter, and drives pull-to-refresh, search and mark-all-as-read for that list.
 * onCreateView restores the ids and builds the EntryAdapter. onViewCreated wraps the adapter for
 * ads and installs it. onActivityCreated creates the view model, calls init with the stored search
 * flag and query, attaches observers 150 ms later and starts the first refresh. Entry lists from
 * the view model go into adapter.differ, and WorkInfo lists for the refresh and search work tags
 * of this feedId switch the swipe spinner on and off. Ad positions are mapped to entry positions
 * through adRecyclerAdapter wherever an index crosses between the two.
 */
package app.ui.entries;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.WorkInfo;

import com.Afri24.News.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.MediaViewBinder;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.MoPubVideoNativeAdRenderer;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import analytics.EventLogger;

import feed.reader.app.MyApplication;
import feed.reader.app.ui.activities.MainActivity;
import feed.reader.app.views.RecyclerEmptyErrorView;

import app.AdConfig;
import app.data.AppComponent;
import app.data.AppPreferences;
import app.data.dao.EntryDao;
import app.data.dao.FeedDao;
import app.data.model.Entry;
import app.ui.callbacks.EntryListHost;
import app.util.AppUtils;
import app.viewmodel.EntryListViewModel;
import app.widget.GridSpacingDecoration;

import app.ui.videolist.EntryAdapter;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class EntryListFragment extends Fragment implements EntryAdapter.EntryClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Slot index given by the creator. When isCategory is false, value 1 turns on the first-launch
     * refresh check in refresh and the all-items title in mark-all-as-read, and value 2 picks the
     * bookmarks title.
     */
    public int position;

    /**
     * Feed id, or the category id when isCategory is true. It is appended to work tags and
     * preference keys, so feedId 7 gives the tag tag_feed_refresh_work7 and the key
     * is_category_refreshed_7.
     */
    public int feedId;
    public boolean isCategory;

    /**
     * Created in onActivityCreated and null before then, which is why refresh and
     * submitSearchQuery check it.
     */
    public EntryListViewModel viewModel;

    public SwipeRefreshLayout swipeRefresh;
    /**
     * Receives the layout manager, spacing decoration, adapter and emptyView in setupEntryList. It
     * is null until onCreateView runs, so scrolling helpers check it.
     */
    public RecyclerEmptyErrorView entryList;
    public View emptyView;

    /**
     * Starts as "" so the first comparison in submitSearchQuery has a string to compare. It holds
     * the last query sent to the view model, and an identical resubmission is ignored.
     */
    public String searchQuery = "";

    /**
     * Always the plain EntryAdapter that owns the entry list. When ads are on, the RecyclerView
     * shows adRecyclerAdapter instead, so RecyclerView positions include ad slots and must be
     * mapped back before indexing this adapter.
     */
    public EntryAdapter adapter;

    public EntryListHost host;

    /**
     * Stays null when ads are not allowed for this list. requestAds, getEntry, onActivityResult
     * and onDestroy each check for null before using it.
     */
    public MoPubRecyclerAdapter adRecyclerAdapter;
    /**
     * Built once in onViewCreated. When it is null, requestAds falls back to the loadAds and
     * refreshAds overloads that take no parameters.
     */
    public RequestParameters adRequestParameters;


    /**
     * These bundle keys are shared by the arguments and the saved state, so either source restores
     * the same three fields.
     */
    private static final String POSITION = "position";
    private static final String FEED_ID = "id";
    private static final String IS_CATEGORY = "is_category";

    private static final String STATE_SEARCH_QUERY = "search_query";

    /**
     * position, feedId and isCategory travel as arguments under the keys that onSaveInstanceState
     * saves and onCreateView reads back.
     */
    public static EntryListFragment newInstance(int position, int feedId, boolean isCategory) {
        EntryListFragment fragment = new EntryListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(POSITION, position);
        bundle.putInt(FEED_ID, feedId);
        bundle.putBoolean(IS_CATEGORY, isCategory);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Saved state wins over the arguments. searchQuery read here is later overwritten by the
        // stored search_query preference in onActivityCreated.
        if (savedInstanceState != null) {
            // A recreated fragment reads its own saved values, so the arguments matter only on the
            // first creation.
            position = savedInstanceState.getInt(POSITION);
            feedId = savedInstanceState.getInt(FEED_ID);
            isCategory = savedInstanceState.getBoolean(IS_CATEGORY);
            searchQuery = savedInstanceState.getString(STATE_SEARCH_QUERY);
        } else {
            final Bundle arguments = getArguments();
            if (arguments != null) {
                position = arguments.getInt(POSITION);
                // A fragment created without arguments keeps the field defaults, which are 0, 0
                // and false.
                feedId = getArguments().getInt(FEED_ID);
                isCategory = getArguments().getBoolean(IS_CATEGORY);
            }
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_entry_list, container, false);

        swipeRefresh = view.findViewById(R.id.swipe_refresh_layout);
        entryList = view.findViewById(R.id.entry_list);

        emptyView = view.findViewById(R.id.empty_view);

        // The layout may lack the refresh view. This null check, and the ones in showRefreshing
        // and hideRefreshing, keep the spinner optional.
        if (swipeRefresh != null) {
            swipeRefresh.setColorSchemeResources(AppUtils.getThemeColorRes(
                    getActivity(), true));
            swipeRefresh.setProgressBackgroundColorSchemeResource(
                    AppUtils.getThemeColorRes(getActivity(), false));
            // A pull gesture calls onRefresh, which refreshes both the feed and the ads.
            swipeRefresh.setOnRefreshListener(this);
        }

        // get layout preference
        String layoutType = AppPreferences.getLayoutType(getActivity());
        // If the user selected the compact list layout
        int res = R.layout.list_item_entry_large;
        // The literal comes first in equals, so a null preference falls through to the large
        // layout. Any value other than the two list types also gets the large layout.
        if ("layout_type_list".equals(layoutType)) {
            res = R.layout.list_item_entry_compact;
        } else if ("layout_type_double".equals(layoutType)) {
            res = R.layout.list_item_entry_compact_media;
        }

        // Built here so onViewCreated, which runs after this method returns, has an adapter to
        // wrap for ads.
        adapter = new EntryAdapter(getActivity(), res, this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Non-category lists always allow ads. A category list allows them only when the remote
        // flag is true, and false is kept if reading the flag throws.
        boolean isCategoryAdsEnabled = false;
        boolean isThereAdsAllowed = true;

        // native ads in categories depend on remote config
        if (isCategory) {
            try {
                isCategoryAdsEnabled = FirebaseRemoteConfig.getInstance().getBoolean("show_natives_in_entry_list_categories");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            isThereAdsAllowed = isCategoryAdsEnabled;
        }

        if (isThereAdsAllowed) {
            final FragmentActivity activity = getActivity();

            try {
                // Set up an optional targeting keywords for the request
                final String customTargetingKeywords = "";
                // Set up optional targeting location for the request
                Location targetingLocation = null;

                // Set up the request parameters for the AdRequest
                final EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(RequestParameters.NativeAdAsset.TITLE,
                        RequestParameters.NativeAdAsset.TEXT,
                        RequestParameters.NativeAdAsset.ICON_IMAGE,
                        RequestParameters.NativeAdAsset.MAIN_IMAGE,
                        RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);

                // The request carries no location and an empty keyword string, and asks only for
                // the five listed assets.
                adRequestParameters = new RequestParameters.Builder().location(targetingLocation)
                        .keywords(customTargetingKeywords)
                        .desiredAssets(desiredAssets).build();

                // Create the RecyclerAdapter object
                adRecyclerAdapter = new MoPubRecyclerAdapter(activity, adapter,
                        new MoPubNativeAdPositioning.MoPubServerPositioning());

                // The double layout gets the _media variant of every ad layout below, so ads match
                // the compact media cards.
                final String layoutType = AppPreferences.getLayoutType(getActivity());

                // Get facebook ad renderers
                final FacebookAdRenderer facebookRenderer = new FacebookAdRenderer(
                        new FacebookAdRenderer.FacebookViewBinder.Builder("layout_type_double".equals(layoutType)
                                ? R.layout.native_ad_list_item_facebook_media
                                : R.layout.native_ad_list_item_facebook)
                                .textId(R.id.native_ad_body)
                                .mediaViewId(R.id.native_ad_media)
                                .adIconViewId(R.id.native_ad_icon)
                                .adChoicesRelativeLayoutId(R.id.ad_choices_container)
                                .advertiserNameId(R.id.native_ad_title)
                                .callToActionId(R.id.native_ad_call_to_action)
                                .build());

                // Get google ad renderers
                final GooglePlayServicesAdRenderer googleRenderer = new GooglePlayServicesAdRenderer(new MediaViewBinder.Builder(
                        "layout_type_double".equals(layoutType) ? R.layout.native_ad_list_item_admob_media : R.layout.native_ad_list_item_admob)
                        .mediaLayoutId(R.id.native_media_layout)
                        .iconImageId(R.id.native_icon_image)
                        .titleId(R.id.native_title)
                        .textId(R.id.native_text)
                        .callToActionId(R.id.native_cta)
                        .build());

                // Get mopub video ad renderer
                final MoPubVideoNativeAdRenderer moPubVideoNativeAdRenderer = new MoPubVideoNativeAdRenderer(
                        new MediaViewBinder.Builder("layout_type_double".equals(layoutType)
                                ? R.layout.native_ad_video_list_mopub_media
                                : R.layout.native_ad_video_list_mopub)
                                .titleId(R.id.native_title)
                                .textId(R.id.native_text)
                                .mediaLayoutId(R.id.native_media_layout)
                                .iconImageId(R.id.native_icon_image)
                                .callToActionId(R.id.native_cta)
                                .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                                .build());

                // get mopub static ad renderers
                final MoPubStaticNativeAdRenderer staticMoPubRenderer = new MoPubStaticNativeAdRenderer(new ViewBinder.Builder("layout_type_double".equals(layoutType)
                        ? R.layout.native_ad_static_list_mopub_media
                        : R.layout.native_ad_static_list_mopub)
                        .titleId(R.id.native_title)
                        .textId(R.id.native_text)
                        .mainImageId(R.id.native_main_image)
                        .iconImageId(R.id.native_icon_image)
                        .callToActionId(R.id.native_cta)
                        .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                        .build());

                // Each of the four renderers binds a different native ad format. All of them are
                // registered before requestAds(true) loads ads into this adapter.
                adRecyclerAdapter.registerAdRenderer(facebookRenderer);
                adRecyclerAdapter.registerAdRenderer(googleRenderer);
                adRecyclerAdapter.registerAdRenderer(moPubVideoNativeAdRenderer);
                adRecyclerAdapter.registerAdRenderer(staticMoPubRenderer);

                // The RecyclerView gets the wrapping adapter, which shows the entries of
                // this.adapter with ads placed between them.
                setupEntryList(adRecyclerAdapter);

                requestAds(true);
            } catch (Exception ignored) {
                // If anything in the ad setup throws, the list falls back to the plain entry
                // adapter. adRecyclerAdapter may already be set at that point, so later ad calls
                // can still reach it.
                setupEntryList(this.adapter);
            }
        } else {
            setupEntryList(adapter);
        }
    }

    /**
     * Installs the grid and the adapter. The column count comes from an integer resource chosen by
     * the same layout preference as the item layout: compact for the list type, compact_media for
     * the double type, large otherwise. Each call adds another item decoration, so it is meant to
     * run once per created view, and onViewCreated calls it on exactly one path.
     */
    public final void setupEntryList(RecyclerView.Adapter adapter) {
        // get the layout preference
        final Resources resources = getResources();
        final String layoutType = AppPreferences.getLayoutType(getActivity());
        // If the user selected the compact list layout
        int res = R.integer.num_entry_columns_large;
        if ("layout_type_list".equals(layoutType)) {
            res = R.integer.num_entry_columns_compact;
        } else if ("layout_type_double".equals(layoutType)) {
            res = R.integer.num_entry_columns_compact_media;
        }
        final int columns = resources.getInteger(res);

        final GridLayoutManager gridLayoutManager;
        gridLayoutManager = new GridLayoutManager(getActivity(), columns);

        final Resources res_2 = getResources();
        final String layoutType_2 = AppPreferences.getLayoutType(getActivity());
        // If the user selected the compact list layout
        int res_3 = R.integer.num_entry_columns_large;
        if ("layout_type_list".equals(layoutType_2)) {
            res_3 = R.integer.num_entry_columns_compact;
        } else if ("layout_type_double".equals(layoutType_2)) {
            res_3 = R.integer.num_entry_columns_compact_media;
        }

        // Read from the same preference and resource as columns, so the decoration's span count
        // matches the layout manager's.
        final int spanCount = res_2.getInteger(res_3);
        final int sideMargin = res_2.getDimensionPixelSize(R.dimen.entry_card_side_padding);
        final int topMargin = res_2.getDimensionPixelSize(R.dimen.entry_card_top_bottom_padding);
        final GridSpacingDecoration itemDecoration = new GridSpacingDecoration(spanCount, sideMargin, topMargin, true);

        entryList.setLayoutManager(gridLayoutManager);
        entryList.addItemDecoration(itemDecoration);
        entryList.setItemAnimator(new DefaultItemAnimator());
        entryList.setAdapter(adapter);
        // Handing emptyView to the list view lets it show that view in place of the list when
        // there is nothing to show.
        entryList.setEmptyView(emptyView);
    }

    /**
     * Does nothing before the view exists. smoothed selects an animated scroll instead of a jump.
     */
    public final void scrollEntryList(int position, boolean smoothed) {
        if (entryList != null) {
            if (smoothed) {
                entryList.smoothScrollToPosition(position);
            } else {
                entryList.scrollToPosition(position);
            }
        }
    }

    /**
     * Only the first WorkInfo is checked. While it is enqueued, running or blocked, the spinner
     * shows. Once it has succeeded, failed or been cancelled, the spinner hides and the options
     * menu is invalidated, which re-runs onPrepareOptionsMenu and rebinds the search listener.
     */
    public void onEntriesLoaded(List<WorkInfo> workStatuses) {
        if (workStatuses == null || workStatuses.isEmpty()) {
            return;
        }
        WorkInfo workStatus = workStatuses.get(0);
        if (!workStatus.getState().isFinished()) {
            showRefreshing();
        } else {
            hideRefreshing();

            if (getActivity() != null) {
                getActivity().invalidateOptionsMenu();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onPrepareOptionsMenu and onOptionsItemSelected would never be called for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Scoped to this fragment, so the same view model instance survives configuration changes
        // of this fragment.
        viewModel = new ViewModelProvider(this).get(EntryListViewModel.class);

        boolean isSearch = false;
        try {
            // A failed preference read is only logged and leaves isSearch false, so the list opens
            // in normal mode.
            isSearch = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("is_search", false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        String query;
        try {
            query = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("search_query", "");
        } catch (Exception ex) {
            ex.printStackTrace();
            query = "";
        }
        // init receives the search flag and query that submitSearchQuery stored, so a search
        // carries over into a recreated fragment.
        viewModel.init(getActivity(), position, feedId, isCategory, isSearch, query);

        String savedQuery = "";
        try {
            savedQuery = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("search_query", "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Keeps searchQuery equal to the query given to init, so submitting that same query again
        // is ignored.
        searchQuery = savedQuery;

        // The observers are attached 150 ms later. MILLISECONDS.toMillis(150) is 150, so the delay
        // is 150 ms and not 150 s.
        // They follow the view, which a pager page may recreate.
        final LifecycleOwner owner = getViewLifecycleOwner();
        // new Handler() binds to the looper of the calling thread, which here is the main thread,
        // so both observers attach on it.
        new Handler().postDelayed(() -> {
            // Null lists are skipped. Every other list replaces the adapter's content through its
            // differ.
            viewModel.getEntries().observe(owner, entry -> {
                if (entry == null) {
                    return;
                }
                // The adapter field is read when each list arrives, not when the observer is
                // created.
                final EntryAdapter adapter = EntryListFragment.this.adapter;
                if (adapter != null) {
                    adapter.differ.submitList(entry);
                }
            });
            final String tagString = "tag_feed_refresh_work" + feedId;
            // Any finished state, including failure or cancellation, reloads the entries and marks
            // this feedId as refreshed. One second later the list scrolls smoothly to the top and
            // the spinner hides.
            viewModel.getWorkInfos(tagString).observe(owner, workStatuses -> {
                if (workStatuses == null || workStatuses.isEmpty()) {
                    return;
                }
                WorkInfo workStatus = workStatuses.get(0);
                if (!workStatus.getState().isFinished()) {
                    showRefreshing();
                } else {
                    viewModel.loadEntries(feedId, isCategory);
                    AppPreferences.setCategoryRefreshed(getActivity(), feedId, true);

                    new Handler().postDelayed(() -> {
                        scrollEntryList(0, true);
                        hideRefreshing();
                    }, TimeUnit.SECONDS.toMillis(1));
                }
            });
        }, TimeUnit.MILLISECONDS.toMillis(150));

        // Runs at once, before the delayed observers above are attached.
        refresh(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen clears the spinner so it is not left running while the list is
        // hidden.
        hideRefreshing();
    }

    /**
     * The spinner stops 250 ms after this call, on the view's animation timing. The field is
     * checked again inside the runnable because the view may be gone by then.
     */
    public final void hideRefreshing() {
        if (swipeRefresh != null) {
            swipeRefresh.postOnAnimationDelayed(() -> {
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }
            }, 250);
        }
    }

    /**
     * A call while the spinner is already shown does nothing. The delays run from each post, so a
     * hide followed at once by a show runs the show at 150 ms and the hide at 250 ms, and the
     * spinner ends up off.
     */
    public final void showRefreshing() {
        if (swipeRefresh != null && !swipeRefresh.isRefreshing()) {
            swipeRefresh.postOnAnimationDelayed(() -> {
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(true);
                }
            }, 150);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written under the same keys that onCreateView reads back first.
        outState.putInt(POSITION, position);
        outState.putInt(FEED_ID, feedId);
        outState.putBoolean(IS_CATEGORY, isCategory);

        outState.putString(STATE_SEARCH_QUERY, searchQuery);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (adRecyclerAdapter != null) {
                // The ad adapter is released with the fragment. Any failure is only logged.
                adRecyclerAdapter.destroy();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // A user-triggered refresh, so refresh also refreshes the ads.
        refresh(false);
    }

    /**
     * A call with fromInit false refreshes the ads and always asks the view model to refresh the
     * feed. A call with fromInit true refreshes only for position 1 of a non-category list whose
     * is_category_refreshed_ flag for feedId is false, and a missing flag reads as false. If the
     * preference read throws, the flag stays true and nothing is refreshed.
     */
    public final void refresh(final boolean fromInit) {
        if (!fromInit) {
            requestAds(false);
        }
        if (viewModel != null) {
            if (fromInit) {
                boolean isCategoryRefreshed = true;
                if (1 == position && !isCategory) {
                    try {
                        isCategoryRefreshed = PreferenceManager.getDefaultSharedPreferences(getActivity())
                                .getBoolean("is_category_refreshed_" + feedId, false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (!isCategoryRefreshed) {
                        viewModel.refreshFeed(feedId, isCategory);
                    }
                }
            } else {
                viewModel.refreshFeed(feedId, isCategory);
            }
        }
    }

    /**
     * Does nothing without an ad adapter. init true performs the first load, and false refreshes
     * the ads already shown. All exceptions are logged and dropped, so a failed ad request never
     * breaks the list.
     */
    public final void requestAds(boolean init) {
        try {
            if (adRecyclerAdapter == null) {
                return;
            }
            // Ad unit id
            String adUnid = AdConfig.getNativeAdUnitId();
            // get remote config
            if ("layout_type_double".equals(AppPreferences.getLayoutType(getActivity()))) {
                // In the double layout the default unit is discarded. The remote value is used
                // only when it is not blank after trimming, and otherwise adUnid stays "".
                adUnid = "";
                try {
                    final String tinyAdUnitId = FirebaseRemoteConfig.getInstance().getString("mopub_native_id_entry_list_tiny");
                    if (!TextUtils.isEmpty(tinyAdUnitId.trim())) {
                        adUnid = tinyAdUnitId;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (init) {
                // Load the ads
                if (adRequestParameters != null) {
                    adRecyclerAdapter.loadAds(adUnid, adRequestParameters);
                } else {
                    adRecyclerAdapter.loadAds(adUnid);
                }
            } else {
                if (adRequestParameters != null) {
                    adRecyclerAdapter.refreshAds(adUnid, adRequestParameters);
                } else {
                    adRecyclerAdapter.refreshAds(adUnid);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Turns a RecyclerView position into an entry. With one ad at adapter position 2, adapter
     * position 3 maps to entry index 2. If the mapping throws, the raw position is used. Any other
     * failure, such as an index out of range, returns null, so callers must handle null.
     */
    public final Entry getEntry(int position) {
        try {
            // get original position without the ads
            int originalPosition = position;
            try {
                if (adRecyclerAdapter != null) {
                    originalPosition = adRecyclerAdapter.getOriginalPosition(position);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return adapter.differ.getItem(originalPosition);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request code 101 are handled. The remote flag
        // show_single_entry_detail_layout being true skips the scroll restore.
        if (requestCode == 101) {
            // get remote config value
            boolean isRemoteConfigListEnabled = false;
            try {
                isRemoteConfigListEnabled = FirebaseRemoteConfig.getInstance().getBoolean("show_single_entry_detail_layout");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            boolean result = isRemoteConfigListEnabled;
            if (result) {
                return;
            }

            // restore recyclerview scroll position
            new Handler().postDelayed(() -> {
                // get remote config value
                boolean isRemoteConfigSingleRestoreEnabled = false;
                // After a one-second delay, and only when is_restore_list_state is on, the list
                // restores the entry index saved under current_list_position plus feedId, which
                // defaults to 0.
                try {
                    isRemoteConfigSingleRestoreEnabled = FirebaseRemoteConfig.getInstance().getBoolean("is_restore_list_state");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (isRemoteConfigSingleRestoreEnabled) {
                    int restoredScrollPosition;
                    try {
                        restoredScrollPosition = PreferenceManager.getDefaultSharedPreferences(getActivity())
                                .getInt("current_list_position" + feedId, 0);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        restoredScrollPosition = 0;
                    }
                    try {
                        if (adRecyclerAdapter != null) {
                            // The saved value is an entry index. getAdjustedPosition adds back the
                            // ad slots before it, which is the reverse of getOriginalPosition in
                            // getEntry.
                            restoredScrollPosition = adRecyclerAdapter.getAdjustedPosition(restoredScrollPosition);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (entryList != null) {
                        entryList.scrollToPosition(restoredScrollPosition);
                    }
                    // Resetting the stored position to 0 means a later result does not jump back
                    // to the same spot.
                    AppPreferences.setCurrentListPosition(getActivity(), feedId, 0);
                }
            }, TimeUnit.SECONDS.toMillis(1));
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Rebinds the listener each time the menu is prepared. Either the item or its action view
        // may be missing, and then nothing is bound.
        MenuItem searchItem = menu.findItem(R.id.action_search);
        if (searchItem != null) {
            SearchView searchView = (SearchView) searchItem.getActionView();
            if (searchView != null) {
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // The query is trimmed before it is compared or stored. Returning false
                        // leaves the SearchView to run its default submit handling.
                        submitSearchQuery(query.trim());
                        if (getActivity() != null) {
                            getActivity().invalidateOptionsMenu();
                        }
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String s) {
                        return false;
                    }
                });
            }
        }
    }

    private void submitSearchQuery(String query) {
        // A query equal to the current one returns early, so nothing is stored, searched or logged
        // twice.
        if (!searchQuery.equals(query)) {
            searchQuery = query;

            // Stores the search flag and query so the next onActivityCreated passes them to
            // viewModel.init.
            AppPreferences.setSearch(getActivity(), true);
            AppPreferences.setSearchQuery(getActivity(), searchQuery);

            startSearch(searchQuery);

            if (viewModel != null) {
                final Observer<List<WorkInfo>> searchObserver;
                searchObserver = workStatuses -> onEntriesLoaded(workStatuses);
                // This observer follows the fragment's own lifecycle, not the view's, and reacts
                // to work tagged tag_feed_search_work plus feedId through onEntriesLoaded.
                viewModel.getWorkInfos("tag_feed_search_work" + feedId).observe(EntryListFragment.this, searchObserver);

                viewModel.search(feedId, searchQuery);
                EventLogger.logSearch(getActivity(), searchQuery);
            }
        }
    }

    public final void startSearch(String query) {
        // The cast requires the host activity to be MainActivity. Any other host throws
        // ClassCastException here.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setToolbarTitle("", query);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_mark_all_as_read: {
                // The DAO queries run on a new thread, and the dialog is then posted back to the
                // UI thread. The early return covers a fragment that was detached before the
                // thread ran.
                new Thread(() -> {
                    try {
                        if (getActivity() == null) {
                            return;
                        }

                        final AppComponent appComponent = ((MyApplication) getActivity().getApplicationContext()).getAppComponent();

                        String targetName = AdConfig.getDefaultTitle();
                        final int unreadCount;

                        SimpleSQLiteQuery query = null;

                        if (isCategory) {
                            // A category list is titled with the name of the row that findById
                            // returns. feedId is bound as the category_id, so only entries of
                            // feeds in that category are marked read.
                            targetName = ((FeedDao) appComponent.database.feedDao()).findById(feedId).title;

                            // Let's find the amount of unread items
                            unreadCount = appComponent.database.entryDao().countUnreadInCategory(feedId);
                            // The boolean False shortly describes that an item is read
                            String selection = "UPDATE entries SET is_unread = 0";
                            // Only for feeds that belong to this category
                            selection += " WHERE feed_id IN (SELECT id FROM feed WHERE category_id = ?)";

                            query = new SimpleSQLiteQuery(selection, new Object[]{feedId});
                        } else {
                            // Lists that are not categories count and mark every entry in the
                            // table. Positions other than 1 and 2 keep the default title.
                            if (1 == position) {
                                targetName = getString(R.string.nav_drawer_all_items);
                            } else if (2 == position) {
                                targetName = getString(R.string.nav_drawer_bookmarks);
                            }

                            // We'll use this query to display the amount of entries that have not been read.
                            // This is just for display purposes and it doesn't change anything in the database.
                            unreadCount = appComponent.database.entryDao().countUnread();
                            // This resets the unread status of entries for all feeds.
                            query = new SimpleSQLiteQuery("UPDATE entries SET is_unread = 0", null);
                        }

                        // The dialog is skipped when nothing is unread. The locals are copied
                        // because the lambdas need final values.
                        if (unreadCount > 0 && getActivity() != null) {
                            // Initialize here for lambda
                            final String actualTitle = targetName;
                            final SimpleSQLiteQuery actualQuery = query;
                            getActivity().runOnUiThread(() -> {
                                // The fragment may have been removed while the counting thread
                                // ran, and building a dialog then would have no activity.
                                if (!isAdded()) return;
                                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                                alertDialog.setTitle(actualTitle);
                                alertDialog.setMessage(getResources().getString(R.string.message_mark_all_as_read_question,
                                        getString(R.string.action_mark_all_as_read), unreadCount));
                                // OK starts a third thread, so the update runs off the UI thread.
                                // The cursor is always closed in the finally block, and afterwards
                                // updateUrls(0, urls) runs only when getUrls returned a non-empty
                                // list.
                                alertDialog.setPositiveButton(R.string.ok, (dialog, which) -> new Thread(() -> {
                                    try {
                                        final EntryDao entryDao = (EntryDao) appComponent.database.entryDao();
                                        entryDao.database.assertNotSuspendingTransaction();
                                        // run the update statement through a raw query
                                        final Cursor cursor = DBUtil.query(entryDao.database, actualQuery, false, null);
                                        try {
                                            if (cursor.moveToFirst()) {
                                                cursor.getInt(0);
                                            }
                                        } finally {
                                            cursor.close();
                                        }

                                        final List<String> urls = appComponent.getUrls();
                                        if (urls != null && !urls.isEmpty()) {
                                            appComponent.updateUrls(0, urls);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }).start());
                                alertDialog.setNegativeButton(R.string.cancel, null);
                                alertDialog.show();
                            });
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }).start();

                // Consumes the click right away, and the confirmation dialog appears later from
                // the worker thread.
                return true;
            }
            case R.id.menu_refresh: {
                refresh(false);
                return true;
            }
        }
        // Returning false lets the activity or other fragments handle the remaining menu items.
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A context that is not an EntryListHost is only logged, and host stays null.
            host = (EntryListHost) context;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The field listener is registered so that a change to the toolbar_clicked preference
        // scrolls this list.
        AppPreferences.registerListener(getActivity(), preferenceListener);
    }

    /**
     * Reacts only to the toolbar_clicked key, and only while added, not detached or removing; a
     * click jumps the list to the top without animation.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = (prefs, key) -> {
        // indexOf tests whether key is one of the keys above, and the inner equals then picks the
        // action for that key.
        final String[] keys = {"toolbar_clicked"};
        if (isAdded() && !isDetached() && !isRemoving() &&
                Arrays.asList(keys).indexOf(key) != -1) {
            if ("toolbar_clicked".equals(key)) {
                if (entryList != null) {
                    entryList.scrollToPosition(0);
                }
            }
        }
    };
}
