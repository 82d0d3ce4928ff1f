/*
 * A FrameLayout around a map that, on each finger lift, notifies its context if that context
 * implements UpdateMapAfterUserInteraction; the touch is then dispatched as usual, so the map
 * still receives every event.
 */
package ca.telmefen.android.shoppers.sdm.views;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Wraps a map and tells its activity when the user has moved it.
 */
public class MapWrapperLayout extends FrameLayout {

    public interface UpdateMapAfterUserInteraction {
        void onUpdateMapAfterUserInteraction();
    }

    public MapWrapperLayout(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP && getContext() instanceof UpdateMapAfterUserInteraction) {
            ((UpdateMapAfterUserInteraction) getContext()).onUpdateMapAfterUserInteraction();
        }
        return super.dispatchTouchEvent(ev);
    }
}
