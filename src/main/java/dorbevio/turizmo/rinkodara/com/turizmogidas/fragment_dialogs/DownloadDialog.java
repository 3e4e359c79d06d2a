/*
 * Builds a confirmation alert for downloading a given number of bytes. newInstance stores the
 * count in the arguments, and onCreateDialog turns it into megabytes with one decimal for the
 * message. The positive button runs the callback set through setCallback, and cancel only closes
 * the dialog. The callback is kept only in a field, so after the fragment is recreated confirming
 * does nothing.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

import java.util.Locale;

/**
 * Asks whether to download the given amount of data for offline use; the callback runs on "download".
 */
public class DownloadDialog extends DialogFragment {
    private static final String BUNDLE_BYTES = "bytes";

    private Callback callback;

    public interface Callback {
        void onDownloadConfirmed();
    }

    public static DownloadDialog newInstance(long bytes) {
        Bundle args = new Bundle();
        args.putLong(BUNDLE_BYTES, bytes);
        DownloadDialog fragment = new DownloadDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Divides by 1024 × 1024. For example, 5,767,168 bytes gives 5.5, formatted with the
        // default locale's decimal sign.
        double megabytes = getArguments().getLong(BUNDLE_BYTES) / (1024.0 * 1024.0);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.download_dialog_title)
                .setMessage(getString(R.string.download_dialog_msg, String.format(Locale.getDefault(), "%.1f", megabytes)))
                .setPositiveButton(R.string.download_dialog_download, (dialog, which) -> {
                    if (callback != null) callback.onDownloadConfirmed();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
