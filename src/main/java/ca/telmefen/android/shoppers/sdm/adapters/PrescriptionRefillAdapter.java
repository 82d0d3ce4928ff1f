/*
 * Binds a list of Prescription items to recycled rows that show each prescription number and a
 * warning icon when the item is not valid. A row layout is inflated only when the list offers no
 * view to reuse. Its child views are cached in a PrescriptionRefillRow kept as the view's tag.
 * setWarningIcon changes an item's validity in place and asks the list to redraw, which runs
 * getView again.
 */
package ca.telmefen.android.shoppers.sdm.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.model.Prescription;

import java.util.List;

public class PrescriptionRefillAdapter extends ArrayAdapter<Prescription>
{

    public PrescriptionRefillAdapter(Context context, List<Prescription> list)
    {
        super(context, R.layout.row_prescription_refill, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        PrescriptionRefillRow row;

        if (convertView == null)
        {
            convertView = View.inflate(getContext(), R.layout.row_prescription_refill, null);

            row = new PrescriptionRefillRow();

            row.number = (TextView) convertView.findViewById(R.id.prescription_num);
            row.warningIcon = (ImageView) convertView.findViewById(R.id.prescription_warning);

            // Storing the holder as the tag lets the reuse branch below get the child views back
            // without searching the layout again.
            convertView.setTag(row);
        }
        else
        {
            row = (PrescriptionRefillRow) convertView.getTag();
        }

        row.number.setText(getItem(position).PrescriptionNum);
        
        // displays warning sign for prescriptions that are not marked as valid.
        row.warningIcon.setVisibility(getItem(position).isValid ? View.GONE : View.VISIBLE);

        return convertView;
    }
    
    /**
     * Writes the flag onto the item at position, which must be a valid index for getItem.
     * notifyDataSetChanged then rebinds the visible rows so the icon matches the new value.
     */
    public void setWarningIcon(boolean isValid, int position)
    {
    	getItem(position).isValid = isValid;
    	notifyDataSetChanged();
    }

    public class PrescriptionRefillRow
    {
        TextView number;
        ImageView warningIcon;
    }

}
