// Stand-in for the Mapbox Maps SDK Marker: position, icon, title and snippet kept in memory.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class Marker {
    LatLng position;
    Icon icon;
    String title;
    String snippet;

    public LatLng getPosition() { return position; }
    public Icon getIcon() { return icon; }
    public void setIcon(Icon icon) { this.icon = icon; }
    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
}
