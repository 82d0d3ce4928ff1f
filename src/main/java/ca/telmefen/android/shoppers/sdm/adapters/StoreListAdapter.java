/*
 * Binds Store items to recycled rows showing the store type, a static map thumbnail, a one-line
 * address, today's hours and a bulleted department list. Child views are cached in a StoreRow kept
 * as the view's tag. For the hours, today's weekday is mapped to a Monday-based index and matched
 * against each Timing's Day. The first match, together with the store's isOpen result, chooses
 * between a 24-hour label, an open range, a closed range or a bare closed label. Department views
 * are inflated afresh on each bind after the container is cleared.
 */
package ca.telmefen.android.shoppers.sdm.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.model.Store;
import ca.telmefen.android.shoppers.sdm.model.Timing;
import ca.telmefen.android.shoppers.sdm.utils.SDMUtils;

import com.lanneto.joomo.images.PMImageView;
import com.lanneto.joomo.joomo.JoomoManager;
import com.lanneto.joomo.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class StoreListAdapter extends ArrayAdapter<Store>
{
    private int mOpenHourIndex;
    private Context mContext;

    public StoreListAdapter(Context context, ArrayList<Store> list)
    {
        super(context, R.layout.row_store, list);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        StoreRow row;

        getContext();
        Store item = getItem(position);

        if (convertView == null)
        {
            convertView = View.inflate(getContext(), R.layout.row_store, null);

            row = new StoreRow();

            row.type = (TextView) convertView.findViewById(R.id.store_type);
            row.thumb = (PMImageView) convertView.findViewById(R.id.thumb);
            row.address = (TextView) convertView.findViewById(R.id.store_address);
            row.openHour = (TextView) convertView.findViewById(R.id.store_open);
            row.depList = (LinearLayout) convertView.findViewById(R.id.dep_list);

            convertView.setTag(row);
        }
        else
        {
            row = (StoreRow) convertView.getTag();
        }

        row.type.setText(Utils.capitalizeFirstChar(item.StoreType));

        // The same pixel size is passed as both width and height, followed by latitude, longitude
        // and the constant 15, to fill the static_map format string. The resulting URL is loaded
        // through the shared image loader from JoomoManager.
        int mapSize = getContext().getResources().getDimensionPixelSize(R.dimen.store_list_map_size);
        String url = getContext().getString(R.string.static_map, mapSize, mapSize, item.Latitude, item.Longitude, 15);

        row.thumb.setImageUrl(url, JoomoManager.getInstance().getmImageLoader());

        // Java string concatenation writes any null field as the text "null".
        row.address.setText(item.Address + ", " + item.City + ", " + item.Province + ", " + item.PostalCode);

        // Cleared first because the view may be recycled from another store. If Timings is null or
        // no entry matches today, the label stays blank.
        row.openHour.setText("");

        if (item.Timings != null)
        {
            // Calendar.DAY_OF_WEEK shifted so that Monday is 0
            int day = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;

            // Because of the break, only the first Timing whose Day equals today's index is used.
            // For example, Sunday (DAY_OF_WEEK 1) gives (1+5)%7 = 6 and Monday (2) gives 0, so Day
            // is compared as 0 for Monday through 6 for Sunday.
            for (Timing timing : item.Timings)
            {
                if (day == timing.Day)
                {
                    // An open store shows the 24-hour label when that flag is set, and otherwise
                    // the open-close range. If Time is null, nothing is written.
                    if (item.isOpen())
                    {
                        if (timing.Time != null && timing.Time.TwentyFourHours)
                        {
                            row.openHour.setText(mContext.getString(R.string.open_24h));
                        }
                        else if (timing != null && timing.Time != null)
                        {
                            String openTime = SDMUtils.convertToUserTime(mContext, timing.Time.OpenTime);
                            String close = SDMUtils.convertToUserTime(mContext, timing.Time.CloseTime);
                            row.openHour.setText(mContext.getString(R.string.open_title) + " " +openTime + " - " + close);
                        }
                    }
                    else
                    {
                        // A closed store still shows today's range after the closed label when
                        // Time is present, and the closed label alone otherwise.
                        if (timing != null && timing.Time != null)
                        {
                        	String openTime = SDMUtils.convertToUserTime(mContext, timing.Time.OpenTime);
                            String close = SDMUtils.convertToUserTime(mContext, timing.Time.CloseTime);
                            row.openHour.setText(mContext.getString(R.string.store_closed) + " " +openTime + " - " + close);
                        }
                        else
                        {
                            row.openHour.setText(mContext.getString(R.string.store_closed));
                        }
                    }

                    break;
                }
            }
        }

        // Recycled rows keep the department views added for a previous store, so they must be
        // removed before new ones are added.
        row.depList.removeAllViews();

        if (item.Departments != null)
        {
            for (int i = 0, z = item.Departments.size(); i < z; ++i)
            {
                // Each department becomes its own inflated TextView, prefixed with a bullet
                // character.
                TextView view = (TextView) View.inflate(getContext(), R.layout.row_department, null);
                view.setText("\u2022 " + item.Departments.get(i));
                row.depList.addView(view);
            }
        }

        return convertView;
    }

    public class StoreRow
    {
        TextView type;
        PMImageView thumb;
        TextView address;
        TextView openHour;
        LinearLayout depList;
    }
}
