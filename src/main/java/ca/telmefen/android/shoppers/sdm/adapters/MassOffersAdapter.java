/*
 * Shows offer images in a RecyclerView and opens an offer's detail screen when its card is tapped.
 * Each bind loads the offer's ImageUrl with Picasso, falling back to an error drawable. A tap
 * travels from the card through the ViewHolder, which adds its position, to a listener created per
 * holder that looks up the offer and starts MassOfferDetailsActivity with the offer id.
 */
package ca.telmefen.android.shoppers.sdm.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.activities.MassOfferDetailsActivity;
import ca.telmefen.android.shoppers.sdm.model.Offer;

import com.lanneto.joomo.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MassOffersAdapter extends RecyclerView.Adapter<MassOffersAdapter.ViewHolder> {

    /**
     * The caller's list is held by reference, so changes to it must be followed by a notify call.
     */
    private List<Offer> mOffers;
    private Context mContext;

    public MassOffersAdapter(Context context, List<Offer> offers) {
        mOffers = offers;
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return mOffers.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // Spaces are encoded as %20 before loading; other characters are passed through unchanged.
        Picasso.with(mContext).load(mOffers.get(i).ImageUrl.replaceAll(" ", "%20"))
                .error(R.drawable.img_flyer_error)
                .into(viewHolder.mImageView);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_massoffer,
                viewGroup, false);
        // The listener resolves the offer from the position given at click time, so a recycled
        // holder always opens the offer it currently shows.
        ViewHolder vh = new ViewHolder(v, new ViewHolder.OfferClickListener() {

            @Override
            public void onClick(View view, int i) {
                Intent massOfferDetailIntent = new Intent(mContext, MassOfferDetailsActivity.class);
                massOfferDetailIntent.putExtra("EXTRA_OFFER_ID", mOffers.get(i).OfferId);
                // mContext must be an Activity, because it is cast right after launch to apply the
                // fade transition.
                Utils.launchActivity(mContext, massOfferDetailIntent);
                ((Activity) mContext).overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
            }
        });

        return vh;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public OfferClickListener mListener;

        public CardView mCardView;
        public ImageView mImageView;

        public ViewHolder(View itemView, OfferClickListener listener) {
            super(itemView);

            mListener = listener;

            mImageView = (ImageView) itemView.findViewById(R.id.offer_image);
            mCardView = (CardView) itemView.findViewById(R.id.card_view);

            mCardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getPosition reports the holder's current adapter position rather than the one it was
            // bound at.
            mListener.onClick(v, getPosition());
        }

        public interface OfferClickListener {
            void onClick(View view, int position);
        }
    }

}
