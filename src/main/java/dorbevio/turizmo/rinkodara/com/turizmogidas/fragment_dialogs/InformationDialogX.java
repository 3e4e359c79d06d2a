/*
 * The information dialog for androidx fragment managers. It builds its arguments with
 * InformationDialog.args and its view with InformationDialog.createView, so keys and layout stay
 * the same for both classes. The factories take a drawable id, or 0 to keep the layout's icon. The
 * OK handler runs the callback, if set, and then dismisses.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

/** InformationDialog for androidx fragment managers. */
public class InformationDialogX extends DialogFragment {
    /**
     * Not part of the arguments, so the dialog loses it when it is recreated.
     */
    private InformationDialog.OkCallback okCallback;

    public static InformationDialogX newInstance(String title, String text, int iconRes) {
        InformationDialogX dialog = new InformationDialogX();
        dialog.setArguments(InformationDialog.args(title, text, iconRes));
        return dialog;
    }

    public static InformationDialogX newWithDefaultIcon(String title, String text) {
        return newInstance(title, text, 0);
    }

    public InformationDialogX setOkCallback(InformationDialog.OkCallback callback) {
        okCallback = callback;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.theme_dialog_bg);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireArguments throws when no arguments were set, so instances should come from the
        // factories.
        return InformationDialog.createView(inflater, container, requireArguments(), v -> {
            if (okCallback != null) okCallback.onOk();
            dismiss();
        });
    }
}
