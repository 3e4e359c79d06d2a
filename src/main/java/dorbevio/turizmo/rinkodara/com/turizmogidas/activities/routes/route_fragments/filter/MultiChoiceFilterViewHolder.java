package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

/**
 * A filter row with a check box; any number of these can be enabled at once.
 */
public class MultiChoiceFilterViewHolder extends RecyclerView.ViewHolder {

    /**
     * A no-op default, so a change before the owner sets a listener does not fail.
     */
    public RouteFilterAdapter.OnFilterEnabledStateChangeListener onFilterEnabledStateChangeListener = (Filter filter) -> {
    };

    private final TextView title;
    private final ImageView icon;
    private final CheckBox checkBox;

    public MultiChoiceFilterViewHolder(@NonNull View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.filterTitle);
        icon = itemView.findViewById(R.id.filterIcon);
        checkBox = itemView.findViewById(R.id.filterCheckBox);
    }

    public void bind(@NonNull Filter filter) {
        title.setText(filter.getTitle());
        // An icon id of 0 hides the icon, which also hides the old icon of a recycled row.
        icon.setVisibility(filter.getIconId() != 0 ? View.VISIBLE : View.GONE);
        if (filter.getIconId() != 0) icon.setImageResource(filter.getIconId());

        // Cleared first, so setting the state of a recycled row does not reach the previous filter.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(filter.isEnabled());
        // Added after setChecked, so only user changes reach the filter and the listener.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            filter.setEnabled(isChecked);
            onFilterEnabledStateChangeListener.onFilterEnabledStateChange(filter);
        });
        // A tap anywhere on the row toggles the box and goes through the listener above.
        itemView.setOnClickListener(v -> checkBox.toggle());
    }
}
