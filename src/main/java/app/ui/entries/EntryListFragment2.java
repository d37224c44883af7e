/*
 * Hosts a pager of entry-list pages, one page per category read from the app's data store, and
 * drives the activity's tab strip, its bottom banner container and an interstitial ad. The pager
 * starts with a blank placeholder page. onActivityCreated then runs CategoryLoadTask in the
 * background, and its result swaps in a new adapter with one page per category. Preference changes
 * heard by preferenceListener either rerun that load or, for a language change, first run
 * FeedsRefreshTask, which wipes and reseeds feeds and categories from the default feeds JSON and
 * then reloads. Remote config flags pick which ad network fills the banner and which interstitial
 * is shown, while onResume builds and loads the interstitial that showInterstitial later displays.
 */
package app.ui.entries;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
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
import androidx.viewpager.widget.ViewPager;

import com.Afri24.News.R;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import feed.reader.app.MyApplication;

import app.AdConfig;
import app.data.AppComponent;
import app.data.AppPreferences;
import app.feeds.core.data.model.Category;
import app.feeds.core.data.model.CategoryItem;
import app.data.entity.Feed;
import app.feed.reader.ui.callbacks.EntryPageHost;
import app.util.AppUtils;
import app.feeds.core.util.FacebookInterstitialListener;
import app.feeds.core.util.MoPubInterstitialListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as both the tab listener and the page listener. entryHost is set in onAttach when the
 * host context implements EntryPageHost, and onTabUnselected calls it.
 */
public class EntryListFragment2 extends Fragment implements TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener {
    /**
     * Which host tab this fragment fills, taken from the "position" argument or from saved state.
     * Category tabs can only appear when it is 1, and onPrepareOptionsMenu tests it against 2.
     */
    public int tabPosition;

    public ViewPager viewPager;
    public TabLayout tabLayout;
    public TabPagerAdapter pagerAdapter;
    /**
     * Page index restored from saved state, which CategoryLoadTask selects once the real adapter
     * is in place. Only the saved-state branch of onCreateView writes it, so a fresh start leaves
     * it at 0.
     */
    public int savedCurrentItem;

    public EntryPageHost entryHost;

    /**
     * Set only when a MoPub or Facebook banner is added. With the AdMob banner it stays unset, so
     * onDestroy has nothing to clear through it.
     */
    public RelativeLayout bannerLayout;
    public MoPubView mopubBannerView;
    public AdView facebookBannerView;
    public com.google.android.gms.ads.AdView admobBannerView;
    /**
     * Each onResume builds or reloads at most one of these three, chosen by AdConfig.
     * showInterstitial picks by remote-config flags instead, so it may check a field that was
     * never built, and then it shows nothing.
     */
    public MoPubInterstitial mopubInterstitial;
    public InterstitialAd facebookInterstitial;
    public com.google.android.gms.ads.InterstitialAd admobInterstitial;

