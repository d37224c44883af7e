/*
 * Offers the same share-target grid as a dialog, but for content described by its arguments, and
 * turns the link into a Firebase short dynamic link before sharing when the device is online.
 * onCreate copies subject and body from the arguments, and onCreateDialog strips HTML from the
 * subject for the title. A tap either shares the raw arguments when offline, or builds new args
 * from the short link, or from the long link if shortening fails. Facebook, SMS and the generic
 * Android target each have their own share call, and all others go by package name. Each tap logs
 * the share and dismisses the dialog.
 */
package app.ui.entries;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.GridView;


import com.Afri24.News.R;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import analytics.EventLogger;

import app.AdConfig;
import app.ui.share.ShareTarget;
import app.ui.videolist.ShareAdapter;
import app.util.AppUtils;

import org.jsoup.parser.Parser;

import java.io.StringReader;

public class ShareLinkDialog extends DialogFragment{
    public ShareLinkDialog() {
        // Empty constructor is required for DialogFragment
    }

    public String shareSubject, shareBody;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments both fields stay null. Otherwise a missing key becomes "".
        if(getArguments() == null) return;
        shareSubject = getArguments().getString("shareSubject", "");
        shareBody = getArguments().getString("shareBody", "");
    }

    @Override
    @SuppressWarnings("deprecation")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if(getActivity() == null) return super.onCreateDialog(savedInstanceState);

        GridView gridview = new GridView(getActivity());
        gridview.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        // Spacing, column width and padding are in dp and converted to pixels, so the grid scales
        // with screen density.
        gridview.setHorizontalSpacing(AppUtils.dpToPx(getActivity(), 16));
        gridview.setVerticalSpacing(AppUtils.dpToPx(getActivity(), 16));
        gridview.setColumnWidth(AppUtils.dpToPx(getActivity(), 42));
        int padding = AppUtils.dpToPx(getActivity(), 22);
        gridview.setPadding(padding, padding, padding, padding);
        gridview.setClipToPadding(false);
        gridview.setSelector(android.R.color.transparent);
        gridview.setGravity(Gravity.CENTER);
        gridview.setNumColumns(GridView.AUTO_FIT);
        ShareAdapter adapter = new ShareAdapter(getActivity());
        gridview.setAdapter(adapter);

        gridview.setOnItemClickListener((parent, view, position, id) -> {
            // The position indexes ShareTarget.values(), so the adapter's item order must match
            // the enum order.
            ShareTarget target = ShareTarget.values()[position];

            // When offline, the arguments are shared as they are and no short link is requested.
            if(!AdConfig.isOnline()) {
                if(target.name().equalsIgnoreCase(ShareTarget.FACEBOOK.name())) {
                    // Offline sharing passes the original argument bundle, so it uses the
                    // unstripped subject rather than the plain-text one set in onCreateDialog.
                    AppUtils.shareToApp(getActivity(), getArguments(), target.packageName);
                } else if(target.name().equalsIgnoreCase(ShareTarget.SMS.name())) {
                    AppUtils.shareToSms(getActivity(), getArguments());
                } else if(target.name().equalsIgnoreCase(ShareTarget.ANDROID.name())) {
                    AppUtils.shareToAndroid(getActivity(), getArguments());
                } else AppUtils.shareToOther(getActivity(), getArguments(), target.packageName);
            } else {
                Activity activity = getActivity();
                // When online without arguments, nothing is shared, yet the logging call and
                // dismissal below still run.
                if(getArguments() != null) {
                    Uri uri = AppUtils.getShareUri(getArguments());

                    DynamicLink.Builder dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink();
                    dynamicLink.setLink(uri);

                    // The short link is built asynchronously, and the listeners are tied to the
                    // activity, so they are dropped if it stops first.
                    Task<ShortDynamicLink> shortLinkTask = dynamicLink.buildShortDynamicLink();
                    shortLinkTask.addOnFailureListener(activity, exception -> {});

                    shortLinkTask.addOnCompleteListener(activity, task -> {
                        // On success a non-empty short link replaces shareBody, so the shared body
                        // becomes just the link. Otherwise the body from the arguments is kept.
                        if(task.isSuccessful() && task.getResult() != null) {
                            String url = task.getResult().getShortLink().toString();
                            task.getResult().getPreviewLink().toString();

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
                            // When shortening fails, the long link from getShareUri is shared
                            // instead, so a share still happens.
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

            // This runs before the short-link callback can fire on the main thread, so the logged
            // body is the one held before this tap's link arrives, not the link itself.
            EventLogger.logShare(getActivity(), shareSubject, shareBody);

            Dialog dialog = getDialog();
            if (dialog != null) {
                dialog.dismiss();
            }
        });

        gridview.setOnItemLongClickListener((parent, view, position, id) -> {
            // A long press copies the target's label to the clipboard, and returning false leaves
            // the press unconsumed.
            ShareTarget target = ShareTarget.values()[position];
            String labelLong = getString(target.labelRes);
            AppUtils.copyToClipboard(getActivity(), labelLong, false);
            return false;
        });

        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            try {
                // Parse the subject as HTML and keep its plain text
                String subject = shareSubject;
                Parser parser = Parser.htmlParser();
                // Replacing the field means later online shares, which read shareSubject at tap
                // time, send the plain text. For example, "<b>News</b>" becomes "News". A parse
                // error keeps the subject unchanged.
                shareSubject = parser.parseInput(new StringReader(subject), "").text();
            } catch (Exception ignored) {}
            String heading = String.format("%s: %s", getString(R.string.share), shareSubject);
            builder.setView(gridview);
            builder.setTitle(heading);
            return builder.create();
        } else return super.onCreateDialog(savedInstanceState);
    }
}
