/*
 * Builds grid cells for a list of offers and lets the user toggle each offer in or out of the
 * shopping list. Each getView reuses or creates an OfferRow, refreshes the offer's AddedToList
 * flag from the database, and wires the add button to flip that flag, redraw, and report to the
 * add or remove listener. The cell built for position 0 is kept for callers through getFirstOffer.
 */
package ca.telmefen.android.shoppers.sdm.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.database.DatabaseUtils;
import ca.telmefen.android.shoppers.sdm.model.Offer;
import ca.telmefen.android.shoppers.sdm.views.OfferRow;

import java.util.List;

public class OfferAdapter extends ArrayAdapter<Offer> {

    private OfferAddListener mOfferAddListener;
    private OfferRemoveListener mOfferRemoveListener;
    /**
     * Updated whenever position 0 is bound, so it tracks the row currently showing the first
     * offer.
     */
    private OfferRow firstOffer;

    private Context mContext;

    public OfferAdapter(Context context, List<Offer> offers, OfferAddListener offerAddListener,
            OfferRemoveListener offerRemoveListener) {

        super(context, R.layout.grid_offer, offers);

        mContext = context;
        mOfferAddListener = offerAddListener;
        mOfferRemoveListener = offerRemoveListener;
    }

    public OfferRow getFirstOffer() {

        return firstOffer;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Offer offer = getItem(position);

        OfferRow offerRow = (OfferRow) convertView;
        if (offerRow == null) {
            // The offer passed here only seeds a new row; setOfferInfo below fills in the current
            // offer on new and recycled rows alike.
            offerRow = new OfferRow(mContext, offer);

        }

        offerRow.setOfferInfo(offer);

        // The flag is re-read from the database on every bind, replacing any in-memory value.
        offer.AddedToList = DatabaseUtils.isInShoppingList(mContext, offer);

        offerRow.setAddBtn(offer.AddedToList);

        // The listener is replaced on every bind so a recycled row's button acts on the offer it
        // now shows.
        offerRow.addBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The flag flips before notifyDataSetChanged; the resulting redraw calls getView,
                // which reloads the flag from the database.
                offer.AddedToList = !offer.AddedToList;
                notifyDataSetChanged();
                if (offer.AddedToList) {
                    // Either listener may be null, in which case the toggle is not reported.
                    if (mOfferAddListener != null) {
                        mOfferAddListener.onAddToListBtnClick(offer);
                    }
                } else {
                    if (mOfferRemoveListener != null) {
                        mOfferRemoveListener.onRemoveBtnClick(offer);
                    }
                }
            }
        });

        if (position == 0) {
            firstOffer = offerRow;
        }

        return offerRow;
    }

    public interface OfferAddListener {

        void onAddToListBtnClick(Offer offer);
    }

    public interface OfferRemoveListener {

        void onRemoveBtnClick(Offer offer);
    }
}