    /**
     * Pages and titles sit in two parallel lists that are filled by index. Callers must add to
     * both together, because getCount reads only fragments while getPageTitle indexes titles.
     */
    public static class TabPagerAdapter extends FragmentPagerAdapter {
        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fragmentManager) {
            // With this behavior only the visible page is moved to resumed; off-screen pages held
            // by the pager stop at started.
            super(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        // A rebuilt adapter holds new fragments: distinct ids keep the pager from reattaching the
        // fragments of the adapter it replaces, such as the placeholder page.
        @Override
        public long getItemId(int position) {
            return System.identityHashCode(fragments.get(position));
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    /* Reloads the default feeds and categories for the selected feeds language. */
    public static class FeedsRefreshTask extends AsyncTask<Void, Void, Void> {
        /**
         * Held weakly so that a task outliving the fragment does not keep it alive. Each callback
         * re-checks isAdded and the activity before using it.
         */
        public WeakReference<EntryListFragment2> fragmentRef;

        public FeedsRefreshTask(EntryListFragment2 fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                EntryListFragment2 fragment = fragmentRef.get();
                if (fragment != null && fragment.isAdded() && fragment.getActivity() != null) {
                    // The application context is cast to MyApplication to reach the shared
                    // AppComponent, which owns the data store.
                    Context context = fragment.getActivity().getApplicationContext();
                    AppComponent component = ((MyApplication) context).getAppComponent();
                    // Entries, feeds and category items are all cleared before the reseed. A
                    // failure further down leaves the store empty, the outer catch swallows it,
                    // and onPostExecute still reloads, so the pager then shows the placeholder
                    // page.
                    component.clearEntries();
                    component.clearFeeds();
                    component.clearCategoryItems();

                    // Remote JSON from AdConfig takes precedence over the bundled
                    // default_feeds.json asset. Only the remote copy records a "version", and only
                    // when that key is present and not null.
                    String defaultFeedsJson = AdConfig.getDefaultFeedsJson();
                    if (TextUtils.isEmpty(defaultFeedsJson)) {
                        defaultFeedsJson = AppUtils.readAssetFile(context, "default_feeds.json");
                    } else {
                        JSONObject feedsConfig = new JSONObject(defaultFeedsJson);
                        if(!feedsConfig.isNull("version")) {
                            AppPreferences.setDefaultFeedsVersion(context, feedsConfig.getInt("version"));
                        }
                    }

                    // The JSON must hold a "defaults" array whose objects each carry an "id"
                    // language code. A missing key throws, and the outer catch ends the reseed.
                    JSONArray jsonArray = new JSONObject(defaultFeedsJson).getJSONArray("defaults");
                    List<String> languageCodeList = new ArrayList<>();

                    for(int i=0; i<jsonArray.length(); i++){
                        languageCodeList.add(jsonArray.getJSONObject(i).getString("id"));
                    }

                    String selectedLanguageCode = AppPreferences.getFeedsLanguageCode(context);
                    // A stored code that is not in the list falls back to the first entry. With
                    // ids [en, fr], the code "fr" gives position 1, while "de" gives 0.
                    int position = languageCodeList.contains(selectedLanguageCode) ? languageCodeList.indexOf(selectedLanguageCode) : 0;
                    JSONObject categoryObject = jsonArray.getJSONObject(position);
                    // The chosen language object supplies both the feeds and the category items;
                    // parseFeeds also takes the database.
                    List<Feed> defaultFeeds = AppPreferences.parseFeeds(component.database, categoryObject);
                    List<CategoryItem> defaultCategories = AppPreferences.parseCategoryItems(categoryObject);
                    component.insertFeeds(defaultFeeds);
                    component.insertCategoryItems(defaultCategories);
                    // Each stored category gets its flag reset to false and its count to 0. This
                    // runs in its own try, so a failure here does not undo the inserts above.
                    try {
                        List<Category> categoryList = component.getCategories();
                        if(categoryList != null && !categoryList.isEmpty()){
                            for(Category category: categoryList){
                                int categoryId = category.id;
                                AppPreferences.setCategoryFlag(context, categoryId, false);
                                AppPreferences.setCategoryCount(context, categoryId, 0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                EntryListFragment2 fragment = fragmentRef.get();
                if (null != fragment && fragment.isAdded() && fragment.getActivity() != null) {
                    // Runs on the main thread. loadCategories starts a fresh CategoryLoadTask, so
                    // the pager is rebuilt from the reseeded store.
                    fragment.loadCategories();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads categories off the main thread, then onPostExecute builds a new TabPagerAdapter and
     * swaps it into the pager. A null list, from an exception or a detached fragment, leaves the
     * current adapter in place.
     */
    public static class CategoryLoadTask extends AsyncTask<Void, Void, List<Category>> {
        public WeakReference<EntryListFragment2> fragmentRef;

        public CategoryLoadTask(EntryListFragment2 fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public List<Category> doInBackground(Void... params) {
            List<Category> categoryList = null;
            try {
                EntryListFragment2 fragment = fragmentRef.get();
                if (null != fragment && fragment.isAdded() && fragment.getActivity() != null) {
                    AppComponent component = ((MyApplication) fragment.getActivity().getApplicationContext()).getAppComponent();
                    categoryList = component.getCategories();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return categoryList;
        }

        @Override
        public void onPostExecute(List<Category> categoryList) {
            super.onPostExecute(categoryList);
            try {
                EntryListFragment2 fragment = fragmentRef.get();
                // Unlike doInBackground, this check does not look at the activity. A null list
                // skips the rebuild entirely.
                if (null != fragment && fragment.isAdded() && categoryList != null) {
                    // A fresh adapter replaces the old one rather than being changed in place, so
                    // the identity-based ids from getItemId differ from those of the pages being
                    // dropped.
                    fragment.pagerAdapter = new TabPagerAdapter(fragment.getChildFragmentManager());
                    // An empty store gets the same blank placeholder page and empty title that
                    // onCreateView uses, so the pager never has zero pages.
                    if(categoryList.isEmpty()) {
                        fragment.pagerAdapter.fragments.add(new DummyFragment());
                        fragment.pagerAdapter.titles.add("");
                    } else {
                        boolean isShowFeedCategories;
                        try {
                            // If remote config throws, categories are shown, because true is the
                            // fallback.
                            isShowFeedCategories = FirebaseRemoteConfig.getInstance().getBoolean("is_show_feed_categories");
                        } catch (Exception e) {
                            e.printStackTrace();
                            isShowFeedCategories = true;
                        }

                        if(isShowFeedCategories) {
                            for(int idx = 0; idx<categoryList.size(); idx++) {
                                // Only the first category page lists all entries; no later one
                                // does.
                                boolean isCategory = idx > 0;
                                Category category = categoryList.get(idx);
                                // The arguments are the host tab, the category id and whether to
                                // filter by that category. With three categories, pages 0, 1 and 2
                                // get isCategory false, true and true.
                                Fragment myFragment = EntryListFragment.newInstance(fragment.tabPosition, category.id, isCategory);
                                fragment.pagerAdapter.fragments.add(myFragment);
                                fragment.pagerAdapter.titles.add(category.title);
                            }
                        } else {
                            // With categories hidden, only the first category is shown, without
                            // a category filter.
                            Category category = categoryList.get(0);
                            // Only the first category's id and title are used, and the page is
                            // built as unfiltered.
                            Fragment myFragment = EntryListFragment.newInstance(fragment.tabPosition, category.id, false);
                            fragment.pagerAdapter.fragments.add(myFragment);
                            fragment.pagerAdapter.titles.add(category.title);
                        }

                    }
                    if(null != fragment.viewPager) {
                        // The saved page is selected only after the new adapter is set, since the
                        // index refers to that adapter's pages.
                        fragment.viewPager.setAdapter(fragment.pagerAdapter);
                        fragment.viewPager.setCurrentItem(fragment.savedCurrentItem);
                    }
                    if(null != fragment.tabLayout) {
                        // Tabs are built from the pager's adapter by setupWithViewPager, so the
                        // strip shows only on host tab 1 with at least two categories. A single
                        // category or the placeholder hides it.
                        if (1 == fragment.tabPosition && fragment.tabLayout.getTabCount()>1) {
                            fragment.tabLayout.setVisibility(View.VISIBLE);
                        } else {
                            fragment.tabLayout.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Public no-argument constructor, which the fragment framework needs to recreate this
     * fragment. The host tab arrives through the "position" argument instead.
     */
    public EntryListFragment2() {}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first category load starts here, after onCreateView has set viewPager and tabLayout,
        // so CategoryLoadTask finds both when it finishes.
        loadCategories();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.viewpager, container, false);

        // Saved state wins over the arguments. The page index is restored only from saved state.
        if (savedInstanceState != null) {
            tabPosition = savedInstanceState.getInt("position");
            savedCurrentItem = savedInstanceState.getInt("currentItem");
        } else {
            Bundle args = getArguments();
            if (args != null) {
                tabPosition = args.getInt("position");
            }
        }

        viewPager = v.findViewById(R.id.view_pager);
        // A one-page placeholder adapter keeps the pager and the tabs valid until CategoryLoadTask
        // delivers the categories.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        pagerAdapter.fragments.add(new DummyFragment());
        pagerAdapter.titles.add("");
        viewPager.setAdapter(pagerAdapter);

        if (getActivity() != null) {
            // The tab strip belongs to the activity layout, not to this view, so it is looked up
            // there and may be null.
            tabLayout = getActivity().findViewById(R.id.tabs);
            if (null != tabLayout) {
                // The true argument makes the tabs repopulate whenever a later adapter is set,
                // which is how CategoryLoadTask's new adapter reaches the strip.
                tabLayout.setupWithViewPager(viewPager, true);
                tabLayout.addOnTabSelectedListener(this);
                // With the placeholder adapter there is only one tab, so on a fresh view this
                // hides the strip until categories load.
                if (1 == tabPosition && tabLayout.getTabCount()>1) {
                    tabLayout.setVisibility(View.VISIBLE);
                } else {
                    tabLayout.setVisibility(View.GONE);
                }
            }
        }

        // Starts on the placeholder's only page; the saved index is applied later, by
        // CategoryLoadTask.
        viewPager.setCurrentItem(0);

        return v;
    }

    /**
     * Precedence is the MoPub flag first, then the Facebook flag, then the AdMob instance. A flag
     * that cannot be read counts as false and falls through to the next choice. Nothing is loaded
     * here; an ad is shown only if the instance built in onResume is already loaded.
     */
    public void showInterstitial() {
        try {
            boolean show;
            try {
                show = FirebaseRemoteConfig.getInstance().getBoolean("show_mopub_interstitial_entry_list");
            } catch (Exception e) {
                e.printStackTrace();
                show = false;
            }

            // Once the MoPub flag is true, no other network is tried, even when the MoPub ad is
            // not ready.
            if(show) {
                if (mopubInterstitial != null && mopubInterstitial.isReady()) {
                    mopubInterstitial.show();
                }
            } else {
                try {
                    show = FirebaseRemoteConfig.getInstance().getBoolean("show_fb_interstitial_entry_list");
                } catch (Exception e) {
                    e.printStackTrace();
                    show = false;
                }
                if(show) {
                    if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                        facebookInterstitial.show();
                    }
                } else {
                    // AdMob is used whenever both flags are false or cannot be read.
                    if (admobInterstitial != null && admobInterstitial.isLoaded()) {
                        admobInterstitial.show();
                    }
                }
            }
        } catch (Exception ex) {
        }
    }
    /**
     * Builds and places the bottom banner. A master flag can turn banners off. Otherwise the MoPub
     * flag is checked, then the Facebook flag, and AdMob is used when both are false. Every flag
     * here falls back to true when remote config throws, so repeated failures lead to the MoPub
     * banner.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            if(getActivity() == null){
                return;
            }

            boolean show;
            try {
                show = FirebaseRemoteConfig.getInstance().getBoolean("show_banner_ads_entry_list");
            } catch (Exception e) {
                e.printStackTrace();
                show = true;
            }
            if(!show) {
                return;
            }

            try {
                show = FirebaseRemoteConfig.getInstance().getBoolean("show_mopub_banner_ad_entry_list");
            } catch (Exception e) {
                e.printStackTrace();
                show = true;
            }
            if(show) {
                this.mopubBannerView = new MoPubView(getActivity());
                String adUnitId;
                try {
                    adUnitId = FirebaseRemoteConfig.getInstance().getString("mopub_banner_id_entry_list");
                    // A blank or whitespace-only id is reduced to an empty string, and a failed
                    // lookup gives the same result.
                    if(TextUtils.isEmpty(adUnitId.trim())) {
                        adUnitId = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    adUnitId = "";
                }
                this.mopubBannerView.setAdUnitId(adUnitId);
                this.mopubBannerView.setKeywords(null);
                this.mopubBannerView.setUserDataKeywords(null);
                this.mopubBannerView.loadAd();
                // The container lives in the activity layout, not in this fragment's view, which
                // is why onCreate, onDestroyView and onDestroy each empty it.
                bannerLayout = getActivity().findViewById(R.id.bannerLayoutBottom);
                bannerLayout.addView(mopubBannerView);
            }
            else {
                try {
                    show = FirebaseRemoteConfig.getInstance().getBoolean("show_facebook_banner_ad_entry_list");
                } catch (Exception e) {
                    e.printStackTrace();
                    show = true;
                }
                if(!show) {
                    // The AdMob banner is used only when both the MoPub and Facebook flags are
                    // false. AppPreferences.loadBannerAd decides where it is placed; bannerLayout
                    // is not set on this path.
                    admobBannerView = new com.google.android.gms.ads.AdView(getActivity());
                    String adUnitId;
                    try {
                        adUnitId = FirebaseRemoteConfig.getInstance().getString("admob_banner_id_entry_list");
                        if(TextUtils.isEmpty(adUnitId.trim())) {
                            adUnitId = "";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        adUnitId = "";
                    }
                    AppPreferences.loadBannerAd(getActivity(), admobBannerView, adUnitId);
                } else {
                    String adUnitId;
                    try {
                        adUnitId = FirebaseRemoteConfig.getInstance().getString("facebook_banner_id_entry_list");
                        if(TextUtils.isEmpty(adUnitId.trim())) {
                            // A blank id or a failed lookup falls back to a fixed placement
                            // string.
                            adUnitId = "YOUR_FACEBOOK_BANNER_PLACEMENT_ID";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        adUnitId = "YOUR_FACEBOOK_BANNER_PLACEMENT_ID";
                    }

                    boolean isLargeScreen = AppUtils.isLargeScreen(getActivity());
                    // Large screens, as judged by AppUtils.isLargeScreen, get the 90 dp banner
                    // height; all others get 50 dp.
                    AdSize adSize = isLargeScreen ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50;
                    facebookBannerView = new AdView(getActivity(), adUnitId, adSize);
                    facebookBannerView.loadAd();
                    bannerLayout = getActivity().findViewById(R.id.bannerLayoutBottom);
                    bannerLayout.addView(facebookBannerView);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets onCreateOptionsMenu and onPrepareOptionsMenu add to and adjust the activity's menu.
        setHasOptionsMenu(true);
        if(getActivity() != null) {
            // Empties the activity's banner container before onViewCreated adds this fragment's
            // banner. The container may not exist yet at this point, hence the null check.
            RelativeLayout bannerLayout = getActivity().findViewById(R.id.bannerLayoutBottom);
            if(bannerLayout != null) {
                bannerLayout.removeAllViews();
            }
        }
    }

    /**
     * The banners and the Facebook interstitial are released with the view, and the banners leave
     * the shared container. The MoPub interstitial is released in onDestroy.
     */
    @Override
    public void onDestroyView() {
        try {
            if (admobBannerView != null) {
                admobBannerView.destroy();
            }
        } catch (Exception e) {
        }

        try {
            if (facebookBannerView != null) {
                facebookBannerView.destroy();
                facebookBannerView = null;
            }
        } catch (Exception e) {
        }

        try {
            if (facebookInterstitial != null) {
                facebookInterstitial.destroy();
                facebookInterstitial = null;
            }
        } catch (Exception e) {
        }

        try {
            if (mopubBannerView != null) {
                mopubBannerView.destroy();
                mopubBannerView = null;
            }
            // The cast expects the container to be a RelativeLayout. If it is missing, the call
            // throws and the catch skips the clearing.
            if (getActivity() != null) {
                ((RelativeLayout) getActivity().findViewById(R.id.bannerLayoutBottom)).removeAllViews();
            }
        } catch (Exception e) {
        }
        // The activity's tabs outlive this view: onCreateView adds the listener again.
        if (tabLayout != null) {
            tabLayout.removeOnTabSelectedListener(this);
        }
        super.onDestroyView();
    }

    /**
     * Paired with the admobBannerView.resume() call in onResume.
     */
    @Override
    public void onPause() {
        try {
            if (admobBannerView != null) {
                admobBannerView.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Runs each time the menu is invalidated, so icons and titles follow the current preferences.
     * The language and layout items depend on remote config, while the refresh, mark-all-read and
     * sort items are hidden here.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem languageItem = menu.findItem(R.id.action_language);
        if(languageItem != null) {
            boolean show;
            try {
                show = FirebaseRemoteConfig.getInstance().getBoolean("is_enable_feed_language_option");
            } catch (Exception e) {
                e.printStackTrace();
                show = false;
            }
            // If the flag cannot be read, the language item is hidden.
            languageItem.setVisible(show);
        }

        MenuItem layoutTypeItem = menu.findItem(R.id.action_toggle_layout);
        if (layoutTypeItem != null) {
            String layoutType = AppPreferences.getLayoutType(getActivity());
            // The icon shows the layout the next tap switches to: list shows the double icon,
            // double shows large and large shows list, matching the cycle in
            // onOptionsItemSelected.
            if("layout_type_list".equals(layoutType)){
                layoutTypeItem.setIcon(R.drawable.ic_layout_double);
            } else if ("layout_type_double".equals(layoutType)){
                layoutTypeItem.setIcon(R.drawable.ic_layout_large);
            } else if ("layout_type_large".equals(layoutType)){
                layoutTypeItem.setIcon(R.drawable.ic_layout_list);
            }
            AppUtils.tintMenuItem(getActivity(), layoutTypeItem);

            boolean show;
            try {
                show = FirebaseRemoteConfig.getInstance().getBoolean("is_enable_layout_toggle");
            } catch (Exception e) {
                e.printStackTrace();
                // Unlike the language item, the layout toggle stays visible when remote config
                // throws.
                show = true;
            }
            layoutTypeItem.setVisible(show);
        }

        MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
        if (refreshItem != null) {
            refreshItem.setVisible(false);
        }

        MenuItem markAllReadItem = menu.findItem(R.id.action_mark_all_as_read);
        if (markAllReadItem != null) {
            markAllReadItem.setVisible(false);
        }

        MenuItem unreadOnlyItem = menu.findItem(R.id.action_toggle_unread);
        if (unreadOnlyItem != null) {
            // In unread mode the item offers to view all entries, and only that variant's icon is
            // tinted.
            if ("unread".equals(AppPreferences.getViewMode(getActivity()))) {
                unreadOnlyItem.setTitle(R.string.action_view_all).setIcon(R.drawable.ic_visibility_white_24dp);
                AppUtils.tintMenuItem(getActivity(), unreadOnlyItem);
            } else {
                unreadOnlyItem.setTitle(R.string.action_view_only_unread).setIcon(R.drawable.ic_visibility_off_white_24dp);
            }
            unreadOnlyItem.setVisible(2 != tabPosition);
            // This later call is the one that takes effect, so the item ends up hidden whatever
            // tabPosition is.
            unreadOnlyItem.setVisible(false);
        }

        MenuItem sortByDateItem = menu.findItem(R.id.action_sort_by_date);
        if(sortByDateItem != null) {
            sortByDateItem.setVisible(false);
        }
    }

    @Override
    public void onDestroy() {
        try{
            if(bannerLayout != null) {
                bannerLayout.removeAllViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Undoes the registration made in onAttach, so preference changes stop starting tasks for
        // this fragment.
        AppPreferences.prefs(getActivity()).unregisterOnSharedPreferenceChangeListener(preferenceListener);
        super.onDestroy();
        try {
            // The MoPub interstitial survives view recreation and is released only here. The
            // banner check repeats the one in onDestroyView and finds null when that has already
            // run.
            if (mopubInterstitial != null) {
                mopubInterstitial.destroy();
                mopubInterstitial = null;
            }
        } catch (Exception e) {
        }
        try {
            if (mopubBannerView != null) {
                mopubBannerView.destroy();
                mopubBannerView = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()){
            case R.id.action_toggle_unread:
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            try {
                                ((MyApplication)getActivity().getApplicationContext()).getAppComponent().prepareViewModeChange();
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The fragment may have detached while the background step
                                        // was running.
                                        if (!isAdded()) return;
                                        String expectedMode = AppPreferences.getViewMode(getActivity());
                                        // Flips between "unread" and "all_entries". Any other
                                        // stored value becomes "unread".
                                        String newMode = "unread".equals(expectedMode) ? "all_entries" : "unread";
                                        try {
                                            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("view_mode", newMode).apply();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (getActivity() != null) {
                                            getActivity().invalidateOptionsMenu();
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                })).start();
                return true;

            case R.id.action_sort_by_date:{
                boolean isSortByDate = !AppPreferences.isSortByDate(getActivity());
                try {
                    // "sort_by_date" is one of the keys preferenceListener answers with a reload.
                    // The item itself is hidden in onPrepareOptionsMenu.
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("sort_by_date", isSortByDate).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            case R.id.action_toggle_layout: {
                // Cycles list, double, large and back to list. An unknown stored value is left
                // unchanged, and the tap still counts as handled.
                String layoutType = AppPreferences.getLayoutType(getActivity());
                if ("layout_type_list".equals(layoutType)) {
                    layoutType = "layout_type_double";
                } else if ("layout_type_double".equals(layoutType)) {
                    layoutType = "layout_type_large";
                } else if ("layout_type_large".equals(layoutType)){
                    layoutType = "layout_type_list";
                } else {
                    return true;
                }
                AppPreferences.setLayoutType(getActivity(), layoutType);
                return true;
            }

            case R.id.action_language:{
                if(getActivity() == null){
                    // Without an activity the event is reported as unhandled.
                    return false;
                }
                final List<String> languageCodeList = new ArrayList<>();
                try {
                    String defaultFeedsJson;
                    try {
                        // Reads the "default_feeds_json" key directly, where FeedsRefreshTask asks
                        // AdConfig. Both fall back to the bundled asset when the value is empty.
                        defaultFeedsJson = FirebaseRemoteConfig.getInstance().getString("default_feeds_json");
                    } catch (Exception e) {
                        e.printStackTrace();
                        defaultFeedsJson = "";
                    }

                    if(TextUtils.isEmpty(defaultFeedsJson)) {
                        defaultFeedsJson = AppUtils.readAssetFile(getActivity(), "default_feeds.json");
                    }

                    final JSONArray jsonArray = new JSONObject(defaultFeedsJson).getJSONArray("defaults");

                    // Two arrays are kept parallel by index: languageCodeList holds the "id" codes
                    // that get stored, and items holds the "name" labels that the dialog shows.
                    final String[] items = new String[jsonArray.length()];
                    for(int i=0; i<jsonArray.length(); i++) {
                        languageCodeList.add(jsonArray.getJSONObject(i).getString("id"));
                        items[i] = jsonArray.getJSONObject(i).getString("name");
                    }

                    String selectedLanguageCode = AppPreferences.getFeedsLanguageCode(getActivity());
                    // Same fallback as FeedsRefreshTask: an unknown stored code marks the first
                    // language as checked.
                    final int checkedItem = languageCodeList.contains(selectedLanguageCode) ? languageCodeList.indexOf(selectedLanguageCode) : 0;
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.pref_title_post_language))
                            .setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int selectedItem) {
                                    // Tapping the language that is already checked just closes the
                                    // dialog, with no write. With checkedItem 1, tapping 1
                                    // cancels, while tapping 0 stores the first id.
                                    if(checkedItem == selectedItem) {
                                        dialogInterface.cancel();
                                    } else {
                                        try {
                                            // This writes "feeds_language_code", the key
                                            // preferenceListener answers by starting
                                            // FeedsRefreshTask.
                                            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                                                    .putString("feeds_language_code", languageCodeList.get(selectedItem)).apply();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            FirebaseAnalytics.getInstance(getActivity()).setUserProperty("feeds_language", languageCodeList.get(selectedItem));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        dialogInterface.dismiss();
                                    }
                                }
                            });
                    builder.show();
                } catch (Exception e) {
                }
                // Any JSON or dialog failure is swallowed, and the item still counts as handled.
                return true;
            }
            default:
                return false;
        }
    }
    /**
     * Registered in onAttach and removed in onDestroy. A language change reseeds the store through
     * FeedsRefreshTask, which reloads the categories itself when it finishes. The other four keys
     * only reload, and keys outside the list are ignored.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = (prefs, key) -> {
        List<String> socialPreferenceList = Arrays.asList("feeds_language_code", "layout_type", "view_mode", "sort_by_date", "global_refresh");
        // The indexOf check also screens out a null key, which a switch on a String would reject
        // with a NullPointerException.
        int idx = socialPreferenceList.indexOf(key);
        if (-1 != idx) {
            switch (key) {
                case "feeds_language_code":
                    FeedsRefreshTask feedsRefreshTask = new FeedsRefreshTask(EntryListFragment2.this);
                    feedsRefreshTask.execute();
                    break;
                case "sort_by_date":
                case "layout_type":
                case "view_mode":
                case "global_refresh":
                    loadCategories();
                    break;
            }
        }
    };

    public void loadCategories(){
        // Each call starts its own task. When several are running, each one swaps in its own
        // adapter, and the last to finish decides the pages.
        new CategoryLoadTask(EntryListFragment2.this).execute();
    }

    /* ViewPager.OnPageChangeListener */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /* TabLayout.OnTabSelectedListener */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab and page indexes match because the tabs are built from the adapter's pages.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {}

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Asks the host to scroll the page being left, by tab index, back to its top.
        entryHost.scrollToTop(tab.getPosition(), false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the context does not implement EntryPageHost, the cast throws ClassCastException,
            // which is logged, and entryHost stays null.
            entryHost = (EntryPageHost) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Registration happens on every attach and is undone only in onDestroy.
        AppPreferences.registerListener(getActivity(), preferenceListener);
    }

    /**
     * The network is chosen by AdConfig, not by the flags used in showInterstitial. An existing
     * MoPub instance is reused and reloaded on every resume. The Facebook instance is destroyed
     * and rebuilt each time, and a new AdMob interstitial is created each time.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            if(getActivity() != null) {
                boolean showMopubInterstitials = AdConfig.isMopubInterstitialEnabled();
                if(showMopubInterstitials) {
                    // Created once, with the id from remote config, and then reused. The listener
                    // and keywords are set again before each load.
                    if(mopubInterstitial  == null) {
                        String adUnitId;
                        try {
                            adUnitId = FirebaseRemoteConfig.getInstance().getString("mopub_interstitial_id_entry_list");
                            if(TextUtils.isEmpty(adUnitId.trim())) {
                                adUnitId = "";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            adUnitId = "";
                        }
                        mopubInterstitial = new MoPubInterstitial(getActivity(), adUnitId);
                    }

                    mopubInterstitial.setInterstitialAdListener(new MoPubInterstitialListener());
                    mopubInterstitial.setKeywords(null);
                    mopubInterstitial.setUserDataKeywords(null);
                    mopubInterstitial.load();
                } else {
                    boolean showFacebookInterstitials = AdConfig.isFacebookInterstitialEnabled();
                    if(showFacebookInterstitials) {
                        // Any earlier Facebook instance is destroyed before a new one is built for
                        // the current id.
                        if(facebookInterstitial != null) {
                            facebookInterstitial.destroy();
                            facebookInterstitial = null;
                        }

                        String adUnitId;
                        try {
                            adUnitId = FirebaseRemoteConfig.getInstance().getString("facebook_interstitial_id_entry_list");
                            if(TextUtils.isEmpty(adUnitId.trim())) {
                                adUnitId = "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            adUnitId = "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID";
                        }
                        facebookInterstitial = new InterstitialAd(getActivity(), adUnitId);
                        facebookInterstitial.setAdListener(new FacebookInterstitialListener());
                        if (!facebookInterstitial.isAdLoaded()){
                            // The load asks for video assets to be cached along with the ad.
                            facebookInterstitial.loadAd(EnumSet.of(CacheFlag.VIDEO));
                        }
                    } else {
                        // A new AdMob interstitial replaces the field on each resume and is handed
                        // to AppPreferences.loadInterstitialAd together with the id.
                        admobInterstitial = new com.google.android.gms.ads.InterstitialAd(getActivity());
                        String adUnitId;
                        try {
                            adUnitId = FirebaseRemoteConfig.getInstance().getString("admob_interstitial_id_entry_list");
                            if(TextUtils.isEmpty(adUnitId.trim())) {
                                adUnitId = "";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            adUnitId = "";
                        }
                        AppPreferences.loadInterstitialAd(getActivity(), admobInterstitial, adUnitId, false);
                    }
                }
            }
        } catch (Exception e) {
        }

        // Paired with the admobBannerView.pause() call in onPause.
        try {
            if (admobBannerView != null) {
                admobBannerView.resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        try {
            // A failed inflation is logged and leaves the menu without these items.
            // onPrepareOptionsMenu null-checks every item it looks up, so it copes with that.
            menuInflater.inflate(R.menu.menu_entry_list, menu);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys match the ones onCreateView reads back. The pager's current page is saved,
        // rather than savedCurrentItem, so a page the user changed to survives recreation.
        outState.putInt("position", tabPosition);
        outState.putInt("currentItem", this.viewPager.getCurrentItem());
    }
}
