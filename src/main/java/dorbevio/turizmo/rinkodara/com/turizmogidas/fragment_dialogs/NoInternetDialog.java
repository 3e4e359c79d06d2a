/*
 * Shows a title-less dialog saying the network is unavailable, with an optional explanation string
 * and two buttons that each run an optional callback and then close the dialog. newInstance puts
 * the explanation resource id into the arguments and hands the callbacks over through setters;
 * onCreateView reads the id back and wires the buttons. Callbacks live only in fields, so a copy
 * recreated by the system has none, and its buttons just dismiss.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.adapters.TravelSelectDialogAdapter;

public class NoInternetDialog extends DialogFragment {
    /**
     * Argument key for the explanation string resource; code that fills the arguments directly
     * must use the same key.
     */
    private static final String BUNDLE_EXPLANATION = "txt";

    private TryagainCallback tryCallback;
    private CancelCallback cancelCallback;

    private TravelSelectDialogAdapter adapter;

    private static final String TAG = "NoInternetDialog";

    public interface TryagainCallback {
        void onTryAgain();
    }

    public interface CancelCallback {
        void onCancel();
    }

    public static NoInternetDialog newInstance(int explanationStringId,
                                               TryagainCallback callback, CancelCallback cancelCallback) {
        Bundle args = new Bundle();
        // Ids of 0 or below are left out, so onCreateView falls back to -1 and keeps the layout's
        // own text.
        if (explanationStringId > 0)
            args.putInt(BUNDLE_EXPLANATION, explanationStringId);
        NoInternetDialog fragment = new NoInternetDialog();
        fragment.setArguments(args);
        fragment.setTryCallback(callback);
        fragment.setCancelCallback(cancelCallback);
        return fragment;
    }

    @Nullable
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        // Must run before the fragment's view becomes the dialog content, which is why it is done
        // here and not in onCreateView.
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return d;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guarded against a dialog that has no window.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.theme_dialog_bg);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_no_internet, container, false);

        Bundle args = getArguments();
        if (args != null) {
            int explanationRes = args.getInt(BUNDLE_EXPLANATION, -1);
            if (explanationRes > 0) {
                TextView explanationView = rootView.findViewById(R.id.explanation_text);
                explanationView.setText(getString(explanationRes));
            }
        }

        Button tryagain = rootView.findViewById(R.id.try_again);
        tryagain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tryCallback != null) {
                    tryCallback.onTryAgain();
                }
                // Dismiss runs after the callback whether or not one is set.
                dismiss();
            }
        });

        TextView cancel = rootView.findViewById(R.id.cancel);
        cancel.setOnClickListener(v -> {
            if (cancelCallback != null) {
                cancelCallback.onCancel();
            }
            dismiss();
        });
        return rootView;
    }

    public void setTryCallback(TryagainCallback tryCallback) {
        this.tryCallback = tryCallback;
    }

    public void setCancelCallback(CancelCallback callback) {
        this.cancelCallback = callback;
    }
}
