/*
 * Collects a free-text game answer in a dialog without a title, with the keyboard opened on the
 * input field. It uses the same length checks and callback order as the team name dialog, but is
 * built on the AndroidX DialogFragment. Text of three or more characters goes to the
 * OnTextEnteredListener, and then the keyboard is hidden and the dialog dismissed. Shorter text
 * shows a toast and leaves the dialog open.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs;

import android.app.Dialog;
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
import androidx.fragment.app.DialogFragment;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.DoneActionListener;

public class GameTextAnswerDialog extends DialogFragment {
    /**
     * When it is null, a valid submit still hides the keyboard and dismisses, but the text is
     * dropped.
     */
    private OnTextEnteredListener callback;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the title bar before any content is attached to the window.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The themed background is set once the dialog window exists.
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.theme_dialog_bg);
    }

    public void setCallback(OnTextEnteredListener callback) {
        this.callback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_game_text_input, container, false);

        Button submit = root.findViewById(R.id.submit);
        // The field is named teamName but holds the answer text typed into this dialog's layout.
        final EditText teamName = root.findViewById(R.id.team_name);
        teamName.setOnEditorActionListener(new DoneActionListener(submit));
        //open heyboard

        teamName.requestFocus();
        openHeyboard(teamName);



        // The bounds are the same as for team names: empty text or text of up to 2 characters is
        // rejected with the team-name error strings, and "abc" is the shortest text accepted.
        submit.setOnClickListener(v -> {
            if(teamName.getText().length() == 0){
                Toast.makeText(getActivity(), R.string.error_game_enter_teamname, Toast.LENGTH_LONG).show();
            }
            else if(teamName.getText().length() <= 2) {
                Toast.makeText(getActivity(), R.string.error_game_teamname_longer, Toast.LENGTH_LONG).show();
            }
            else{
                // The raw text reaches the listener before the keyboard is closed and the dialog
                // dismissed.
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
     * A toggle with SHOW_FORCED: it opens the keyboard if it is hidden and keeps it up until
     * closeKeyboard or the user hides it.
     */
    private void openHeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    private void closeKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }


    /**
     * Receives the accepted answer untrimmed, with spaces counted toward the three-character
     * minimum.
     */
    public interface OnTextEnteredListener {
        void onSubmit(String text);
    }
}
