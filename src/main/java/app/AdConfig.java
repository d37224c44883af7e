/*
 * Static access point shared app-wide: it holds the application context that isOnline and
 * getDefaultTitle read, and getters that look up ad unit ids, ad switches and the default feeds
 * JSON in Firebase Remote Config on every call. Nothing here fetches or activates remote values,
 * so a getter returns whatever the library holds at that moment, and a value activated later shows
 * up on the next call.
 */
package app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.Afri24.News.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Ad unit ids, flags and server settings. Remote config values win; the YouTube Data API address
 * and key are plain settings that default to Google's service.
 */
public class AdConfig {
    public static String youtubeApiUrl = "https://www.googleapis.com/youtube/v3/";
    public static String youtubeApiKey = "";

    // the application context, set when the application starts
    public static Context context;

    /**
     * Needs context to be set first. Returns false when the connectivity service or an active
     * network is missing, and otherwise whether that network reports itself connected.
     */
    public static boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getDefaultTitle() {
        return context.getString(R.string.app_name);
    }

    /**
     * AppUtils.getDefaultFeeds treats an empty result here as no remote JSON and reads the bundled
     * asset instead.
     */
    public static String getDefaultFeedsJson() {
        return FirebaseRemoteConfig.getInstance().getString("default_feeds_json");
    }

    public static String getNativeAdUnitId() {
        return FirebaseRemoteConfig.getInstance().getString("mopub_native_id_entry_list");
    }

    public static String getFacebookBannerId() {
        return FirebaseRemoteConfig.getInstance().getString("facebook_banner_id_youtube_list");
    }

    public static String getAdMobBannerId() {
        return FirebaseRemoteConfig.getInstance().getString("admob_banner_id_youtube_list");
    }

    public static boolean isMopubInterstitialEnabled() {
        return FirebaseRemoteConfig.getInstance().getBoolean("show_mopub_interstitial_entry_list");
    }

    public static boolean isFacebookInterstitialEnabled() {
        return FirebaseRemoteConfig.getInstance().getBoolean("show_fb_interstitial_entry_list");
    }
}
