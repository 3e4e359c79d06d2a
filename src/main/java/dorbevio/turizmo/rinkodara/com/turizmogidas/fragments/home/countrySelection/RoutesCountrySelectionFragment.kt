/*
 * Displays country route groups in a vertical list. In onViewCreated it observes the view model's
 * LiveData with viewLifecycleOwner, so delivery stops when this view is destroyed. Each emission
 * installs a fresh LinearLayoutManager and a new RouteGroupAdapter built from the emitted list.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragments.home.countrySelection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import dorbevio.turizmo.rinkodara.com.turizmogidas.R

class RoutesCountrySelectionFragment : Fragment() {

    /**
     * The view model is scoped to this fragment, so it and its cached groups outlive view
     * recreation.
     */
    private val viewModel by viewModels<RoutesCountrySelectionViewModel>()

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_routes_country_selection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.getRoutesGroups().observe(viewLifecycleOwner, {
            view.findViewById<RecyclerView>(R.id.routes_groups_list)?.layoutManager = LinearLayoutManager(context)
            view.findViewById<RecyclerView>(R.id.routes_groups_list)?.adapter = RouteGroupAdapter(it)
            // The spacing falls back to 0 when the fragment has no context.
            val verticalSpaceWidth = context?.resources?.getDimension(R.dimen.grouped_routes_item_spacing)?.toInt() ?: 0
            // The count check adds the spacing decoration only once per RecyclerView. Without it,
            // each repeated emission would stack another gap.
            view.findViewById<RecyclerView>(R.id.routes_groups_list)?.takeIf { it.itemDecorationCount == 0 }
                ?.addItemDecoration(VerticalSpaceItemDecoration(verticalSpaceWidth))
        })
    }

}
