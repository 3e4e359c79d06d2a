/*
 * Binds a Range filter to a two-thumb seek bar and two value labels. bind sets the bar's bounds
 * and thumbs from the Range, then installs a listener. On every thumb move, that listener writes
 * the new values back into the same Range object, refreshes the labels and reports the filter
 * through onFilterEnabledStateChangeListener, which the adapter assigns.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PrettyDistance;

public class RangeFilterViewHolder extends RecyclerView.ViewHolder {

    /**
     * Precision argument passed to PrettyDistance when formatting both labels.
     */
    private static final int ROUND_PRECISION = 2;

    /**
     * Defaults to a no-op so that the change callback can be invoked even if the adapter never
     * assigns a listener.
     */
    RouteFilterAdapter.OnFilterEnabledStateChangeListener onFilterEnabledStateChangeListener = (Filter filter) -> {
    };

    private final CrystalRangeSeekbar rangeSeekBar;
    private final TextView rangeLowValueLabel;
    private final TextView rangeHighValueLabel;

    RangeFilterViewHolder(@NonNull View itemView) {
        super(itemView);
        rangeSeekBar = itemView.findViewById(R.id.rangeSeekbar);
        rangeLowValueLabel = itemView.findViewById(R.id.rangeLowValueLabel);
        rangeHighValueLabel = itemView.findViewById(R.id.rangeHighValueLabel);

        styleRangeSeekBar(itemView.getContext());
    }

    void bind(@NonNull Filter filter) {
        // The old listener is detached before new values are applied. Otherwise a change event
        // raised while rebinding a recycled holder could write into the previously bound filter's
        // Range.
        rangeSeekBar.setOnRangeSeekbarChangeListener(null);

        // Assumes the filter's data is a Range; the adapter routes only DISTANCE filters here, and
        // the creator gives those a Range.
        Range range = (Range) filter.getData();
        setRangeSeekBarValues(range);
        setRangeLabelsText(range);

        // The lambda captures the Range stored in the filter, so moving the thumbs updates the
        // filter's data in place before the listener is told.
        rangeSeekBar.setOnRangeSeekbarChangeListener((minValue, maxValue) -> {
            setRangeValues(range, minValue, maxValue);
            setRangeLabelsText(range);
            onFilterEnabledStateChangeListener.onFilterEnabledStateChange(filter);
        });
    }

    /**
     * Values of zero or below become 0, and positive values are narrowed to int. For example, -3
     * gives 0 and 1500 gives 1500.
     */
    private void setRangeValues(Range range, Number minValue, Number maxValue) {
        long min = minValue.longValue();
        if (min > 0) {
            range.low = (int) min;
        } else {
            range.low = 0;
        }
        long max = maxValue.longValue();
        if (max > 0) {
            range.high = (int) max;
        } else {
            range.high = 0;
        }
    }

    private void styleRangeSeekBar(Context context) {
        rangeSeekBar.setBarColor(Color.BLACK);
        rangeSeekBar.setBarHighlightColor(ContextCompat.getColor(context, R.color.detail_icon));
        rangeSeekBar.setLeftThumbColor(ContextCompat.getColor(context, R.color.colorYellow));
        rangeSeekBar.setRightThumbColor(ContextCompat.getColor(context, R.color.colorYellow));
    }

    private void setRangeLabelsText(Range range) {
        rangeLowValueLabel.setText(PrettyDistance.getString(range.low, ROUND_PRECISION, true));
        rangeHighValueLabel.setText(PrettyDistance.getString(range.high, ROUND_PRECISION, true));
    }

    private void setRangeSeekBarValues(Range range) {
        // The bounds are set before the start values, and apply() commits them together to the
        // widget.
        rangeSeekBar.setMinValue(range.minLow);
        rangeSeekBar.setMinStartValue(range.low);
        rangeSeekBar.setMaxValue(range.maxHigh);
        rangeSeekBar.setMaxStartValue(range.high);
        rangeSeekBar.apply();
    }
}
