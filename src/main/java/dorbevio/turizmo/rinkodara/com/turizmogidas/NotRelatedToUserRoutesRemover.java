package dorbevio.turizmo.rinkodara.com.turizmogidas;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;

import java.util.Iterator;
import java.util.List;

/**
 * Individual routes (those with user ids) are visible only to their users. Removes, in place, the
 * routes the current user may not see; with showIndividualRoutes only the user's own individual
 * routes are kept.
 */
public class NotRelatedToUserRoutesRemover {

    public void remove(List<RouteModel> routes, boolean showIndividualRoutes) {
        // Logged out, no route counts as the user's own.
        Integer userId = App.user.isLoggedIn() ? App.user.getUserId() : null;
        // Removes through the iterator, so the list must support removal.
        Iterator<RouteModel> iterator = routes.iterator();
        while (iterator.hasNext()) {
            int[] userIds = iterator.next().userIds;
            boolean individual = userIds != null && userIds.length > 0;
            boolean usersOwn = individual && userId != null && contains(userIds, userId);
            // With the flag, shared routes go too and only own individual routes stay. Without it,
            // shared routes and own individual ones stay.
            if (showIndividualRoutes ? !usersOwn : individual && !usersOwn) {
                iterator.remove();
            }
        }
    }

    private static boolean contains(int[] ids, int id) {
        for (int i : ids) {
            if (i == id) return true;
        }
        return false;
    }
}
