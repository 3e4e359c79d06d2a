/*
 * A row for a filter of which at most one per group should be on. Tapping the row flips the
 * filter's enabled flag, shows the new state on the radio button and reports the filter to the
 * listener.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

/**
 * A radio-style filter row. A tap toggles the filter; the listener keeps the others of its group off.
 */
public class SingleChoiceFilterViewHolder extends RecyclerView.ViewHolder {

    /**
     * A no-op by default, so a tap before a listener is attached still updates the row without a
     * null check.
     */
    public RouteFilterAdapter.OnFilterEnabledStateChangeListener onFilterEnabledStateChangeListener = (Filter filter) -> {
    };

    private final TextView title;
    private final RadioButton radioButton;

    public SingleChoiceFilterViewHolder(@NonNull View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.filterTitle);
        radioButton = itemView.findViewById(R.id.filterRadioButton);
    }

    public void bind(@NonNull Filter filter) {
        title.setText(filter.getTitle());
        radioButton.setChecked(filter.isEnabled());
        // A tap on an enabled row turns it off, so a group can end up with no filter on.
        itemView.setOnClickListener(v -> {
            filter.setEnabled(!filter.isEnabled());
            radioButton.setChecked(filter.isEnabled());
            onFilterEnabledStateChangeListener.onFilterEnabledStateChange(filter);
        });
    }
}
