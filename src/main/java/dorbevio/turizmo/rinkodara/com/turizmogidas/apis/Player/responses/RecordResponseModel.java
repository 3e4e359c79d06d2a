package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.Player.responses;

import java.util.ArrayList;
import java.util.List;

/**
 * One audio record stored on a hardware player, with the languages it has files for.
 */
public class RecordResponseModel {

    public int id;
    private List<Lang> files;

    public List<Lang> getFiles() {
        // A response without "files" yields a new empty list on each call, so additions to it are
        // not kept.
        return files == null ? new ArrayList<>() : files;
    }

    public static class Lang {
        public String lang;
    }
}
