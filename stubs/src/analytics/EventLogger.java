/*
 * Stand-in for the outside analytics event logger the screens call: a share, a played video and a
 * search each become one event of the FirebaseAnalytics stand-in.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class EventLogger {
    public static void logShare(Context context, String subject, String body) {
        log(context, "share", subject, body, null);
    }

    public static void logSelectContent(Context context, String title, String url, String contentType) {
        log(context, "select_content", title, url, contentType);
    }

    public static void logSearch(Context context, String query) {
        log(context, "search", query, null, null);
    }

    private static void log(Context context, String event, String name, String value, String type) {
        Bundle bundle = new Bundle();
        bundle.putString("item_name", name);
        bundle.putString("item_id", value);
        bundle.putString("content_type", type);
        FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
    }
}
