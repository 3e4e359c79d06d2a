/*
 * Makes a text field's Done key act as a tap on the button given at construction.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

/** The keyboard's Done key presses the given button. */
public class DoneActionListener implements TextView.OnEditorActionListener {
    private final Button button;

    public DoneActionListener(Button button) {
        this.button = button;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            button.performClick();
            // Returning true consumes the Done action; any other action returns false, leaving its
            // default handling in place.
            return true;
        }
        return false;
    }
}
