/*
 * Lists coupons as ShoppingListRow views set up for coupon history, one row per coupon.
 */
package ca.telmefen.android.shoppers.sdm.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.model.Coupon;
import ca.telmefen.android.shoppers.sdm.views.ShoppingListRow;

import java.util.List;

public class CouponHistoryAdapter extends ArrayAdapter<Coupon> {
    private Context mContext;
    private List<Coupon> shoppingList;

    public CouponHistoryAdapter(Context context, List<Coupon> listItems) {
        super(context, R.layout.row_shopping_list, listItems);
        this.mContext = context;
        this.shoppingList = listItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Coupon currentItem = getItem(position);

        // A recycled view is reused by cast, since this adapter only builds ShoppingListRow;
        // otherwise a new row is made, and either way it is then filled from the coupon.
        ShoppingListRow row = (ShoppingListRow)convertView;
        if (row == null) row = new ShoppingListRow(mContext, null);

        row.setAsCouponHistory(currentItem);

        return row;
    }

}
