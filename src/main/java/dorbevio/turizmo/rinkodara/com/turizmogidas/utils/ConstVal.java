package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

/**
 * Shared constant values; each field's comment says where it applies.
 */
public class ConstVal {
    /** Longest category name shown on a POI card. */
    public static final int poi_card_cat_max_length = 22;
}
