/*
 * Renders a Google Maps info window for store markers, reusing one view inflated in the
 * constructor for every marker. The marker title carries name, address and opening hours joined by
 * "//". Both InfoWindowAdapter callbacks call setupContent, which splits the title and fills the
 * three text views, and then return that shared view.
 */
package ca.telmefen.android.shoppers.sdm.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import ca.telmefen.android.shoppers.sdm.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class MapPinInfoAdapter implements GoogleMap.InfoWindowAdapter {

    private View window;

    /**
     * Holds the three text views found once, so each info window update avoids repeated lookups.
     */
    private ViewHolder holder;

    public MapPinInfoAdapter(Context context) {

        window = View.inflate(context, R.layout.layout_mapinfo, null);

        holder = new ViewHolder();

        holder.nameView = (TextView) window.findViewById(R.id.store_title);
        holder.addressView = (TextView) window.findViewById(R.id.store_address);
        holder.openHourView = (TextView) window.findViewById(R.id.store_open);
    }

    private class ViewHolder {

        TextView nameView;
        TextView addressView;
        TextView openHourView;
    }

    private void setupContent(Marker marker) {

        String markerTitle = marker.getTitle();
        try {
            // Example: "Store A//1 Main St//9-5" gives three parts and fills every view; "Store
            // A//1 Main St" gives two, and hours show the store_closed string.
            String[] splitArray = markerTitle.split("//");
            // An empty part leaves the text from the previous marker, since the view is shared.
            if (!TextUtils.isEmpty(splitArray[0])) {
                holder.nameView.setText(splitArray[0]);
            }

            // A title without "//" yields one part, so this index throws; the catch swallows it
            // and leaves address and hours as they were.
            if (!TextUtils.isEmpty(splitArray[1])) {
                holder.addressView.setText(splitArray[1]);
            }

            if (splitArray.length == 3 && !TextUtils.isEmpty(splitArray[2])) {
                holder.openHourView.setText(splitArray[2]);
            } else {
                holder.openHourView.setText(window.getResources().getString(R.string.store_closed));
            }
        } catch (ArrayIndexOutOfBoundsException ex) {

        }
    }

    @Override
    public View getInfoContents(Marker marker) {

        setupContent(marker);

        return window;
    }

    /**
     * A non-null view here becomes the entire window, frame included, so the map does not call
     * getInfoContents.
     */
    @Override
    public View getInfoWindow(Marker marker) {

        setupContent(marker);

        return window;
    }
}
