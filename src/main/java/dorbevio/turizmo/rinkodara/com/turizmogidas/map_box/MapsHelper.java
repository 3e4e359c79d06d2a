/*
 * Converts Android Location values and GeoJSON Point values into Mapbox LatLng, and reads
 * coordinates from a GPX file. decodeGPX pull-parses the XML once, collecting trkpt and rtept
 * elements into separate lists. It then returns the track points, or the route points when the
 * file has no track points.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.map_box;

import android.location.Location;
import android.util.Xml;

import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Conversions to Mapbox coordinates and GPX track reading.
 */
public class MapsHelper {

    public static LatLng locationToLatLng(Location location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * GeoJSON orders coordinates longitude first, so latitude() and longitude() are read by name
     * to avoid swapping them.
     */
    public static List<LatLng> pointsToLatLngs(List<Point> points) {
        List<LatLng> latLngs = new ArrayList<>();
        for (Point point : points) {
            latLngs.add(new LatLng(point.latitude(), point.longitude()));
        }
        return latLngs;
    }

    /**
     * @return the track points (trkpt), or the route points (rtept) of a GPX file, in file order
     */
    public static List<LatLng> decodeGPX(File file) throws IOException, XmlPullParserException {
        List<LatLng> trackPoints = new ArrayList<>();
        List<LatLng> routePoints = new ArrayList<>();
        try (InputStream in = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser take the encoding from the XML declaration.
            parser.setInput(in, null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Only start tags carry the lat and lon attributes; text, end tags and other
                // events are skipped.
                if (event != XmlPullParser.START_TAG) continue;
                String name = parser.getName();
                if ("trkpt".equals(name) || "rtept".equals(name)) {
                    // If a point lacks lat or lon, parseDouble gets null and throws, which aborts
                    // reading the whole file rather than skipping that point.
                    LatLng point = new LatLng(
                            Double.parseDouble(parser.getAttributeValue(null, "lat")),
                            Double.parseDouble(parser.getAttributeValue(null, "lon")));
                    ("trkpt".equals(name) ? trackPoints : routePoints).add(point);
                }
            }
        }
        // A file with both kinds of point keeps only its track; a file with neither gives an empty
        // list.
        return trackPoints.isEmpty() ? routePoints : trackPoints;
    }
}
