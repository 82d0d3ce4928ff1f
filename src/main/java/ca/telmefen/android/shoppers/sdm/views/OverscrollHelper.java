package ca.telmefen.android.shoppers.sdm.views;

/**
 * Turns an over-scroll of a refreshable view into a pull of its holder.
 */
public final class OverscrollHelper {

    private OverscrollHelper() {
    }

    /**
     * Called from the refreshable view's overScrollBy: when it scrolls past its
     * range at an end the mode allows, the holder follows by the same amount; when
     * it is back within range, the holder goes back.
     */
    public static void overScrollBy(PullToRefreshBase<?> view, int deltaX, int scrollX, int deltaY, int scrollY,
                                    int scrollRange, boolean isTouchEvent) {
        boolean vertical = view.getPullToRefreshScrollDirection() == PullToRefreshBase.Orientation.VERTICAL;
        int delta = vertical ? deltaY : deltaX;
        int newScroll = (vertical ? scrollY : scrollX) + delta;
        PullToRefreshBase.Mode mode = view.getMode();
        if (!isTouchEvent) {
            if (newScroll < 0 && mode.permitsPullFromStart() && view.isReadyForPullStart()) {
                view.setHeaderScroll(newScroll);
            } else if (newScroll > scrollRange && mode.permitsPullFromEnd() && view.isReadyForPullEnd()) {
                view.setHeaderScroll(newScroll - scrollRange);
            } else {
                view.setHeaderScroll(0);
            }
        }
    }
}
