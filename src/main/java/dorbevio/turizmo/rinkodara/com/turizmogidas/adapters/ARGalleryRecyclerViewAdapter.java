/*
 * Turns a list of AR content entries into the media list that the inherited gallery code shows and
 * opens, passing true on to the parent.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.adapters;

import androidx.fragment.app.FragmentActivity;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.ARContentModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The POI's AR content strip: the media of each entry, shown and opened like the photo/video gallery.
 */
public class ARGalleryRecyclerViewAdapter extends GalleryRecyclerViewAdapter {

    public ARGalleryRecyclerViewAdapter(List<ARContentModel> contentList, FragmentActivity activity) {
        super(mediaOf(contentList), activity, true);
    }

    /**
     * Entries without media are dropped, so three entries where one lacks media give a two-item
     * gallery; the list itself must not be null.
     */
    private static List<MediaModel> mediaOf(List<ARContentModel> contentList) {
        List<MediaModel> mediaList = new ArrayList<>();
        for (ARContentModel content : contentList) {
            if (content.getMedia() != null) mediaList.add(content.getMedia());
        }
        return mediaList;
    }
}
