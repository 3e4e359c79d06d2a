/*
 * Shows one flat list of filters in which the view type is chosen by the filter's type.
 * getItemViewType assigns 1 to headers (null type), 3 to COUNTRY, 4 to DISTANCE and 2 to every
 * other type. onCreateViewHolder and onBindViewHolder use these codes to pick the holder. All
 * holder callbacks end at the public onFilterEnabledStateChangeListener; country changes first
 * disable the other country filters. The RecyclerView reference is captured on attach and is
 * needed for the deferred refresh.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

import java.util.List;

public class RouteFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Multi-choice holders get a copy of this reference when they are created, while the country
     * and range wrappers read the field at call time. Assign it before the list creates any
     * holders.
     */
    public OnFilterEnabledStateChangeListener onFilterEnabledStateChangeListener = (Filter filter) -> {};
    private final List<Filter> filters;
    /**
     * This is set only in onAttachedToRecyclerView, so setupCountryFilterSelection needs the
     * adapter to be attached first.
     */
    private RecyclerView recyclerView;

    public RouteFilterAdapter(List<Filter> filters) {
        this.filters = filters;
    }

    @NonNull @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        Context context = parent.getContext();
        LayoutInflater layoutInflater;

        // View type codes: 1 is header, 2 is multi-choice, 3 is country (single choice), 4 is
        // distance range. The default case also builds a multi-choice holder.
        switch (viewType) {
            case 1:
                View headerView = LayoutInflater
                        .from(context)
                        .inflate(R.layout.filter_type_header, parent, false);
                viewHolder = new FiltersHeaderViewHolder(headerView);
                break;
            case 2:
                View filterLayout = LayoutInflater
                        .from(context)
                        .inflate(R.layout.filter_type_item, parent, false);
                viewHolder = new MultiChoiceFilterViewHolder(filterLayout);
                ((MultiChoiceFilterViewHolder) viewHolder).onFilterEnabledStateChangeListener = onFilterEnabledStateChangeListener;
                break;
            case 3:
                View singleChoiceViewLayout = LayoutInflater
                        .from(context)
                        .inflate(R.layout.single_choice_filter_item, parent, false);
                viewHolder = new SingleChoiceFilterViewHolder(singleChoiceViewLayout);
                ((SingleChoiceFilterViewHolder) viewHolder).onFilterEnabledStateChangeListener = (Filter filter) -> {
                    setupCountryFilterSelection(filter);
                    onFilterEnabledStateChangeListener.onFilterEnabledStateChange(filter);
                };
                break;
            case 4:
                View rangeLayout = LayoutInflater
                        .from(context)
                        .inflate(R.layout.range_filter_item, parent, false);
                viewHolder = new RangeFilterViewHolder(rangeLayout);
                ((RangeFilterViewHolder) viewHolder).onFilterEnabledStateChangeListener = (Filter filter) -> {
                    onFilterEnabledStateChangeListener.onFilterEnabledStateChange(filter);
                };
                break;
            default:
                layoutInflater = LayoutInflater.from(context);
                View view = layoutInflater.inflate(R.layout.filter_type_item, parent, false);
                viewHolder = new MultiChoiceFilterViewHolder(view);
                ((MultiChoiceFilterViewHolder) viewHolder).onFilterEnabledStateChangeListener = onFilterEnabledStateChangeListener;
        }

        return viewHolder;
    }

    @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                           int position) {
        int viewType = getItemViewType(position);
        Filter filter = filters.get(position);

        // Casts rely on onCreateViewHolder having produced the holder class that matches the same
        // code. The final else covers code 1, headers.
        if (viewType == 2) {
            ((MultiChoiceFilterViewHolder) holder).bind(filter);
        } else if (viewType == 3) {
            ((SingleChoiceFilterViewHolder) holder).bind(filter);
        } else if (viewType == 4) {
            ((RangeFilterViewHolder) holder).bind(filter);
        } else {
            ((FiltersHeaderViewHolder) holder).bind(filter);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Stored so that setupCountryFilterSelection can post its refresh.
        this.recyclerView = recyclerView;
    }

    @Override public int getItemCount() {
        return filters.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: null type gives 1, COUNTRY gives 3, DISTANCE gives 4, and CITY or DIFFICULTY
        // give 2.
        Filter filter = filters.get(position);
        if (filter.getType() == null) {
            return 1;
        } else if (filter.getType() == RouteFilterType.COUNTRY) {
            return 3;
        } else if (filter.getType() == RouteFilterType.DISTANCE) {
            return 4;
        }
            return 2;
    }

    /**
     * Keeps at most the given filter enabled among the country filters.
     */
    private void setupCountryFilterSelection(Filter filter) {
        // Country filters are exclusive
        for (Filter f : filters) {
            if (f.getType() == RouteFilterType.COUNTRY) {
                // Compares by identity, so the passed filter keeps whatever state its holder just
                // set, whether enabled or disabled.
                if (f != filter) {
                    f.setEnabled(false);
                }
            }
        }
        // Posted so the full refresh runs after the holder's callback has returned, not from
        // inside it.
        recyclerView.post(this::notifyDataSetChanged);
    }

    public interface OnFilterEnabledStateChangeListener {
        void onFilterEnabledStateChange(Filter filter);
    }
}
