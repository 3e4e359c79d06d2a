package dorbevio.turizmo.rinkodara.com.turizmogidas;

/**
 * An adapter whose rows can be dragged to a new position.
 */
public interface ItemTouchHelperAdapter {

    /** Called for each step of a drag; returns true when the move was taken. */
    boolean onItemMove(int fromPosition, int toPosition);

    /** Called once when the dragged row is dropped. */
    void onMoveEnded();
}
