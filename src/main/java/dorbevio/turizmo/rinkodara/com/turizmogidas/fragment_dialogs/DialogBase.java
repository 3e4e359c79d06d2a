/*
 * Adds soft keyboard helpers to an androidx DialogFragment. Callers put the hide flag into the
 * arguments bundle with addArg_hideKeyboardOnDismiss before setArguments. onDismiss reads that
 * flag and hides the keyboard before the normal dismissal. Both helpers get the input method
 * service from the context and do nothing while the fragment has no context.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/** Dialog with soft keyboard helpers; with the hide-keyboard argument set, dismissing it hides the keyboard. */
public class DialogBase extends DialogFragment {
    private static final String ARG_HIDE_KEYBOARD_ON_DISMISS = "hide_keyboard_on_dismiss";

    /**
     * Returns the same bundle, so the call can wrap a bundle being built.
     */
    public static Bundle addArg_hideKeyboardOnDismiss(Bundle args, boolean hide) {
        args.putBoolean(ARG_HIDE_KEYBOARD_ON_DISMISS, hide);
        return args;
    }

    @SuppressWarnings("deprecation")
    protected void toggleKeyboard() {
        InputMethodManager imm = inputMethodManager();
        // Shows the keyboard when it is hidden and hides it when it is showing.
        if (imm != null) imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    protected void hideKeyboard() {
        InputMethodManager imm = inputMethodManager();
        // Uses the dialog window's decor view for the window token and falls back to the
        // fragment's view when there is no dialog window. With neither one, nothing is hidden.
        View view = getDialog() != null && getDialog().getWindow() != null ? getDialog().getWindow().getDecorView() : getView();
        if (imm != null && view != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Runs before super.onDismiss, while the dialog and its window still exist.
        if (getArguments() != null && getArguments().getBoolean(ARG_HIDE_KEYBOARD_ON_DISMISS)) hideKeyboard();
        super.onDismiss(dialog);
    }

    private InputMethodManager inputMethodManager() {
        Context context = getContext();
        return context == null ? null : (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
