package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

/**
 * A Firestore document; the id is the document id.
 */
public class BaseFirebaseModel {

    private String id;

    /**
     * No-argument constructor, required for Firestore to build the object.
     */
    public BaseFirebaseModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
