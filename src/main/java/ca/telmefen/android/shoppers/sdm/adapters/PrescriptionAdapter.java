/*
 * Shows prescriptions as list rows giving date, patient first name, prescription number and store,
 * plus a refill button that reports its prescription to a PharmaListener. Rows reuse a tagged
 * PrescriptionRow holder. Entries without a prescription number still take a list slot but shrink
 * to one pixel high.
 */
package ca.telmefen.android.shoppers.sdm.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.model.Prescription;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PrescriptionAdapter extends ArrayAdapter<Prescription> {

    private Context mContext;
    private PharmaListener mCallback;

    /**
     * Holder cached as the row view's tag so the view lookups run only when a row is first
     * inflated.
     */
    public class PrescriptionRow {

        RelativeLayout rootView;
        TextView date;
        TextView name;
        TextView store;
        TextView refillBtn;
    }

    public interface PharmaListener {

        void onRefillAgainBtnClick(Prescription prescription);
    }

    public PrescriptionAdapter(Context context, List<Prescription> list, PharmaListener pharmaListener) {

        super(context, R.layout.row_prescription, list);

        mContext = context;
        mCallback = pharmaListener;
    }

    /**
     * A null date gives the literal "Unknown"; any other date is shown as full month name, day and
     * year.
     */
    private String getDateString(Date date) {
        if (date == null) {
            return "Unknown";
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy");
            return sdf.format(date);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Prescription prescription = getItem(position);

        final PrescriptionRow row;

        if (convertView == null) {

            convertView = View.inflate(getContext(), R.layout.row_prescription, null);

            row = new PrescriptionRow();
            row.rootView = (RelativeLayout) convertView.findViewById(R.id.prescription_rootview);
            row.date = (TextView) convertView.findViewById(R.id.prescription_date);
            row.name = (TextView) convertView.findViewById(R.id.prescription_name);
            row.store = (TextView) convertView.findViewById(R.id.prescription_store);
            row.refillBtn = (TextView) convertView.findViewById(R.id.refill_add_btn);

            convertView.setTag(row);

        } else {

            row = (PrescriptionRow) convertView.getTag();
        }

        // The layout params are reset to WRAP_CONTENT here because a recycled view may have been
        // collapsed by the else branch.
        if (!TextUtils.isEmpty(prescription.PrescriptionNum)) {

            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

            // The first name follows the date after two spaces, in parentheses.
            row.date.setText(getDateString(prescription.Date) + "  (" + prescription.FirstName + ")");
            row.name.setText(mContext.getString(R.string.pharma_prescription) + ": " + prescription.PrescriptionNum);

            // Address and city are shown when store details are present; otherwise only the store
            // number is shown.
            if (prescription.StoreInfo != null) {
                String address = mContext.getString(R.string.pharma_store_at) + " " + prescription.StoreInfo.Address + ", " + prescription.StoreInfo.City;
                row.store.setText(address);
            } else {
                row.store.setText(mContext.getString(R.string.pharma_store_number) + " " + prescription.StoreNum);
            }

            // Rebound on every call so a recycled row's button reports the prescription it now
            // shows.
            row.refillBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    mCallback.onRefillAgainBtnClick(prescription);
                }
            });

        } else {
            // Entries without a number become a 1-pixel row instead of being removed, which keeps
            // row positions aligned with the list.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, 1);

            convertView.setLayoutParams(params);
        }

        return convertView;
    }

    /**
     * Always false, so an AdapterView using this adapter never switches to its empty view, even
     * with zero items.
     */
    @Override
    public boolean isEmpty() {

        return false;
    }
}
