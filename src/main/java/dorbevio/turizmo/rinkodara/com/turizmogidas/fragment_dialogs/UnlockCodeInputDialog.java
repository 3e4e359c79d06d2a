/*
 * Collects a route unlock code in a dialog whose state and actions all belong to an
 * UnlockCodeInputDialogVM. onCreateView binds each view: input edits, button clicks and link taps
 * are forwarded to the view model, while its LiveData fields drive the inline error, the loading
 * indicator, the keyboard and dismissal. Observers are tied to the view lifecycle, so they stop
 * when the view is destroyed and are added again with a new view. onResume also tells the view
 * model that the dialog is showing.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.UnlockCodeInputDialogVM;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.TextLocalizableState;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.TextViewLinks;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import kotlin.Pair;

public class UnlockCodeInputDialog extends DialogBase {
    public static final String TAG = "RouteUnlockCodeDialog";

    private UnlockCodeInputDialogVM viewModel;
    private View rootView;
    private EditText codeInputView;

    /**
     * For the system's recreation of the dialog, which has no view model to give it.
     */
    public UnlockCodeInputDialog() {
    }

    /**
     * The view model is passed to the constructor and not saved in the arguments, so a fragment
     * recreated by the system gets a null view model and closes at once.
     */
    public UnlockCodeInputDialog(UnlockCodeInputDialogVM viewModel) {
        this.viewModel = viewModel;

        // Unlike the view model, this flag goes into the arguments Bundle, which the fragment
        // framework keeps when it recreates the dialog.
        this.setArguments(addArg_hideKeyboardOnDismiss(new Bundle(), true));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_unlock_route, container, false);

        // Without a view model none of the setup steps can run, so the dialog closes.
        if (viewModel == null) {
            Log.e(TAG, "ViewModel is null. Can't function properly");
            dismiss();
            // onCreateView must still return a view, so the inflated but unbound layout is
            // returned.
            return rootView;
        }

        setupTitleView();
        setupCodeInputView();
        setupInlineErrorMessageView();
        setupExplanatoryTextWithLink();
        setupUnlockButton();
        setupCancelButton();
        setupLoadingIndicator();

        // The view model closes the dialog through this event, so the buttons here never call
        // dismiss themselves.
        viewModel.dismissEvent.observe(getViewLifecycleOwner(), b -> {
            dismiss();
        });
        viewModel.keyboardVisibility.observe(getViewLifecycleOwner(), this::setKeyboardVisibility);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guarded for the same null view model case that onCreateView handles.
        if (viewModel != null) viewModel.onResumed();
    }

    private void setupTitleView() {
        TextView titleView = rootView.findViewById(R.id.titleView);
        // The title is a localizable value resolved against the view's context.
        titleView.setText(viewModel.title().value(titleView.getContext()));
    }

    private void setupCodeInputView() {
        codeInputView = rootView.findViewById(R.id.codeInputView);
        codeInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Upper-cased before forwarding, so typing "ab12" reports "AB12" to the view
                // model.
                viewModel.onCodeChanged(editable.toString().toUpperCase());
            }
        });
        // The AllCaps filter also makes the field's own text upper case, and the unlock button
        // below reads that text as it is.
        codeInputView.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
    }

    private void setupInlineErrorMessageView() {
        TextView errorMsgView = rootView.findViewById(R.id.errorMsgView);
        viewModel.routeUnlockErrorInline.observe(getViewLifecycleOwner(), boolTxt -> {
            errorMsgView.setText(boolTxt.getText().value(rootView.getContext()));
            errorMsgView.setVisibility(boolTxt.isVisible() ? View.VISIBLE : View.GONE);
        });
    }

    private void setupExplanatoryTextWithLink() {
        TextView explanatoryView = rootView.findViewById(R.id.explanatoryView);

        String linkTxt = getString(R.string.route_unlock_explanatory_link);
        // linkTxt is both the format argument inserted into the sentence and the key for the
        // clickable span, so the two always match.
        TextViewLinks.setTextWithLinks(
                explanatoryView,
                getString(R.string.route_unlock_explanatory, linkTxt),
                new Pair<>(linkTxt, view -> viewModel.onPurchaseLinkClicked())
        );
    }

    private void setupUnlockButton() {
        rootView.findViewById(R.id.unlockRouteButton)
                .setOnClickListener(view -> viewModel.onUnlockClicked(codeInputView.getText().toString()));
    }

    private void setupCancelButton() {
        rootView.findViewById(R.id.cancelButton).setOnClickListener(view -> viewModel.onCancelClicked());
    }

    private void setupLoadingIndicator() {
        View loadingIndicatorView = rootView.findViewById(R.id.loadingIndicatorView);
        viewModel.loadingIndicatorVisibility.observe(getViewLifecycleOwner(), isVisible -> {
            // Utils.yesOrGone turns the Boolean into a visibility; the view model alone decides
            // when loading shows.
            loadingIndicatorView.setVisibility(Utils.yesOrGone(isVisible));
        });
    }

    private void setKeyboardVisibility(Boolean visible) {
        // Focus is given to the code field before toggleKeyboard and taken away before
        // hideKeyboard, so the keyboard follows the field's focus.
        if (visible) {
            codeInputView.requestFocus();
            toggleKeyboard();
        } else {
            codeInputView.clearFocus();
            hideKeyboard();
        }
    }
}
