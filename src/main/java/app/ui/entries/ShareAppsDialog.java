package app.ui.entries;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.GridView;

import androidx.appcompat.app.AlertController;

import com.Afri24.News.R;

import d.b.k.l_2;
import d.l.d.b;

import app.ui.share.ShareTarget;
import app.ui.videolist.ShareAdapter;
import app.util.AppUtils;

/**
 * Share to any of the supported apps
 */
public class ShareAppsDialog extends b{
    public ShareAppsDialog() {
        // Empty constructor is required for DialogFragment
    }

    public String shareSubject, shareBody;

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);

        // The subject is always the app name. shareBody is read only when g_4 exists and may stay
        // null.
        shareSubject = c(R.string.app_name);
        if(g_4 != null) {
            shareBody = g_4.getString("shareBody");
        }
    }

    @Override
    public Dialog l(Bundle savedInstanceState) {
        // Without j() there is nothing to build the grid with, so the default dialog is returned.
        if(j() == null) return super.l(savedInstanceState);

        GridView gridview = new GridView(j());
        gridview.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        gridview.setHorizontalSpacing(AppUtils.dpToPx(j(), 16));
        gridview.setVerticalSpacing(AppUtils.dpToPx(j(), 16));
        // Columns are 42 dp wide, and AUTO_FIT fits as many as the dialog width allows.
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
            // The grid position indexes ShareTarget.values(), so ShareAdapter must list targets in
            // enum order.
            ShareTarget target = ShareTarget.values()[position];
            Bundle args = AppUtils.createShareArgs(shareSubject, shareBody, "", "", "");

            // ANDROID goes through the system share path. Every other target is sent to its
            // packageName.
            if(target.name().equalsIgnoreCase(ShareTarget.ANDROID.name())) {
                AppUtils.shareToAndroid(j(), args);
            } else AppUtils.shareToOther(j(), args, target.packageName);

            Dialog dialog = h0;
            if (dialog != null) {
                dialog.dismiss();
            }
        });

        gridview.setOnItemLongClickListener((parent, view, position, id) -> {
            ShareTarget target = ShareTarget.values()[position];
            String labelLong = c(target.labelRes);
            AppUtils.copyToClipboard(j(), labelLong, false);
            // Returning false leaves the long press unconsumed after the label is copied.
            return false;
        });

        if (j() != null) {
            l_2.a builder = new l_2.a(j());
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
