/*
 * Wraps a map fragment's view in a MapWrapperLayout and returns the wrapper as the fragment's view
 * hierarchy. getView is overridden so that callers still get the original map view. While the view
 * is being created, it looks up child views by the fixed ids 1 and 2, moves the second view to the
 * bottom-right corner, and makes its clicks notify the host activity.
 */
package ca.telmefen.android.shoppers.sdm.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.MapFragment;
import com.lanneto.joomo.utils.LogUtility;

public class dragableMapFragment extends MapFragment {
    private MapWrapperLayout.UpdateMapAfterUserInteraction updateMapAfterUserInterection;
    public View mOriginalContentView;
    public MapWrapperLayout mMapWrapperLayout;

    @Override
    public View getView() {
        // Returns the unwrapped map view rather than the MapWrapperLayout that onCreateView
        // returned.
        return mOriginalContentView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        mOriginalContentView = super.onCreateView(inflater, parent, savedInstanceState);
        mMapWrapperLayout = new MapWrapperLayout(getActivity());
        try{
            // The view with id 1 is used only to reach its parent, which is then searched for id
            // 2. If either lookup fails, the catch below logs the failure and the wrapper is still
            // returned.
            View barLayout = (View) mOriginalContentView.findViewById(1).getParent();
            View zoomVisibility = barLayout.findViewById(2);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) zoomVisibility.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            // Drops any top alignment and pins the view to the parent's bottom, with a 30-pixel
            // margin on the right and at the bottom.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            //set the margins
            params.setMargins(0, 0, 30, 30);

            zoomVisibility.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        // The host activity must implement UpdateMapAfterUserInteraction. If it
                        // does not, the failed cast is rethrown with a message naming the
                        // activity.
                        updateMapAfterUserInterection = (MapWrapperLayout.UpdateMapAfterUserInteraction) getActivity();
                        updateMapAfterUserInterection.onUpdateMapAfterUserInteraction();
                    }catch (ClassCastException ccE){
                        throw new ClassCastException(getActivity().toString() + " must implement UpdateMapAfterUserInterection");
                    }
                }
            });
        }catch (Exception e){
            LogUtility.e("dragableMapFragment", "Could not setup the Map's my location button or it's listener");
        }
        // The map view goes inside the wrapper, so touch events reach MapWrapperLayout first.
        mMapWrapperLayout.addView(mOriginalContentView);
        return mMapWrapperLayout;
    }
}
