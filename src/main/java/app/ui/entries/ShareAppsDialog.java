/*
 * Shows a grid of share targets in a dialog and sends the app name as subject, plus an optional
 * body from the arguments, to whichever target is tapped. onCreate fills the two public fields,
 * onCreateDialog builds the grid and title from them, and the click listener reads them at tap
 * time. A tap shares and then dismisses the dialog. A long press copies the target's label to the
 * clipboard instead.
 */
package app.ui.entries;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.GridView;


import com.Afri24.News.R;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.ui.share.ShareTarget;
import app.ui.videolist.ShareAdapter;
import app.util.AppUtils;

/**
 * Share to any of the supported apps
 */
public class ShareAppsDialog extends DialogFragment{
    public ShareAppsDialog() {
        // Empty constructor is required for DialogFragment
    }

    public String shareSubject, shareBody;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The subject is always the app name. shareBody comes only from arguments and may stay
        // null.
        shareSubject = getString(R.string.app_name);
        if(getArguments() != null) {
            shareBody = getArguments().getString("shareBody");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without an activity there is no grid to build, so the default dialog is returned.
        if(getActivity() == null) return super.onCreateDialog(savedInstanceState);

        // Sizes are given in dp and converted, so the spacing of 16 and the column width of 42
        // scale with screen density. AUTO_FIT fits as many 42dp columns as the width allows.
        GridView gridview = new GridView(getActivity());
        gridview.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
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
            // The grid position indexes ShareTarget.values() directly, so the adapter must list
            // targets in enum order.
            ShareTarget target = ShareTarget.values()[position];
            // The three trailing arguments are passed as empty strings.
            Bundle args = AppUtils.createShareArgs(shareSubject, shareBody, "", "", "");

            // The generic Android target goes to the system share path, and every other target is
            // sent to its own package name.
            if(target.name().equalsIgnoreCase(ShareTarget.ANDROID.name())) {
                AppUtils.shareToAndroid(getActivity(), args);
            } else AppUtils.shareToOther(getActivity(), args, target.packageName);

            Dialog dialog = getDialog();
            if (dialog != null) {
                dialog.dismiss();
            }
        });

        gridview.setOnItemLongClickListener((parent, view, position, id) -> {
            ShareTarget target = ShareTarget.values()[position];
            String labelLong = getString(target.labelRes);
            AppUtils.copyToClipboard(getActivity(), labelLong, false);
            // Returning false leaves the long press unconsumed.
            return false;
        });

        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The title reads as the share label, a colon, then the app name.
            String heading = String.format("%s: %s", getString(R.string.share), shareSubject);
            builder.setView(gridview);
            builder.setTitle(heading);

            return builder.create();
        } else return super.onCreateDialog(savedInstanceState);
    }
}
