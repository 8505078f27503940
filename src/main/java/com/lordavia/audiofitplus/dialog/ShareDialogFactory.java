/*
 * Builds a share picker as a DialogFragment. newInstance puts the file path in the fragment's
 * arguments, and onCreateDialog reads it back, lists one label per ShareHelper.ShareTarget value
 * and passes the tapped target and the path to ShareHelper.share.
 */
package com.lordavia.audiofitplus.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.valrinor.music.dj3d.R;
import com.lordavia.common.ShareHelper;

/**
 * Makes the dialog that offers the ShareHelper targets for a video file.
 */
public class ShareDialogFactory {
    private static final String ARG_PATH = "ARG_PATH";

    /**
     * @param path the file to share
     */
    public static DialogFragment newInstance(String path) {
        ShareDialogFragment fragment = new ShareDialogFragment();
        Bundle args = new Bundle();
        // The path goes in the arguments, not a field, because the framework restores a recreated
        // fragment with its arguments bundle, so the dialog still knows the file after a rotation.
        args.putString(ARG_PATH, path);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Lists the targets in ShareHelper.ShareTarget order; a tap shares the file there.
     */
    public static class ShareDialogFragment extends DialogFragment {
        /**
         * Labels are indexed by ShareTarget position: entry i must name values()[i], and there
         * must be at least one label per target.
         */
        private static final int[] TARGET_NAMES = {R.string.share_facebook, R.string.share_youtube,
                R.string.share_instagram, R.string.share_google_plus, R.string.share_other};

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final String path = getArguments().getString(ARG_PATH);
            final ShareHelper.ShareTarget[] targets = ShareHelper.ShareTarget.values();
            String[] names = new String[targets.length];
            for (int i = 0; i < targets.length; i++) {
                names[i] = getString(TARGET_NAMES[i]);
            }
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.share)
                    .setItems(names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the tapped row's index, and it matches the target's index
                            // because names was filled in the same order.
                            ShareHelper.share(getActivity(), targets[which], path);
                        }
                    })
                    .create();
        }
    }
}
