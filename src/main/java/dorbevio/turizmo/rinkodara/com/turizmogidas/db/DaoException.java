package dorbevio.turizmo.rinkodara.com.turizmogidas.db;

/**
 * A DAO used out of order (e.g. asking for a sequence id outside a single transaction).
 */
public class DaoException extends Exception {
    /**
     * A checked exception, so every caller must handle the out-of-order use.
     */
    public DaoException(String message) {
        super(message);
    }
}
