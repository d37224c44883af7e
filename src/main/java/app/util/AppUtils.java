/*
 * Static helpers used across screens: dp conversion, theme colours and icon tints drawn from the
 * saved theme, text loading from assets or HTTP, the defaults JSON lookup, YouTube links and video
 * playback, and a share flow. The share flow starts with createShareArgs, whose bundle keys are
 * read back by getShareUri, the share dialog and the share methods, so those key strings must stay
 * identical. Every activity start goes through the private startActivity, which adds
 * FLAG_ACTIVITY_NEW_TASK and swallows a missing handler.
 */
package app.util;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.Afri24.News.R;

import app.AdConfig;
import app.data.AppPreferences;
import app.ui.entries.ShareLinkDialog;
import app.ui.theme.AppTheme;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppUtils {

    public static int dpToPx(Context context, float dp) {
        // Scales by the display density and rounds: 3 dp at density 1.5 is 4.5 px, which rounds to
        // 5.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static boolean isLargeScreen(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Size classes rise from small to xlarge, so both large and xlarge screens return true.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static AppTheme getTheme(Context context) {
        try {
            return AppTheme.valueOf(AppPreferences.getThemeName(context));
        } catch (IllegalArgumentException e) {
            // An unknown stored name, such as that of a removed constant, falls back to the first
            // theme instead of failing.
            return AppTheme.values()[0];
        }
    }

    /** The saved theme's colour, or the background the refresh spinner sits on. */
    public static int getThemeColorRes(Context context, boolean primary) {
        return primary ? getTheme(context).colorRes : R.color.refresh_background;
    }

    /** Dark icons on a light theme colour, white ones on a dark colour. */
    public static boolean useDarkIcons(Context context) {
        int color = ContextCompat.getColor(context, getTheme(context).colorRes);
        // Weighted brightness from 0 to 1. White (255, 255, 255) gives 1.0 and dark icons; pure
        // red (255, 0, 0) gives 0.299 and white icons.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.6;
    }

    public static void tintMenuItem(Context context, MenuItem item) {
        Drawable icon = item.getIcon();
        if (icon == null || context == null) return;
        // mutate gives this icon its own state, so the tint does not change other users of the
        // same drawable; wrap makes tinting work on older platform versions.
        icon = DrawableCompat.wrap(icon.mutate());
        DrawableCompat.setTint(icon, useDarkIcons(context) ? ContextCompat.getColor(context, R.color.grey_deepen) : Color.WHITE);
        item.setIcon(icon);
    }

    public static void setupSearchMenuItem(Context context, MenuItem item) {
        tintMenuItem(context, item);
    }

    public static int getPlaceholder(Context context) {
        return R.drawable.placeholder;
    }

    public static String readAssetFile(Context context, String name) throws IOException {
        try (InputStream in = context.getAssets().open(name)) {
            return readAll(in);
        }
    }

    /**
     * Blocks for up to 15 s to connect and up to 15 s per read, so it must run off the main
     * thread, where Android rejects network calls.
     */
    public static String download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            // Any final status other than 200 throws an IOException that carries the url and the
            // code; disconnect runs on both success and failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(url + ": HTTP " + connection.getResponseCode());
            }
            return readAll(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Bytes are collected in full and decoded once at the end, so a multi-byte UTF-8 character
        // split across two reads still decodes correctly.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    /**
     * The object of the current feeds language in the defaults JSON (remote config first, else the
     * asset); an unknown language gives the first one.
     */
    public static JSONObject getDefaultFeeds(Context context) throws Exception {
        String json = AdConfig.getDefaultFeedsJson();
        if (TextUtils.isEmpty(json)) json = readAssetFile(context, "default_feeds.json");
        JSONArray defaults = new JSONObject(json).getJSONArray("defaults");
        String code = AppPreferences.getFeedsLanguageCode(context);
        // An empty defaults array makes the fallback below throw JSONException.
        for (int i = 0; i < defaults.length(); i++) {
            if (defaults.getJSONObject(i).getString("id").equals(code)) return defaults.getJSONObject(i);
        }
        return defaults.getJSONObject(0);
    }

    public static String channelUrl(String channelId) {
        // The id is appended unescaped, so it must already be URL-safe.
        return "https://www.youtube.com/channel/" + channelId;
    }

    public static String playlistUrl(String playlistId) {
        return "https://www.youtube.com/playlist?list=" + playlistId;
    }

    public static void openUrl(Context context, String url) {
        startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void openSearch(Context context) {
        try {
            // The search is pinned to the YouTube app; without that app, ActivityNotFoundException
            // sends the user to the web results page with an empty query.
            context.startActivity(new Intent(Intent.ACTION_SEARCH).setPackage("com.google.android.youtube")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            openUrl(context, "https://www.youtube.com/results?search_query=");
        }
    }

    /** Mode 0: the YouTube app (else the web page), 1: the web page, 2: a chooser each time. */
    public static void playVideo(Context context, String videoId, int mode) {
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId));
        // Mode 0 uses the vnd.youtube scheme only if some app resolves it, and otherwise keeps the
        // web intent; 1 and any other value open the web page directly. The preference stores the
        // mode as a string such as "0", which callers must parse.
        if (mode == 0) {
            Intent app = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
            if (app.resolveActivity(context.getPackageManager()) != null) {
                web = app;
            }
        } else if (mode == 2) {
            web = Intent.createChooser(web, null);
        }
        startActivity(context, web);
    }

    private static void startActivity(Context context, Intent intent) {
        try {
            // NEW_TASK is added so a non-activity context, such as the application context, can
            // start activities; a missing handler is only logged.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static Bundle createShareArgs(String subject, String body, String description, String id, String scheme) {
        Bundle bundle = new Bundle();
        bundle.putString("shareSubject", subject);
        bundle.putString("shareBody", body);
        bundle.putString("shareDescription", description);
        bundle.putString("shareId", id);
        bundle.putString("shareScheme", scheme);
        return bundle;
    }

    /** The web link of the video, channel or playlist that a share bundle describes. */
    public static Uri getShareUri(Bundle args) {
        String id = args.getString("shareId", "");
        String scheme = args.getString("shareScheme", "");
        if ("channel".equals(scheme)) return Uri.parse(channelUrl(id));
        if ("playlist".equals(scheme)) return Uri.parse(playlistUrl(id));
        // Without a channel or playlist scheme, a non-empty shareId is used as the link itself,
        // else shareBody. Example: id "abc" with scheme "playlist" gives the playlist?list=abc
        // page.
        return Uri.parse(TextUtils.isEmpty(id) ? args.getString("shareBody", "") : id);
    }

    public static void showShareSheet(FragmentActivity activity, FragmentManager manager, Bundle args) {
        // A null activity shows nothing.
        if (activity == null) return;
        ShareLinkDialog dialog = new ShareLinkDialog();
        dialog.setArguments(args);
        dialog.show(manager, "shareLinkDialog");
    }

    private static Intent sendIntent(Bundle args, String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, args.getString("shareSubject"))
                .putExtra(Intent.EXTRA_TEXT, text);
    }

    private static String text(Bundle args) {
        // Missing keys read as empty strings, so the text is never null; subject and body are
        // joined by a newline.
        return args.getString("shareSubject", "") + "\n" + args.getString("shareBody", "");
    }

    public static void shareToAndroid(Context context, Bundle args) {
        startActivity(context, Intent.createChooser(sendIntent(args, text(args)), null));
    }

    /** Sends the link alone, as the app of that package takes links only. */
    public static void shareToApp(Context context, Bundle args, String packageName) {
        share(context, sendIntent(args, args.getString("shareBody", "")).setPackage(packageName), args);
    }

    public static void shareToOther(Context context, Bundle args, String packageName) {
        share(context, sendIntent(args, text(args)).setPackage(packageName), args);
    }

    private static void share(Context context, Intent intent, Bundle args) {
        // When no installed app handles the pinned package, the share falls back to the system
        // chooser with subject and body, even for shareToApp's link-only text.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            shareToAndroid(context, args);
        } else startActivity(context, intent);
    }

    public static void shareToSms(Context context, Bundle args) {
        // smsto: with no number leaves the recipient to the user; the text travels in the sms_body
        // extra.
        startActivity(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", text(args)));
    }

    public static void copyToClipboard(Context context, String text, boolean showToast) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text is also used as the clip label, and the toast fills it into the copied string
        // resource.
        if (clipboard != null) clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
        if (showToast) Toast.makeText(context, context.getString(R.string.copied, text), Toast.LENGTH_SHORT).show();
    }
}
