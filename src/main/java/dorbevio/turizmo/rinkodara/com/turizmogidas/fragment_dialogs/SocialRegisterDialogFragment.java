/*
 * Offers sign-in through one of two providers in a title-less dialog and reports the outcome to
 * the hosting activity. Each provider button first checks connectivity: with a network it starts
 * LoginActivity for a result with its own type extra, and without one it shows NoInternetDialog.
 * onActivityResult then notifies the host through OnLoggedInListener on success, or sends the user
 * to the home screen otherwise, and closes this dialog in both cases. The App instance cached in
 * onAttach supplies the context and the home intent, so these paths need the fragment to be
 * attached.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.InternetState;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.LoginActivity;

public class SocialRegisterDialogFragment extends DialogFragment {

    private App app;

    public SocialRegisterDialogFragment() {
    }

    public static SocialRegisterDialogFragment newInstance() {
        return new SocialRegisterDialogFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        int width = (int)getResources().getDimension(R.dimen.width1);
        int height = (int)getResources().getDimension(R.dimen.height1);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.theme_dialog_bg);

    }

    @Nullable
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return d;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_login, container, false);

        TextView cancel = rootView.findViewById(R.id.cancel);
        cancel.setOnClickListener(v -> dismiss());

        LinearLayout fbLoginButton = rootView.findViewById(R.id.facebook_login_button);
        fbLoginButton.setOnClickListener(v -> processFbLogin());

        LinearLayout googleLoginButton = rootView.findViewById(R.id.google_login_button);
        googleLoginButton.setOnClickListener(v -> processGoogleLogin());

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        app = (App) context.getApplicationContext();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked: any result that reaches this fragment, including a
        // cancel, is treated as the outcome of the login started below.
        if (resultCode == Activity.RESULT_OK) {
            try {
                // A host that does not implement OnLoggedInListener makes the cast throw, and the
                // catch below lets the dialog close without notifying anyone.
                OnLoggedInListener listener = (OnLoggedInListener) getActivity();
                listener.onLoggedIn();
            } catch (ClassCastException e) {
            }
        } else {
            backToPreviousActivity();
        }
        dismiss();
    }

    private void backToPreviousActivity() {
        Intent intent = app.createHomeActivityIntent();
        // CLEAR_TOP closes the activities above an existing home instance in the task instead of
        // stacking a new one on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void processGoogleLogin() {
        if (InternetState.isNetworkAvailable(getActivity().getApplicationContext())) {
            Intent intent = new Intent(app, LoginActivity.class);
            // Type 2 marks this path and type 1 the other; screen is 1 in both, and request code 1
            // brings the result back to onActivityResult.
            intent.putExtra("type", 2);
            intent.putExtra("screen", 1);
            startActivityForResult(intent, 1);
        } else {
            createNoInternetDialog();
        }
    }

    private void processFbLogin() {
        if (InternetState.isNetworkAvailable(getActivity().getApplicationContext())) {
            Intent intent = new Intent(app, LoginActivity.class);
            intent.putExtra("screen", 1);
            intent.putExtra("type", 1);
            startActivityForResult(intent, 1);
        } else {
            createNoInternetDialog();
        }
    }

    private void createNoInternetDialog() {
        final Bundle args = new Bundle();
        // The raw key "txt" matches NoInternetDialog's explanation key, so this text replaces the
        // layout default; no callbacks are set, so its buttons only close it.
        args.putInt("txt", R.string.error_check_internet_connection);
        NoInternetDialog dialog = new NoInternetDialog();
        dialog.setArguments(args);
        // The platform fragment manager is needed because NoInternetDialog extends
        // android.app.DialogFragment, unlike this androidx fragment.
        dialog.show(getActivity().getFragmentManager(), "NoInternetDialogFragment");
    }


    // Container Activity must implement this interface
    public interface OnLoggedInListener {
        void onLoggedIn();
    }
}
