/*
 * Stand-in for the outside helper the videos screen calls: builds the intents that open a channel
 * or a playlist in the YouTube app, and throws when that app is not installed.
 */
package youtube;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * channelIntent pins a VIEW intent for the channel URL to the YouTube package, then requires
 * PackageManager to resolve it.
 */
public class YoutubeAppIntents {
    private static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    public static Intent channelIntent(Context context, String channelId) {
        Intent intent = viewIntent(context, Uri.parse("https://www.youtube.com/channel/" + channelId));
        checkInstalled(intent, context);
        return intent;
    }

    public static Intent viewIntent(Context context, Uri uri) {
        return new Intent(Intent.ACTION_VIEW, uri).setPackage(YOUTUBE_PACKAGE);
    }

    public static void checkInstalled(Intent intent, Context context) {
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            throw new ActivityNotFoundException("The YouTube app is not installed");
        }
    }
}
