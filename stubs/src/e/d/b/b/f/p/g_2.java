/*
 * Stand-in for the outside helper the files call as e.d.b.b.f.p.g_2: builds the intents that open a
 * channel or a playlist in the YouTube app, and throws when that app is not installed.
 */
package e.d.b.b.f.p;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class g_2 {
    private static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    public static Intent b(Context context, String channelId) {
        Intent intent = a(context, Uri.parse("https://www.youtube.com/channel/" + channelId));
        a(intent, context);
        return intent;
    }

    public static Intent a(Context context, Uri uri) {
        return new Intent(Intent.ACTION_VIEW, uri).setPackage(YOUTUBE_PACKAGE);
    }

    public static void a(Intent intent, Context context) {
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            throw new ActivityNotFoundException("The YouTube app is not installed");
        }
    }
}
