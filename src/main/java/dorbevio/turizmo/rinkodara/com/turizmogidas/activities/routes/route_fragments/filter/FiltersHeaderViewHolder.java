/*
 * Shows the title of a header row, which is a Filter with a null type, in the row's filterTitle
 * view.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

/**
 * A section title row of a filter list.
 */
public class FiltersHeaderViewHolder extends RecyclerView.ViewHolder {
    private final TextView title;

    public FiltersHeaderViewHolder(@NonNull View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.filterTitle);
    }

    /**
     * Only the title is bound; a header has no enabled state and no listener.
     */
    public void bind(@NonNull Filter filter) {
        title.setText(filter.getTitle());
    }
}
