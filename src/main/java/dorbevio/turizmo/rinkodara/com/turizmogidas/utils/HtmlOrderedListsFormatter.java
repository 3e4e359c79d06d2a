/*
 * Rewrites HTML so that each ol and ul list becomes a paragraph of plain lines. Each line starts
 * with a number or a bullet in the app's primary colour, followed by the item's text and a line
 * break. format parses the input with Jsoup, replaces every list it finds and returns the whole
 * re-serialized document, including the html, head and body wrappers that Jsoup adds.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import androidx.core.content.ContextCompat;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

public class HtmlOrderedListsFormatter {

    public String format(String html) {
        int accentColor = ContextCompat.getColor(App.getAppContext(), R.color.colorPrimary);
        Document doc = Jsoup.parse(html);

        Elements lists = doc.select("ol,ul");
        for(Element list : lists) {
            Element p = new Element("p");
            boolean isOrdered = isListNumbered(list);
            int bulletNumber = 1;
            // Every direct child counts as an item, not just li elements, and text() flattens any
            // nested markup, inner lists included, into one line.
            Elements listItems = list.children();
            for(Element listItem : listItems) {
                p.appendChild(createBulletElement(accentColor, isOrdered, bulletNumber));
                p.appendChild(new TextNode(" " + listItem.text()));
                p.appendChild(new Element("br"));
                bulletNumber++;
            }

            list.replaceWith(p);
        }

        return doc.toString();
    }

    private boolean isListNumbered(Element list) {
        return list.attr("type").equals("1") || "ol".equals(list.tagName());
    }

    private Element createBulletElement(int accentColor, boolean isOrdered, int bulletNumber) {
        Element bullet = new Element("font");
        String hexColorCode = String.format("#%06X", (accentColor & 0xFFFFFF));
        bullet.attr("color", hexColorCode);
        bullet.appendText(isOrdered ? bulletNumber + "." : "\u2022" /* • */);
        return bullet;
    }
}
