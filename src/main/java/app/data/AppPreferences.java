/*
 * Reads and writes the default shared preferences, and turns one language object of the defaults
 * JSON into database rows. Every setter uses apply, so the new value is visible in memory at once
 * while the disk write happens in the background. Per-item keys are a fixed prefix plus a numeric
 * id, so these methods and any screen that reads the same keys must build them the same way. The
 * parse methods only return lists and write nothing themselves.
 */
package app.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RelativeLayout;

import com.Afri24.News.R;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import app.data.entity.Feed;
import app.feeds.core.data.model.CategoryItem;
import app.ui.theme.AppTheme;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's settings, under the keys the screens also read and write directly.
 */
public class AppPreferences {

    public static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * SharedPreferences holds registered listeners only weakly, so the caller must keep its own
     * reference for callbacks to keep arriving.
     */
    public static void registerListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs(context).registerOnSharedPreferenceChangeListener(listener);
    }

    public static String getLayoutType(Context context) {
        return prefs(context).getString("layout_type", "layout_type_large");
    }

    public static void setLayoutType(Context context, String layoutType) {
        prefs(context).edit().putString("layout_type", layoutType).apply();
    }

    public static String getViewMode(Context context) {
        return prefs(context).getString("view_mode", "all_entries");
    }

    public static boolean isSortByDate(Context context) {
        return prefs(context).getBoolean("sort_by_date", false);
    }

    public static String getFeedsLanguageCode(Context context) {
        return prefs(context).getString("feeds_language_code", "");
    }

    public static void setDefaultFeedsVersion(Context context, int version) {
        prefs(context).edit().putInt("default_feeds_version", version).apply();
    }

    public static void setCategoryFlag(Context context, int categoryId, boolean flag) {
        prefs(context).edit().putBoolean("category_flag_" + categoryId, flag).apply();
    }

    public static void setCategoryCount(Context context, int categoryId, int count) {
        prefs(context).edit().putInt("category_count_" + categoryId, count).apply();
    }

    public static void setCategoryRefreshed(Context context, int feedId, boolean refreshed) {
        prefs(context).edit().putBoolean("is_category_refreshed_" + feedId, refreshed).apply();
    }

    public static void setCurrentListPosition(Context context, int feedId, int position) {
        // There is no separator before the id: feed 12 is stored under "current_list_position12".
        prefs(context).edit().putInt("current_list_position" + feedId, position).apply();
    }

    public static void setSearch(Context context, boolean isSearch) {
        prefs(context).edit().putBoolean("is_search", isSearch).apply();
    }

    public static void setSearchQuery(Context context, String query) {
        prefs(context).edit().putString("search_query", query).apply();
    }

    public static boolean isYoutubeTermsAccepted(Context context) {
        return prefs(context).getBoolean("youtube_terms_and_privacy", false);
    }

    public static void setYoutubeTermsAccepted(Context context, boolean accepted) {
        prefs(context).edit().putBoolean("youtube_terms_and_privacy", accepted).apply();
    }

    public static void setYoutubeTypesUpdated(Context context, boolean updated) {
        prefs(context).edit().putBoolean("is_youtube_types_updated", updated).apply();
    }

    public static String getYoutubePlayerMode(Context context) {
        return prefs(context).getString("youtube_player_mode", "0");
    }

    public static void setYoutubePlayerMode(Context context, String mode) {
        prefs(context).edit().putString("youtube_player_mode", mode).apply();
    }

    public static void saveScrollPosition(Context context, int typeId, int position) {
        prefs(context).edit().putInt("scrolled_position" + typeId, position).apply();
    }

    // the next page token of a YouTube tab
    public static String getTypeValue(Context context, int typeId) {
        return prefs(context).getString("type_value" + typeId, "");
    }

    public static void saveTypeValue(Context context, int typeId, String value) {
        prefs(context).edit().putString("type_value" + typeId, value).apply();
    }

    /**
     * Stores an AppTheme constant name, by default the first constant's. AppUtils.getTheme parses
     * it back and falls back to the first theme for an unknown name.
     */
    public static String getThemeName(Context context) {
        return prefs(context).getString("theme_app", AppTheme.values()[0].name());
    }

    public static void setToolbarClicked(Context context) {
        // Stores the click time in milliseconds since the epoch, not a flag.
        prefs(context).edit().putLong("toolbar_clicked", System.currentTimeMillis()).apply();
    }

    /**
     * The news feeds ("feeds") and the YouTube channels and playlists ("youtube") of one language
     * of the defaults JSON. Each category comes first, as a feed row under its own id with no url:
     * a category page reads its title from there, and the feeds' generated ids follow it.
     */
    public static List<Feed> parseFeeds(AppDatabase database, JSONObject language) throws JSONException {
        // Rows come out in three groups: category rows with their JSON id as primary key, then
        // news feeds, then one row per YouTube tab. Example: categories 1 to 3 are stored with ids
        // 1 to 3, so the first news feed, left at id 0, gets id 4 from autoGenerate.
        List<Feed> feeds = new ArrayList<>();
        for (CategoryItem item : parseCategoryItems(language)) {
            // Only items with an empty uniqueId are categories. YouTube tabs from the same list
            // are skipped here and added below from a second parse.
            if (item.uniqueId.isEmpty()) {
                Feed category = new Feed();
                category.id = item.typeId;
                category.title = item.title;
                feeds.add(category);
            }
        }
        // A missing "feeds" array gives no news feeds, but a feed object without title, url or
        // category_id throws JSONException and aborts the whole parse.
        JSONArray array = language.optJSONArray("feeds");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            Feed feed = new Feed();
            feed.title = object.getString("title");
            feed.url = object.getString("url");
            feed.categoryId = object.getInt("category_id");
            feeds.add(feed);
        }
        // YouTube rows keep url empty and categoryId 0, so the url-based feed queries never return
        // them. Their id is generated, not taken from the tab's typeId.
        for (CategoryItem item : parseYoutubeTypes(language)) {
            Feed feed = new Feed();
            feed.title = item.title;
            feed.uniqueId = item.uniqueId;
            feed.isChannel = item.isChannel;
            feeds.add(feed);
        }
        return feeds;
    }

    /**
     * The news categories ("categories") and the YouTube tabs ("youtube") of one language.
     */
    public static List<CategoryItem> parseCategoryItems(JSONObject language) throws JSONException {
        // Categories come before YouTube tabs. insertCategoryItems replaces on typeId, so a tab
        // that shares an id with a category overwrites that category.
        List<CategoryItem> items = new ArrayList<>();
        JSONArray array = language.optJSONArray("categories");
        for (int i = 0; array != null && i < array.length(); i++) {
            CategoryItem item = new CategoryItem();
            // Categories carry no unique_id, so uniqueId stays empty and isChannel stays 0.
            item.typeId = array.getJSONObject(i).getInt("id");
            item.title = array.getJSONObject(i).getString("title");
            items.add(item);
        }
        items.addAll(parseYoutubeTypes(language));
        return items;
    }

    public static List<CategoryItem> parseYoutubeTypes(JSONObject language) throws JSONException {
        List<CategoryItem> items = new ArrayList<>();
        JSONArray array = language.optJSONArray("youtube");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            CategoryItem item = new CategoryItem();
            item.typeId = object.getInt("id");
            item.title = object.getString("title");
            item.uniqueId = object.getString("unique_id");
            // A tab without is_channel counts as a channel (1).
            item.isChannel = object.optInt("is_channel", 1);
            items.add(item);
        }
        return items;
    }

    public static void loadBannerAd(Activity activity, AdView adView, String adUnitId) {
        adView.setAdUnitId(adUnitId);
        adView.loadAd();
        // The banner is added only if the activity's layout has bannerLayoutBottom. An adView that
        // already has a parent makes addView throw.
        RelativeLayout bannerLayout = activity.findViewById(R.id.bannerLayoutBottom);
        if (bannerLayout != null) {
            bannerLayout.addView(adView);
        }
    }

    public static void loadInterstitialAd(Activity activity, InterstitialAd interstitialAd, String adUnitId, boolean show) {
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.loadAd();
        // The interstitial is shown only if it reports loaded at this moment; otherwise this call
        // shows nothing.
        if (show && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
