/*
 * Builds an alert dialog with the YouTube terms text in one of two forms, chosen by a flag stored
 * in the fragment's arguments. Only the accept button writes anything; OK and cancel leave the
 * preference as it was.
 */
package app.ui.entries;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.Afri24.News.R;

import app.data.AppPreferences;

/**
 * The YouTube terms and privacy dialog. Accepting writes the "youtube_terms_and_privacy"
 * preference, which the YouTube screen watches; readOnly shows the text with an OK button only.
 */
public class LegalDocsFragment extends DialogFragment {

    /**
     * The flag goes into arguments rather than a field so it survives the system recreating the
     * fragment. requireArguments in onCreateDialog throws if the fragment was built without this
     * method.
     */
    public static LegalDocsFragment newInstance(boolean readOnly) {
        LegalDocsFragment fragment = new LegalDocsFragment();
        Bundle args = new Bundle();
        args.putBoolean("read_only", readOnly);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.youtube_terms)
                .setMessage(R.string.youtube_terms_message);
        if (requireArguments().getBoolean("read_only")) {
            return builder.setPositiveButton(R.string.ok, null).create();
        }
        return builder
                .setPositiveButton(R.string.accept, (dialog, which) ->
                        AppPreferences.setYoutubeTermsAccepted(requireActivity(), true))
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
