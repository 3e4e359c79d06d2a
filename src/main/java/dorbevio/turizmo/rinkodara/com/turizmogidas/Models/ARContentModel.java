package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import android.database.Cursor;

import dorbevio.turizmo.rinkodara.com.turizmogidas.db.DbHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One row of the AR content table (new_ar_content) attached to a POI.
 */
public class ARContentModel {

    /** Stored type ids are the index in this list plus one; 0 is an unknown type. */
    private static final List<String> TYPES = Arrays.asList("image", "video", "audio", "model");

    private int type, mediaId;
    private String title;
    private MediaModel media;

    /**
     * Case-insensitive, e.g. "Video" gives 2, while "gif" gives 0 because indexOf returns -1.
     */
    public static int typeStringToId(String type) {
        return type == null ? 0 : TYPES.indexOf(type.toLowerCase()) + 1;
    }

    /** Never null; empty for null or unknown ids. */
    public static List<ARContentModel> getContentList(int[] ids) {
        List<ARContentModel> list = new ArrayList<>();
        if (ids == null || ids.length == 0) return list;
        // One placeholder per id, e.g. three ids give "IN (?,?,?)", so the ids are passed as bound
        // arguments.
        String[] args = new String[ids.length];
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            args[i] = String.valueOf(ids[i]);
            marks.append(i == 0 ? "?" : ",?");
        }
        // Rows come in query order, not id order. Ids with no row are left out, and a repeated id
        // still yields one entry.
        try (Cursor c = DbHelper.getDb().query(DbHelper.T_AR_CONTENT,
                new String[]{DbHelper.ar_type, DbHelper.ar_media_id, DbHelper.ar_title},
                DbHelper.ar_id + " IN (" + marks + ")", args, null, null, null)) {
            while (c.moveToNext()) {
                ARContentModel m = new ARContentModel();
                m.type = c.getInt(0);
                m.mediaId = c.getInt(1);
                m.title = c.getString(2);
                list.add(m);
            }
        }
        return list;
    }

    public int getType() { return type; }

    public String getTitle() { return title; }

    /** Null when the row has no media. */
    public MediaModel getMedia() {
        // Loaded on the first call and kept. A mediaId of 0 or less means no media.
        if (media == null && mediaId > 0) {
            media = MediaModel.byId(mediaId);
        }
        return media;
    }
}
