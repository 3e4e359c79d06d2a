package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import androidx.fragment.app.Fragment;

/** Base of the POI screens' fragments. */
public abstract class TourismFragment extends Fragment {
}
