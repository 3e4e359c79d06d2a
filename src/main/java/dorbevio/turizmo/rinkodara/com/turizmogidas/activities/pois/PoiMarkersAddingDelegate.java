/*
 * Draws POI markers on a Mapbox map and groups nearby points into cluster markers first.
 * addMarkers clusters the given POIs by distance at the current camera zoom and drops clusters
 * that hold one item. It draws one marker per remaining cluster, with a snippet listing its member
 * ids, then draws category-icon markers only for POIs outside every cluster. Individual markers
 * are recorded in the caller's shared marker-to-icon map; cluster markers are not.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois;

import android.content.Context;
import android.text.TextUtils;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels.PoisViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.ClusterIconFactory;
import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.IconManager;
import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.PoiClusterItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class PoiMarkersAddingDelegate {
    /**
     * Tells cluster markers apart from single ones: a cluster of POIs 12 and 45 gets the snippet
     * "cluser_12,45", while a single marker's snippet is the bare POI id.
     */
    public static String CLUSTER_SNIPPET_PREFIX = "cluser_";
    private Context context;
    private IconManager iconManager;
    private PoisViewModel poisViewModel;
    private MapboxMap mapboxMap;
    private Map<Marker, IconManager.MyIcon> markerIconList;


    PoiMarkersAddingDelegate(Context context, PoisViewModel poisViewModel, MapboxMap mapboxMap, Map<Marker, IconManager.MyIcon> markerIconList) {
        this.context = context;
        this.poisViewModel = poisViewModel;
        this.mapboxMap = mapboxMap;
        this.markerIconList = markerIconList;

        this.iconManager = IconManager.getInstance(context);
    }



    void addMarker(PoiModel2 poi){
        // Yields 0 when the view model has no active POI, so the active state is chosen by id
        // match alone.
        int activePoiId = getActivePoiId();
        boolean isActive = activePoiId == poi.getId();

        IconManager.MyIcon myIcon = iconManager.getPoiCategoryMyIcon(poi.getCatId());
        // A POI whose category has no icon gets no marker and no entry in markerIconList.
        if(myIcon != null){
            Marker newMarker = mapboxMap.addMarker(new MarkerOptions()
                    .position(poi.getMapboxLatLng())
                    .icon(myIcon.getIcon(isActive ? IconManager.STATE_ACTIVE : IconManager.STATE_NORMAL))
                    .setSnippet(String.valueOf(poi.getId()))
                    .setTitle("cat")
                    ); //add marker to map

            // Keeps the marker's full icon set so the caller can look it up from the marker.
            markerIconList.put(newMarker, myIcon);
        }
    }

    void addMarkers(List<PoiModel2> pois) {
        //determine clusters
        Set<Cluster<ClusterItem>> clusters = determineClusters(pois);
        List<Integer> clustredPoisIds = new ArrayList<>();
        addClusterMarkers(new ClusterIconFactory(context), clusters);

        for (Cluster<ClusterItem> cluster : clusters) {
            Collection<ClusterItem> clusterItems = cluster.getItems();
            for (ClusterItem item : clusterItems) {
                // Each cluster item's snippet must be a numeric POI id; Integer.parseInt throws
                // otherwise.
                int id = Integer.parseInt(item.getSnippet());
                clustredPoisIds.add(id);
            }
        }
        //add remaining markers
        for(PoiModel2 poi : pois){
            // POIs already shown inside a cluster marker are skipped, so each POI appears once on
            // the map.
            if(!clustredPoisIds.contains(poi.getId())){
                addMarker(poi);
            }
        }
    }

    private Set<Cluster<ClusterItem>> determineClusters(List<PoiModel2> pois) {
        NonHierarchicalDistanceBasedAlgorithm<ClusterItem> algorithm =
                new NonHierarchicalDistanceBasedAlgorithm<>();
        // Items within 60 of the library's distance units of each other at the given zoom fall
        // into one cluster.
        algorithm.setMaxDistanceBetweenClusteredItems(60);

        for (PoiModel2 poi : pois) {
            algorithm.addItem(new PoiClusterItem(poi));
        }

        // Clusters depend on the camera zoom at the moment of this call, so they change only when
        // markers are rebuilt.
        Set<Cluster<ClusterItem>> clusters = (Set<Cluster<ClusterItem>>) algorithm.getClusters((float) mapboxMap.getCameraPosition().zoom);

        //remove clusters with single size
        Iterator<Cluster<ClusterItem>> it = clusters.iterator();
        while(it.hasNext()){
            Cluster<ClusterItem> cluster = it.next();
            // A one-item cluster is dropped so that its POI is drawn by addMarker with its own
            // category icon.
            if(cluster.getSize() == 1){
                it.remove();
            }
        }

        return clusters;
    }

    private void addClusterMarkers(ClusterIconFactory clusterIconFactory, Set<Cluster<ClusterItem>> clusters) {
        for (Cluster<ClusterItem> cluster : clusters) {
            // Converts the clustering library's position into Mapbox's LatLng type.
            LatLng position = new LatLng(cluster.getPosition().latitude, cluster.getPosition().longitude);
            String snippet = createSnippet(cluster);

            // The title is also set to the prefixed id list, and the marker is not stored in
            // markerIconList.
            mapboxMap.addMarker(new MarkerOptions()
                    .position(position)
                    .icon(clusterIconFactory.generate(cluster))
                    .setSnippet(snippet)
                    .setTitle(snippet));
        }
    }

    private int getActivePoiId(){
        PoiModel2 poi = poisViewModel.getActivePoi().getValue();
        if(poi != null)
            return poi.getId();

        return 0;
    }

    private String createSnippet(Cluster<ClusterItem> cluster) {
        // The array is sized from getSize(), so the loop fills one slot per cluster item.
        String[] childPois = new String[cluster.getSize()];
        int i = 0;
        for (ClusterItem item : cluster.getItems()) {
            childPois[i] = item.getSnippet();

            i += 1;
        }

        return CLUSTER_SNIPPET_PREFIX + TextUtils.join(",", childPois);
    }
}
