/*
 * Shows an information message as a framework DialogFragment. It shares argument keys and view
 * building with InformationDialogX through the package-level args and createView. newInstance
 * stores the title, the text and icon 0. onCreateDialog removes the window title bar, and onResume
 * sets the background. onCreateView builds the layout with an OK handler that runs the callback,
 * if set, and then dismisses.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

/**
 * A message with a title, an icon and an OK button; only OK runs the callback. InformationDialogX
 * is the same dialog for androidx fragment managers.
 */
public class InformationDialog extends DialogFragment {
    static final String ARG_TITLE = "title";
    static final String ARG_TEXT = "text";
    static final String ARG_ICON = "icon";

    public interface OkCallback {
        void onOk();
    }

    /**
     * Kept only in this field and not in the arguments, so a recreated dialog has no callback.
     */
    private OkCallback okCallback;

    public static InformationDialog newInstance(String title, String text) {
        InformationDialog dialog = new InformationDialog();
        dialog.setArguments(args(title, text, 0));
        return dialog;
    }

    /**
     * Returns this so the call can follow newInstance in one expression.
     */
    public InformationDialog setOkCallback(OkCallback callback) {
        okCallback = callback;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to come before the dialog gets content, which it does not have yet at
        // this point.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the window background again on every resume.
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.theme_dialog_bg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container, getArguments(), v -> {
            if (okCallback != null) okCallback.onOk();
            dismiss();
        });
    }

    /** icon: a drawable id, or 0 for the default icon. */
    static Bundle args(String title, String text, int icon) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_TEXT, text);
        args.putInt(ARG_ICON, icon);
        return args;
    }

    /**
     * The caller passes in the OK listener, so each dialog class attaches its own callback and
     * dismiss. The title view is hidden when Utils.isEmpty reports the title empty.
     */
    static View createView(LayoutInflater inflater, ViewGroup container, Bundle args, View.OnClickListener onOk) {
        View root = inflater.inflate(R.layout.dialog_information, container, false);
        TextView title = root.findViewById(R.id.info_title);
        title.setText(args.getString(ARG_TITLE));
        title.setVisibility(Utils.yesOrGone(!Utils.isEmpty(args.getString(ARG_TITLE))));
        ((TextView) root.findViewById(R.id.info_text)).setText(args.getString(ARG_TEXT));
        // Icon 0 leaves the icon that the layout already has.
        if (args.getInt(ARG_ICON) != 0) ((ImageView) root.findViewById(R.id.info_icon)).setImageResource(args.getInt(ARG_ICON));
        root.findViewById(R.id.ok_button).setOnClickListener(onOk);
        return root;
    }
}
