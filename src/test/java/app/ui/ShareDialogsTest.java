/*
 * Tests the share dialogs. Both the drawer's share-app entry and ShareLinkDialog show an
 * AlertDialog whose custom view holds a GridView of five share targets. A click on a target starts
 * an activity, which the tests take off Robolectric's queue of started activities. Targets go
 * through the system chooser, or go straight to a package that resolves a plain-text SEND. A
 * channel share online becomes a channel link built from its id, while an offline share sends the
 * bundle's own title and body.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.Afri24.News.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import app.AppTestCase;
import app.ui.entries.ShareLinkDialog;
import app.util.AppUtils;
import feed.reader.app.ui.activities.MainActivity;

public class ShareDialogsTest extends AppTestCase {

    static GridView findGrid(AlertDialog dialog) {
        // The grid is the first child of AppCompat's custom panel inside the dialog.
        android.view.ViewGroup custom = dialog.findViewById(androidx.appcompat.R.id.custom);
        return (GridView) custom.getChildAt(0);
    }

    static Intent sent(MainActivity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Unwraps a chooser to the SEND intent inside it, so callers check the same intent either
        // way. getNextStartedActivity also removes that intent from the queue.
        return Intent.ACTION_CHOOSER.equals(started.getAction()) ? started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
    }

    @Test
    public void shareAppSendsStoreLinkToTheChosenTarget() {
        MainActivity activity = startApp();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_share_app, 0);
        idle(200);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Share: News Reader", dialogTitle(dialog));
        GridView grid = findGrid(dialog);
        // Five targets in all. The label at position 1 is read through the adapter's title view.
        assertEquals(5, grid.getCount());
        assertEquals("Facebook", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.title)).getText().toString());

        // ANDROID: the system chooser
        shadowOf(grid).performItemClick(0);
        // Position 0 opens the system chooser with the app name as subject and the store link at
        // the end of the text, and the dialog closes.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("News Reader", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.Afri24.News"));
        assertFalse(dialog.isShowing());

        // an installed app gets the share itself
        Intent whatsapp = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.whatsapp");
        // Registers a resolver entry for a plain-text SEND to that package, so the app counts as
        // installed. The dialog is then opened again so its targets are rebuilt.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.whatsapp";
        info.activityInfo.name = "Send";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(whatsapp, info);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_share_app, 0);
        idle(200);
        GridView again = findGrid((AlertDialog) ShadowDialog.getLatestDialog());
        shadowOf(again).performItemClick(3);
        // Target 3 now sends directly to that package instead of through the chooser.
        assertEquals("com.whatsapp", shadowOf(activity).getNextStartedActivity().getPackage());

        // a long press copies the target's label
        again.getOnItemLongClickListener().onItemLongClick(again, null, 1, 1);
        // The long press on position 1 above put that target's label on the clipboard.
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Facebook", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * Shows the dialog through the fragment manager and idles 200 ms, so the AlertDialog exists
     * before it is read.
     */
    static AlertDialog showLink(MainActivity activity, Bundle args) {
        ShareLinkDialog dialog = new ShareLinkDialog();
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "link");
        idle(200);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void shareLinkFallsBackToLongLinkOnline() {
        MainActivity activity = startApp();
        // The title arrives as HTML. The dialog shows it with the tags stripped and &amp; decoded.
        Bundle channel = AppUtils.createShareArgs("<b>Stub</b> &amp; Co", "https://example.org/x", "", "UCstubchannel", "channel");
        AlertDialog dialog = showLink(activity, channel);
        assertEquals("Share: Stub & Co", dialogTitle(dialog));
        // Position 4 sends an ACTION_SENDTO with the text in sms_body, and logs an analytics event
        // whose message starts with 'share'.
        shadowOf(findGrid(dialog)).performItemClick(4);
        idle(200);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("Stub & Co\nhttps://www.youtube.com/channel/UCstubchannel", sms.getStringExtra("sms_body"));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.startsWith("share"));
    }

    @Test
    public void shareLinkOfflineSendsTheBundle() {
        MainActivity activity = startApp();
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Bundle video = AppUtils.createShareArgs("Stub video", "https://youtu.be/vid22", "", "https://youtu.be/vid22", "video");
        // Offline, target 0 sends the bundle's title and link joined by a newline.
        shadowOf(findGrid(showLink(activity, video))).performItemClick(0);
        Intent send = sent(activity);
        assertEquals("Stub video\nhttps://youtu.be/vid22", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
