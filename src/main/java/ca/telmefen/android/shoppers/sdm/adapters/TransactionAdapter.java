/*
 * Binds Transaction records to recycled rows showing month and day, store location, an optional
 * heading, the pre-tax purchase total, and points awarded and redeemed. Child views are cached in
 * a TransactionRow held as the view's tag, and its setDate fills the two date fields. Every bind
 * sets each field or its visibility, because a recycled row may still carry values from another
 * transaction.
 */
package ca.telmefen.android.shoppers.sdm.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.model.Transaction;
import ca.telmefen.android.shoppers.sdm.utils.SDMUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TransactionAdapter extends ArrayAdapter<Transaction>
{
	private Context mContext;
	private List<Transaction> mTransactionHistoryList;
	
	public TransactionAdapter(Context context, List<Transaction> transactionHistoryList)
	{
		super(context, R.layout.row_transaction, transactionHistoryList);

		mContext = context;
		mTransactionHistoryList = transactionHistoryList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TransactionRow row;

		Transaction transaction = getItem(position);

		if (convertView == null)
		{
			convertView = View.inflate(getContext(), R.layout.row_transaction, null);

			row = new TransactionRow();

			row.month = (TextView) convertView.findViewById(R.id.transaction_month);
			row.day = (TextView) convertView.findViewById(R.id.transaction_date);
			row.location = (TextView) convertView.findViewById(R.id.transaction_location);
			row.total = (TextView) convertView.findViewById(R.id.transaction_total);
			row.heading = (TextView) convertView.findViewById(R.id.transaction_heading);
			row.pointAwarded = (TextView) convertView.findViewById(R.id.transaction_point_awarded);
			row.pointRedeemed = (TextView) convertView.findViewById(R.id.transaction_point_redeemed);

			convertView.setTag(row);
		}
		else
		{
			row = (TransactionRow) convertView.getTag();
		}

		row.setDate(transaction.TransactionDate);

		// When StoreName is null or empty, the missing-location text is followed directly by
		// RetailStoreNumber, with no separator added here.
		if (TextUtils.isEmpty(transaction.StoreName))
		{
			// Location cannot be determined because of StoreName is missing
			row.location.setText(mContext.getResources().getString(R.string.transaction_location_missing) + transaction.RetailStoreNumber);
		}
		else
		{
			// Set the transaction location
			row.location.setText(transaction.StoreName);
		}

		if (TextUtils.isEmpty(transaction.TransactionHeading))
		{
			// The view is hidden rather than left blank. The else branch must set it VISIBLE
			// again, because a recycled view may have been hidden for an earlier transaction.
			row.heading.setVisibility(View.GONE);
		}
		else
		{
			// The HTML entity for the degree sign is replaced with the actual character.
			// replaceAll treats the first argument as a regex, but none of its characters are
			// special in a regex.
			String replaceDegreeString = transaction.TransactionHeading.replaceAll("&#176;", "\u00B0");
			row.heading.setText(replaceDegreeString);
			row.heading.setVisibility(View.VISIBLE);
		}

		// PurchaseAmount must be non-null, since its Amount is read directly.
		String total = SDMUtils.addCommaAsNumber(transaction.PurchaseAmount.Amount);
		String totalBeforeTaxes = null;
		// Only the language code of the default locale decides the layout. With a formatted total
		// T, French gives "T $ " and other languages give "$T ", each followed by the before-taxes
		// text.
		String language = Locale.getDefault().getLanguage();

		if (language.toUpperCase().equals("FR"))
		{
			totalBeforeTaxes = total + " $" + " " + mContext.getString(R.string.transaction_before_taxes);
		}
		else
		{
			totalBeforeTaxes = "$" + total + " " + mContext.getString(R.string.transaction_before_taxes);
		}

		row.total.setText(totalBeforeTaxes);
		
		// Update the transaction point information
		row.pointAwarded.setText(SDMUtils.addCommaAsNumber(transaction.TotalPointsAwarded));
		row.pointRedeemed.setText(SDMUtils.addCommaAsNumber(transaction.TotalPointsRedeemed));

		return convertView;
	}

	private class TransactionRow
	{
		TextView month;
		TextView day;
		TextView location;
		TextView total;
		TextView heading;
		TextView pointAwarded;
		TextView pointRedeemed;

		/**
		 * A null date shows "Unknown" and hides the day view. A real date shows the abbreviated
		 * month and a two-digit day, so the 5th becomes "05", both formatted with the default
		 * locale. The day view is set visible again because a recycled row may have hidden it.
		 */
		private void setDate(Date date)
		{
			if (date == null)
			{
				month.setText("Unknown");
				day.setVisibility(View.GONE);
			}
			else
			{
				String mon = new SimpleDateFormat("MMM").format(date);
				month.setText(mon);
				String da = new SimpleDateFormat("dd").format(date);
				day.setText(da);
				day.setVisibility(View.VISIBLE);
			}
		}
	}
}
