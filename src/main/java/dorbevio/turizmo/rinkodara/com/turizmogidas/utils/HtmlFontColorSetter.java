package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import org.jsoup.nodes.Element;

/**
 * Sets font color attribute to an HTML element.
 */
public class HtmlFontColorSetter {

    public void set(Element element, int color) {
        // Drops the alpha byte so six hex digits remain, e.g. 0xFF3366CC becomes "color:#3366CC".
        color = color & 0xFFFFFF;
        element.attr("style", String.format("color:#%06X", color));
    }
}
