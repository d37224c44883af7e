/*
 * Shows a tabbed pager of video category pages, with one page per category and a single
 * placeholder page until the categories arrive. onActivityCreated may first ask the view model to
 * refresh the types, then calls refreshContent. That either starts LoadCategoriesTask, when the
 * terms are accepted, or opens the legal dialog after a second. The task reads the categories off
 * the main thread and, in onPostExecute, builds a new adapter, attaches it to the pager and syncs
 * the activity's shared tab strip. Banner ads are picked by remote config flags, and a preference
 * listener re-runs refreshContent when the terms preference changes.
 */
package app.ui.entries;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.Afri24.News.R;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import feed.reader.app.MyApplication;
import feed.reader.app.ui.activities.MainActivity;

import app.AdConfig;
import app.data.AppPreferences;
import app.feeds.core.data.model.CategoryItem;
import app.feed.reader.ui.callbacks.EntryPageHost;
import app.util.AppUtils;
import app.viewmodel.ContentViewModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Youtube List Fragment.
 */
public class YoutubeListFragment extends Fragment implements TabLayout.OnTabSelectedListener,
        ViewPager.OnPageChangeListener {

    /**
     * Assigned in onAttach when the context implements EntryPageHost; used only when a tab is
     * reselected, to scroll that page to the top.
     */
    public EntryPageHost host;

    public ViewPager viewPager;

    /**
     * Holds the fragment only weakly so the running task does not keep it alive. Both phases
     * re-read the reference and re-check isAdded() and isRemoving(): it can go away between the
     * background query and the result.
     */
    public static class LoadCategoriesTask extends AsyncTask<Void, Void, List<CategoryItem>> {

        public WeakReference<YoutubeListFragment> activityRef;

        public LoadCategoriesTask(final YoutubeListFragment context) {
            activityRef = new WeakReference<>(context);
        }

        @Override
        protected List<CategoryItem> doInBackground(final Void... params) {
            try {

                // Runs on a background thread. Every path that cannot reach the fragment, or that
                // throws, falls through to the null return below.
                final YoutubeListFragment activity = activityRef.get();
                if (activity != null && activity.isAdded() && !activity.isRemoving()) {
                    if (activity.getActivity() != null) {
                        // The application context is cast to MyApplication to reach its app
                        // component, and the returned list goes straight to onPostExecute.
                        return ((MyApplication) activity.getActivity().getApplicationContext())
                                .getAppComponent().getYoutubeTypes();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null result makes onPostExecute do nothing, so the placeholder adapter from
            // onCreateView stays on screen.
            return null;
        }

        @Override
        protected void onPostExecute(final List<CategoryItem> categoryItems) {
            try {

                final YoutubeListFragment activity = activityRef.get();
                if (activity != null && activity.isAdded() && !activity.isRemoving()) {

                    if (categoryItems != null) {

                        // Starts from a fresh, empty adapter rather than adding to the current
                        // one. The fragments and titles lists are filled in step, so each index
                        // pairs a page with its tab title.
                        activity.pagerAdapter = new TabPagerAdapter(activity.getChildFragmentManager());

                        if (categoryItems.isEmpty()) {
                            // showing empty fragment if there are no categories
                            activity.pagerAdapter.fragments.add(new DummyFragment());
                            activity.pagerAdapter.titles.add("");
                        } else {
                            // looping in categories to create category fragments
                            for (final CategoryItem item : categoryItems) {
                                // One VideosFragment per category, in list order. For example,
                                // three categories give pages at positions 0, 1 and 2, each titled
                                // with its item's title.
                                final Fragment fragment = new VideosFragment();
                                final Bundle arguments = new Bundle();
                                // Each page carries its category's type id, unique id and channel
                                // flag under these keys.
                                arguments.putInt("type_id", item.typeId);
                                arguments.putString("unique_id", item.uniqueId);
                                arguments.putInt("is_channel", item.isChannel);
                                fragment.setArguments(arguments);
                                activity.pagerAdapter.fragments.add(fragment);
                                activity.pagerAdapter.titles.add(item.title);
                            }
                        }

                        if (activity.viewPager != null) {
                            activity.viewPager.setAdapter(activity.pagerAdapter);
                            // Restores the page saved in onSaveInstanceState. ViewPager clamps the
                            // index to the page count, so a saved 4 with only two categories lands
                            // on page 1.
                            activity.viewPager.setCurrentItem(activity.currentPage);
                        }

                        if (activity.tabLayout != null) {
                            // Unlike onCreateView, which needs more than one tab, one tab is
                            // enough here. An empty category list still gives one blank-titled tab
                            // and a visible strip.
                            if (activity.tabLayout.getTabCount() > 0) {
                                activity.tabLayout.setVisibility(View.VISIBLE);
                            } else {
                                activity.tabLayout.setVisibility(View.GONE);
                            }
                        }

                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public TabLayout tabLayout;
    public TabPagerAdapter pagerAdapter;
    /**
     * Index of the selected page, read from saved state in onCreateView and 0 by default; it is
     * only applied when a loaded adapter is attached.
     */
    public int currentPage;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for the options menu callbacks further down to be called for this fragment.
        setHasOptionsMenu(true);

        if (getActivity() != null) {
            // Clears the activity's shared bottom banner container, so any banner left by another
            // screen is gone before onViewCreated adds this fragment's own.
            RelativeLayout bannerLayout = getActivity().findViewById(R.id.bannerLayoutBottom);
            if (bannerLayout != null) {
                bannerLayout.removeAllViews();
            }
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.viewpager, container, false);

        if (getActivity() != null) {
            Resources.Theme theme = getActivity().getTheme();
            TypedValue typedValue = new TypedValue();
            // Resolves the theme attribute, following references, and uses the resolved data as a
            // color for the page background.
            theme.resolveAttribute(R.attr.videoListBackground, typedValue, true);
            view.setBackgroundColor(typedValue.data);
        }

        if (savedInstanceState != null) {
            // Same key that onSaveInstanceState writes.
            currentPage = savedInstanceState.getInt("currentItem");
        }

        viewPager = view.findViewById(R.id.view_pager);
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());

        // empty page until the categories are loaded
        pagerAdapter.fragments.add(new DummyFragment());
        pagerAdapter.titles.add("");

        viewPager.setAdapter(pagerAdapter);

        if (getActivity() != null) {
            ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.nav_drawer_youtube),
                    getString(R.string.youtube_api_service));

            tabLayout = getActivity().findViewById(R.id.tabs);

            if (tabLayout != null) {
                // Auto-refresh on, so the tabs are rebuilt from the new adapter when
                // LoadCategoriesTask replaces it.
                tabLayout.setupWithViewPager(viewPager, true);
                tabLayout.addOnTabSelectedListener(this);

                // At this point the adapter holds only the placeholder, so the count is 1 and the
                // strip starts hidden.
                if (tabLayout.getTabCount() > 1) {
                    tabLayout.setVisibility(View.VISIBLE);
                } else {
                    tabLayout.setVisibility(View.GONE);
                }
            }

        }

        return view;
    }

    // banner ad view
    public AdView bannerAdView;

    // AdMob banner ad view
    public com.google.android.gms.ads.AdView interstitialAd;

    // layout at the bottom of the screen holding the banner
    public RelativeLayout bannerLayout;

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        try {
            if (getActivity() != null) {

                // checking remote configs to show or hide ad
                boolean showBannerAdsYoutube;
                // If reading the flag throws, banners default to shown. The same fallback applies
                // to the network flag below.
                try {
                    showBannerAdsYoutube = FirebaseRemoteConfig.getInstance()
                            .getBoolean("show_banner_ads_youtube_list");
                } catch (Exception e) {
                    e.printStackTrace();
                    showBannerAdsYoutube = true;
                }

                // checking remote configs to show Facebook banners
                if (showBannerAdsYoutube) {

                    boolean showFacebookBannerAdYoutubeList;
                    try {
                        showFacebookBannerAdYoutubeList = FirebaseRemoteConfig.getInstance()
                                .getBoolean("show_facebook_banner_ad_youtube_list");
                    } catch (Exception e) {
                        e.printStackTrace();
                        showFacebookBannerAdYoutubeList = true;
                    }

                    // Two flags pick the ad. With the first flag true and this one false, an AdMob
                    // banner is loaded through AppPreferences instead of a Facebook one; with the
                    // first flag false, no ad is created.
                    if (showFacebookBannerAdYoutubeList) {

                        // getting the banner layout and putting banner ad in it
                        bannerAdView = new AdView(getActivity(), AdConfig.getFacebookBannerId(),
                                AppUtils.isLargeScreen(getActivity()) ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50);
                        bannerAdView.loadAd();
                        // The banner goes into the activity's bottom container, the same one
                        // cleared in onCreate and onDestroyView.
                        bannerLayout = getActivity().findViewById(R.id.bannerLayoutBottom);
                        if (bannerLayout != null) {
                            bannerLayout.addView(bannerAdView);
                        }

                    } else {

                        // creating AdMob banner instead of the Facebook one
                        interstitialAd = new com.google.android.gms.ads.AdView(getActivity());
                        AppPreferences.loadBannerAd(getActivity(), interstitialAd, AdConfig.getAdMobBannerId());

                    }

                }
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onPageSelected(final int position) {
        viewPager.setCurrentItem(position);
    }

    /**
     * Loads the Youtube categories once the terms are accepted, otherwise shows the legal documents.
     */
    public final void refreshContent() {

        // user has accepted our terms of service or not
        boolean isDecided = AppPreferences.isYoutubeTermsAccepted(getActivity());
        if (isDecided) {
            // Each call starts a new task. Calls made close together can run several tasks, and
            // each one rebuilds the adapter when it finishes.
            new LoadCategoriesTask(this).execute();
        } else {
            // The legal dialog shows after 1000 ms. isAdded() and isRemoving() run again when the
            // delayed call runs, since the fragment may have changed in that second.
            new Handler().postDelayed(() -> {
                try {
                    if (isAdded() && !isRemoving()) {
                        // Shown through the child fragment manager under a fixed tag, so the
                        // dialog belongs to this fragment.
                        LegalDocsFragment.newInstance(false).show(getChildFragmentManager(), "legalDocsFragment");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, TimeUnit.SECONDS.toMillis(1));
        }

    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Saves the visible page index so onCreateView can put it back into currentPage.
        outState.putInt("currentItem", viewPager.getCurrentItem());
    }

    @Override
    public void onTabSelected(final TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(final TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(final TabLayout.Tab tab) {
        // Reselecting the current tab asks the host to scroll the page at that position to its
        // top.
        host.scrollToTop(tab.getPosition(), true);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_player_options:
                if (getActivity() != null) {
                    // The player mode is stored as a numeric string and used as the checked index
                    // in the entries array; a stored "1" checks the second entry.
                    final int oldMode = Integer.parseInt(AppPreferences.getYoutubePlayerMode(getActivity()));
                    final AlertDialog.Builder builder = new AlertDialog.Builder(
                            getActivity());
                    builder.setTitle(R.string.youtube_player_options);
                    builder.setSingleChoiceItems(getResources().getStringArray(R.array.pref_youtube_player_modes_entries),
                            oldMode, (dialog, which) -> {
                                // Choosing the mode that is already set closes the dialog without
                                // writing the preference.
                                if (oldMode == which) {
                                    dialog.cancel();
                                    return;
                                }
                                // Stores the chosen index as a string; picking the third entry
                                // writes "2".
                                AppPreferences.setYoutubePlayerMode(getActivity(), String.valueOf(which));
                                dialog.cancel();
                            });
                    builder.show();
                }
                return true;
            case R.id.menu_youtube_terms:
                LegalDocsFragment.newInstance(false).show(getChildFragmentManager(), "legalDocsFragment");
                return true;
            case R.id.action_search:
                AppUtils.openSearch(getActivity());
                return true;

        }
        // False lets other menu handlers process items this fragment does not know.
        return false;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final ContentViewModel contentViewModel = new ViewModelProvider(this).get(ContentViewModel.class);

        boolean isYoutubeTypesUpdated;
        try {
            // A missing flag, or a failed read, counts as not yet updated.
            isYoutubeTypesUpdated = PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .getBoolean("is_youtube_types_updated", false);
        } catch (Exception e) {
            e.printStackTrace();
            isYoutubeTypesUpdated = false;
        }

        // Youtube types not updated yet: refreshing them
        if (!isYoutubeTypesUpdated) {
            // The flag is set before the refresh starts, so later creations skip the refresh even
            // if this one has not finished.
            AppPreferences.setYoutubeTypesUpdated(getActivity(), true);
            contentViewModel.refreshYoutubeTypes();
        }

        // Runs on every activity creation, whether or not the types were refreshed just above.
        refreshContent();
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        boolean isDecided = AppPreferences.isYoutubeTermsAccepted(getActivity());
        // The group is visible only after the terms are accepted. The preference listener calls
        // invalidateOptionsMenu so that this method runs again when acceptance changes.
        menu.setGroupVisible(R.id.onAcceptPolicy, isDecided);

        final MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        if (searchMenuItem != null) {
            AppUtils.setupSearchMenuItem(getActivity(), searchMenuItem);
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu,
                                    final MenuInflater inflater) {
        try {
            inflater.inflate(R.menu.menu_youtube_list, menu);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageScrollStateChanged(final int state) {

    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset,
                               final int positionOffsetPixels) {

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            // Result code 3000 re-runs refreshContent, so a load or the legal dialog follows a
            // return from that request.
            case 3000:
                refreshContent();
                break;
            default:
                break;
        }
    }

    // listener to listen to any changes in preferences
    public final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener
            = (prefs, key) -> {
        // The watched keys, where a key's index selects its case in the switch below.
        List<String> preferencesToWatch = Arrays.asList(
                "youtube_terms_and_privacy"
        );

        // Any other key gives -1 and falls to the default case, so unrelated preference changes do
        // nothing.
        int position = preferencesToWatch.indexOf(key);
        switch (position) {
            case 0:
                if ("youtube_terms_and_privacy".equals(key)) {
                    if (getActivity() != null) {
                        // Rebuilds the menu so the terms-dependent group matches the new value.
                        // refreshContent then either loads the categories or shows the legal
                        // dialog again.
                        getActivity().invalidateOptionsMenu();
                    }
                    refreshContent();
                }
                break;
            default:
                break;
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the context does not implement EntryPageHost, the cast throws, the error is
            // caught and host keeps its previous value.
            host = ((EntryPageHost) context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // listener to watch for any changes in preferences
        AppPreferences.registerListener(getActivity(), preferenceListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (interstitialAd != null) {
                // The AdMob banner is resumed and paused along with the fragment.
                interstitialAd.resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        try {
            if (interstitialAd != null) {
                interstitialAd.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        try {
            if (bannerLayout != null) {
                bannerLayout.removeAllViews();
            }
            // The banners belong to the view: a recreated view makes new ones.
            if (bannerAdView != null) {
                bannerAdView.destroy();
                bannerAdView = null;
            }
            if (interstitialAd != null) {
                // Detached from its parent container before it is destroyed.
                if (interstitialAd.getParent() != null) ((ViewGroup) interstitialAd.getParent()).removeView(interstitialAd);
                interstitialAd.destroy();
                interstitialAd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The activity's tabs outlive this view: onCreateView adds the listener again.
        if (tabLayout != null) {
            tabLayout.removeOnTabSelectedListener(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        try {
            if (interstitialAd != null) {
                // Runs when onDestroy comes without a prior onDestroyView clearing these fields,
                // for example when no view was created.
                interstitialAd.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // destroying banner ad
        try {
            if (bannerAdView != null) {
                bannerAdView.destroy();
                bannerAdView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Removes the listener registered in onAttach, so preference changes no longer reach this
        // fragment.
        AppPreferences.prefs(getActivity()).unregisterOnSharedPreferenceChangeListener(preferenceListener);
        super.onDestroy();
    }

    /**
     * Tab pager adapter.
     */
    public static class TabPagerAdapter extends FragmentPagerAdapter {

        /**
         * List of fragments.
         */
        public final List<Fragment> fragments = new ArrayList<>();

        /**
         * List of titles.
         */
        public final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(final FragmentManager manager) {
            // Only the page on screen is moved to the resumed state; the other pages stop at
            // started.
            super(manager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(final int position) {
            // Positions index fragments and titles alike, so both lists must keep the same length.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            return titles.get(position);
        }

        // A rebuilt adapter holds new fragments: distinct ids keep the pager from reattaching the
        // fragments of the adapter it replaces, such as the placeholder page.
        @Override
        public long getItemId(final int position) {
            return System.identityHashCode(fragments.get(position));
        }
    }

}
