package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import java.util.List;

/**
 * A stored entity: the DAOs key it by getId() and delete or cache the media it lists.
 */
public abstract class MyObject {

    public MyObject() {
    }

    /**
     * Row key used by the DAOs. GameModel reports 0 when it has no id.
     */
    public abstract int getId();

    /** Every media needed to use the entity offline, including media of the entities it links to. */
    public abstract List<MediaModel> getAllMedia();

    /** Only the media rows the entity itself owns; they are deleted together with it. */
    public abstract List<MediaModel> getBelongingMedia();
}
