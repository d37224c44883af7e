package app.ui.entries;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.GridView;

import androidx.appcompat.app.AlertController;

import com.Afri24.News.R;
import com.google.firebase.dynamiclinks.internal.zzo;

import d.b.k.l_2;
import d.l.d.b;

import e.d.b.b.o.c_2;
import e.d.b.b.o.d_2;
import e.d.b.b.o.h_2;
import e.f.q;

import app.AdConfig;
import app.ui.share.ShareTarget;
import app.ui.videolist.ShareAdapter;
import app.util.AppUtils;

import l.a.i.g_2;
import l.a.i.m_2;

import java.io.StringReader;

public class ShareLinkDialog extends b{
    public ShareLinkDialog() {
        // Empty constructor is required for DialogFragment
    }

    public String shareSubject, shareBody;

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);

        // Without g_4 both fields stay null. Otherwise a missing key becomes "".
        if(g_4 == null) return;
        shareSubject = g_4.getString("shareSubject", "");
        shareBody = g_4.getString("shareBody", "");
    }

    @Override
    @SuppressWarnings("deprecation")
    public Dialog l(Bundle savedInstanceState) {
        if(j() == null) return super.l(savedInstanceState);

        GridView gridview = new GridView(j());
        gridview.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        gridview.setHorizontalSpacing(AppUtils.dpToPx(j(), 16));
        gridview.setVerticalSpacing(AppUtils.dpToPx(j(), 16));
        gridview.setColumnWidth(AppUtils.dpToPx(j(), 42));
        int padding = AppUtils.dpToPx(j(), 22);
        gridview.setPadding(padding, padding, padding, padding);
        gridview.setClipToPadding(false);
        gridview.setSelector(android.R.color.transparent);
        gridview.setGravity(Gravity.CENTER);
        gridview.setNumColumns(GridView.AUTO_FIT);
        ShareAdapter adapter = new ShareAdapter(j());
        gridview.setAdapter(adapter);

        gridview.setOnItemClickListener((parent, view, position, id) -> {
            ShareTarget target = ShareTarget.values()[position];

            // When offline, g_4 is shared as it is and no short link is requested.
            if(!AdConfig.isOnline()) {
                if(target.name().equalsIgnoreCase(ShareTarget.FACEBOOK.name())) {
                    AppUtils.shareToApp(j(), g_4, target.packageName);
                } else if(target.name().equalsIgnoreCase(ShareTarget.SMS.name())) {
                    AppUtils.shareToSms(j(), g_4);
                } else if(target.name().equalsIgnoreCase(ShareTarget.ANDROID.name())) {
                    AppUtils.shareToAndroid(j(), g_4);
                } else AppUtils.shareToOther(j(), g_4, target.packageName);
            } else {
                // The activity is captured because the callback runs after this dialog has already
                // been dismissed.
                Activity activity = j();
                // When online but g_4 is null, nothing is shared, yet the logging call and
                // dismissal below still run.
                if(g_4 != null) {
                    Uri uri = AppUtils.getShareUri(g_4);

                    e.d.d.g.a dynamicLink = e.d.d.g.b.b().a();
                    dynamicLink.a(uri);

                    h_2 shortLinkTask = dynamicLink.a();
                    // Failures are handled by the completion listener below, so this listener does
                    // nothing.
                    shortLinkTask.a(activity, (d_2) exception -> {});

                    shortLinkTask.a(activity, (c_2<Object>) task -> {
                        // A successful result replaces shareBody with the short link only when
                        // that link is non-empty.
                        if(task.d() && task.b() != null) {
                            String url = ((zzo) task.b()).b.toString();
                            ((zzo) task.b()).c.toString();

                            if(!TextUtils.isEmpty(url))
                                shareBody = url;

                            Bundle args = AppUtils.createShareArgs(shareSubject, shareBody, "", "", "");
                            if(target.name().equalsIgnoreCase(ShareTarget.FACEBOOK.name())) {
                                AppUtils.shareToApp(activity, args, target.packageName);
                            } else if(target.name().equalsIgnoreCase(ShareTarget.SMS.name())) {
                                AppUtils.shareToSms(activity, args);
                            } else if(target.name().equalsIgnoreCase(ShareTarget.ANDROID.name())) {
                                AppUtils.shareToAndroid(activity, args);
                            } else AppUtils.shareToOther(activity, args, target.packageName);

                        } else {
                            // Any failure shares the long link built from the bundle instead.
                            shareBody = uri.toString();

                            Bundle args = AppUtils.createShareArgs(shareSubject, shareBody, "", "", "");
                            if(target.name().equalsIgnoreCase(ShareTarget.FACEBOOK.name())) {
                                AppUtils.shareToApp(activity, args, target.packageName);
                            } else if(target.name().equalsIgnoreCase(ShareTarget.SMS.name())) {
                                AppUtils.shareToSms(activity, args);
                            } else if(target.name().equalsIgnoreCase(ShareTarget.ANDROID.name())) {
                                AppUtils.shareToAndroid(activity, args);
                            } else AppUtils.shareToOther(activity, args, target.packageName);
                        }
                    });
                }
            }

            // This runs right away, before the short link arrives, so it receives the shareBody
            // from before the callback.
            q.a(j(), shareSubject, shareBody);

            Dialog dialog = h0;
            if (dialog != null) {
                dialog.dismiss();
            }
        });

        gridview.setOnItemLongClickListener((parent, view, position, id) -> {
            ShareTarget target = ShareTarget.values()[position];
            String labelLong = c(target.labelRes);
            AppUtils.copyToClipboard(j(), labelLong, false);
            return false;
        });

        if (j() != null) {
            l_2.a builder = new l_2.a(j());
            // A parse failure leaves the raw subject. Success overwrites shareSubject, so later
            // shares use the stripped text too.
            try {
                // Parse the subject as HTML and keep its plain text
                String subject = shareSubject;
                g_2 parser = g_2.a();
                m_2 treeBuilder = parser.a;
                treeBuilder.a(new StringReader(subject), "", parser);
                treeBuilder.c();
                shareSubject = treeBuilder.d.v();
            } catch (Exception ignored) {}
            String heading = String.format("%s: %s", c(R.string.share), shareSubject);
            AlertController.b values = builder.a;
            values.z = gridview;
            values.y = 0;
            values.E = false;
            values.f = heading;
            return builder.a();
        } else return super.l(savedInstanceState);
    }
}
