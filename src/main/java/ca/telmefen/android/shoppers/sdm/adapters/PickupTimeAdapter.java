/*
 * Lists candidate pickup reminder days, one row per Calendar, with the day count in each row's
 * text taken from its position. Rows reuse a tagged holder so the text view is looked up only when
 * a row is first inflated.
 */
package ca.telmefen.android.shoppers.sdm.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ca.telmefen.android.shoppers.sdm.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class PickupTimeAdapter extends ArrayAdapter<Calendar> {

    private Context mContext;
    private List<Calendar> mList;

    public PickupTimeAdapter(Context context, List<Calendar> list) {
        super(context, R.layout.row_pickup_time, list);

        mContext = context;
        mList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Calendar day = getItem(position);

        // Holder stored as the row view's tag and recovered on reuse.
        final PickupTimeRow row;

        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.row_pickup_time, null);

            row = new PickupTimeRow();
            row.text = (TextView) convertView.findViewById(R.id.text);

            convertView.setTag(row);

        } else {
            row = (PickupTimeRow) convertView.getTag();
        }

        // Formats the date with a full month name, day and four-digit year, wrapped in
        // parentheses.
        SimpleDateFormat sdf = new SimpleDateFormat("(MMMM d, yyyy)");
        String str;
        // Position 0 uses the singular string with count 1, and position n uses the plural string
        // with count n + 1; for example, position 2 shows count 3 followed by that row's date.
        if (position == 0) {
            str = mContext.getString(R.string.pharma_remind_in_day, position + 1) + " " + sdf.format(day.getTime());
        } else {
            str = mContext.getString(R.string.pharma_remind_in_days, position + 1) + " " + sdf.format(day.getTime());
        }

        row.text.setText(str);

        return convertView;
    }

    private class PickupTimeRow {

        TextView text;
    }

}
