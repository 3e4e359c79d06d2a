/*
 * Asks for a team name in a dialog without a title, with the soft keyboard opened on the name
 * field. A name of three or more characters goes to the registered callback, after which the
 * keyboard is hidden and the dialog dismissed. Shorter input shows a toast and keeps the dialog
 * open, and cancel dismisses without calling back.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.adapters.TravelSelectDialogAdapter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.DoneActionListener;

public class GamePlayerNameDialog extends DialogFragment {
    private TravelSelectDialogAdapter adapter;
    private OnButtonClick callback;

    private static final String BUNDLE_DATA_SIZE = "data_size";

    /**
     * Takes no arguments. The callback must be set with setCallback before showing, or a valid
     * submit just closes the dialog.
     */
    public static GamePlayerNameDialog newInstance() {
        return new GamePlayerNameDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature works only before the window's content is set, so it is called here while
        // the dialog is freshly created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied in onResume, by which time the dialog and its window exist, and it replaces the
        // default window background.
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.theme_dialog_bg);
    }


    public void setCallback(OnButtonClick callback) {
        this.callback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_game_team_name, container, false);

        Button submit = root.findViewById(R.id.submit);
        final EditText teamName = root.findViewById(R.id.team_name);
        // DoneActionListener gets the submit button for the field's keyboard editor action.
        teamName.setOnEditorActionListener(new DoneActionListener(submit));
        //open heyboard

        teamName.requestFocus();
        // Focus is requested first so that the keyboard opened next types into the name field.
        openHeyboard(teamName);



        // Length counts every character, spaces included: 0 characters shows the enter-name error,
        // 1 or 2 show the too-short error, and 3 or more, such as "Ana" or three spaces, are
        // accepted.
        submit.setOnClickListener(v -> {
            if(teamName.getText().length() == 0){
                Toast.makeText(getActivity(), R.string.error_game_enter_teamname, Toast.LENGTH_LONG).show();
            }
            else if(teamName.getText().length() <= 2) {
                Toast.makeText(getActivity(), R.string.error_game_teamname_longer, Toast.LENGTH_LONG).show();
            }
            else{
                // The name is passed as typed, without trimming. Without a callback it is dropped,
                // but the dialog still closes.
                if (callback != null)
                    callback.onSubmit(teamName.getText().toString());
                closeKeyboard(teamName);
                dismiss();
            }



        });

        TextView cancel = root.findViewById(R.id.cancel);
        cancel.setOnClickListener(v -> dismiss());
        return root;
    }

    /**
     * Toggles the soft keyboard with SHOW_FORCED, so it stays up until hidden explicitly. Being a
     * toggle, it hides a keyboard that is already showing.
     */
    private void openHeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Hides the keyboard through the field's window token. In this class it runs only on a valid
     * submit, not on cancel.
     */
    private void closeKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }


    public interface OnButtonClick {
        void onSubmit(String teamName);
    }
}
