/*
 * Pages flyer thumbnails in a ViewPager, three to a screen. The constructor pads the given list
 * with one blank PageThumbnail at each end. instantiateItem inflates a PhotoView row for each
 * position and loads its thumbnail with Picasso, and destroyItem removes that row again.
 */
package ca.telmefen.android.shoppers.sdm.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.model.Flyer;

import com.android.volley.toolbox.ImageLoader;
import com.lanneto.joomo.joomo.JoomoManager;
import com.squareup.picasso.Picasso;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class FlyerPagerAdapter extends PagerAdapter {

    private LayoutInflater mInflater;
	private Context mContext;
	private ImageLoader imageLoader;
	private List<Flyer.PageThumbnail> mList;
	
	public FlyerPagerAdapter(Context context, List<Flyer.PageThumbnail> images) {
		mContext = context;
        imageLoader = JoomoManager.getInstance().getmImageLoader();
        mInflater = LayoutInflater.from(context);
        // The caller's list is kept rather than copied, so the caller's list also gains the two
        // padding entries; 10 thumbnails become 12. The same blank object fills both ends.
        mList = images;
        
        // empty pages at both ends
        Flyer.PageThumbnail fakePage = new Flyer.PageThumbnail();
        
        mList.add(0, fakePage);
        mList.add(fakePage);
    }

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
	
	@Override
	public float getPageWidth(int position) {
		// Each page is a third of the pager width, so three pages show at once.
		return 1.0f/3.0f;
	}
	

	@Override
	public View instantiateItem(ViewGroup container, int position) {
		
		View row = mInflater.inflate(R.layout.row_eflyer_page, null);
		// Both the row and its image carry their position as an Integer tag.
		row.setTag(Integer.valueOf(position));
		
		PhotoView pico = (PhotoView)row.findViewById(R.id.eflyer_page);
        pico.setTag(Integer.valueOf(position));
        if (mList.size()>position) {
        	// Spaces in the URL are encoded as %20 before loading; an empty or null URL shows the
        	// fakepage drawable instead.
        	if (!TextUtils.isEmpty(mList.get(position).ThumbnailUrl)) {
 			   Picasso.with(mContext).load(mList.get(position).ThumbnailUrl.replaceAll(" ", "%20")).placeholder(R.drawable.img_coupon_loading).error(R.drawable.img_coupon_error).into(pico);
        	}
        	else {
        		pico.setImageResource(R.drawable.fakepage);
        	}
        }
        // Both -1 values equal ViewGroup.LayoutParams.MATCH_PARENT, so the row fills the page's
        // width and height.
        container.addView(row, -1, -1);
        
		return row;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		
	}
}
