/*
 * Builds one ShoppingListRow per ShoppingList item. The item's type string chooses coupon, offer
 * or plain-name content, and an optional section header is shown or hidden. The expired flag,
 * fixed at construction, decides whether the checked state is drawn washed out or as a normal
 * check. The row built for position 0 is remembered and returned by getFirstItem.
 */
package ca.telmefen.android.shoppers.sdm.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.model.ShoppingList;
import ca.telmefen.android.shoppers.sdm.views.ShoppingListRow;

import java.util.List;

public class ShoppingListAdapter extends ArrayAdapter<ShoppingList>
{
    private View          firstItem;
    private Context       mContext;
    private List<ShoppingList> shoppingList;
    private boolean expired;

    public ShoppingListAdapter(Context context, List<ShoppingList> list, boolean expired)
    {
        super(context, R.layout.row_shopping_list, list);
        mContext = context;
        this.shoppingList = list;
        this.expired = expired;
    }

    public View getFirstItem()
    {
        return firstItem;
    }
    
    public List<ShoppingList> getList()
    {
    	return this.shoppingList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ShoppingList item = getItem(position);

        // A fresh row is created on every call and convertView is never reused, so each bind
        // builds a new view.
        ShoppingListRow row = new ShoppingListRow(mContext, item);

        if (item.sectionName != null)
        {
            row.showSection(item.sectionName);
        }
        else
        {
            row.hideSection();
        }

        // For a type other than the three strings, none of the content setters is called. A null
        // type makes equals throw.
        if (item.type.equals("coupon"))
        {
            row.setAsCoupon(item.coupon);
        }
        else if (item.type.equals("offer"))
        {
            row.setAsOffer(item.offer);
        }
        else if (item.type.equals("normal"))
        {
            row.setAsNormal(item.name);
        }

        if (expired)
        {
            row.setWashedOut(item.checked);
        }
        else
        {
            row.setChecked(item.checked);
        }

        // firstItem is overwritten each time position 0 is bound, so it holds the most recently
        // built first row, or null until that happens.
        if (position == 0)
        {
            firstItem = row;
        }

        return row;
    }
}
