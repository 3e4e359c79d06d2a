package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import android.view.View;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

/**
 * Shows the filter floating button (id filterFloatingButton) of a list screen and wires its click.
 */
public class FilterFloatingButtonSetupDelegate {

    public void setup(View fragmentRoot, View.OnClickListener onClickListener) {
        View button = fragmentRoot.findViewById(R.id.filterFloatingButton);
        // A layout without the button is left as it is, and no listener is set.
        if (button == null) return;
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(onClickListener);
    }
}
