package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter;

/**
 * One row of a filter list. The type is a RouteFilterType or PoiFilterType; a null type marks a
 * header. The data is what the matching applier compares against (an id, a Range, a text...).
 */
public class Filter {
    /**
     * The data can be replaced; title and type are fixed at creation.
     */
    private Object data;
    private boolean enabled;
    private final String title;
    /**
     * Either enum type fits here; a null type makes the row a header.
     */
    private final Enum<?> type;
    private int iconId;

    /**
     * The icon starts at 0, meaning no icon.
     */
    public Filter(Object data, boolean enabled, String title, Enum<?> type) {
        this.data = data;
        this.enabled = enabled;
        this.title = title;
        this.type = type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getTitle() {
        return title;
    }

    public Enum<?> getType() {
        return type;
    }

    /**
     * @return a drawable id, or 0 when the row has no icon
     */
    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }
}
