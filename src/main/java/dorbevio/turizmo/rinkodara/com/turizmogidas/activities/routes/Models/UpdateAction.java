package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.Models;

/**
 * What the routes screens should show: "routeList", "routeClick" (a route) or "poiClick" (a POI of
 * the route). Back moves one level up: POI to route, route to list.
 */
public class UpdateAction {
    private String action;
    /**
     * False unless set; only a Back press sets it.
     */
    private boolean onBackPressed;

    public UpdateAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public boolean isOnBackPressed() {
        return onBackPressed;
    }

    public void setOnBackPressed(boolean onBackPressed) {
        this.onBackPressed = onBackPressed;
    }

    /**
     * "routeList" and any other action stay unchanged, so moving up from the list does nothing.
     */
    public void moveActionUp() {
        if ("poiClick".equals(action)) {
            action = "routeClick";
        } else if ("routeClick".equals(action)) {
            action = "routeList";
        }
    }
}
