/*
 * Extends BaseResponse with user data, images, a carousel list and a Store, modeled by nested
 * non-static classes. AddCouponToCarousel places coupons as Carousel items at the head of the
 * list.
 */
package ca.telmefen.android.shoppers.sdm.core.responses;

import ca.telmefen.android.shoppers.sdm.model.Coupon;
import ca.telmefen.android.shoppers.sdm.model.Offer;
import ca.telmefen.android.shoppers.sdm.model.Store;

import java.util.List;

public class HomeDataResponse extends BaseResponse {

	public UserData UserData;
	public Images Images;
	public List<Carousel> CarouselList;
	public Store StoreData;
	
	/**
	 * Next insert index into CarouselList; it starts at 0 and grows by one with each
	 * AddCouponToCarousel call.
	 */
	public int couponCounter = 0;
	
	/**
	 * Needs a non-null CarouselList holding at least couponCounter items, or add throws. Example:
	 * adding c1 and then c2 to [A,B] gives [c1,c2,A,B].
	 */
	public void AddCouponToCarousel(Coupon coupon) {
		Carousel c = new Carousel();
		c.coupon = coupon;
		CarouselList.add(couponCounter++, c);
	}
	
	public class UserData {
		
		public String Name;
		public String PointsValue;
		public String TotalClippedCoupons;
		public String TotalOffersForYou;
		public String TotalPoints;
		
		public Coupons Coupons;
	}
	
	public class Images {
		
		public MassOffer MassOffer;
		public Flyer Flyer;
		
		public class MassOffer {
			public String ImageUrl;
			public String OfferId;
		}
		
		public class Flyer {
			public String ImageUrl;
			public String Url;
		}
	}
	
	public class Coupons {
		
		public List<Coupon> List;
		public boolean ShowMoreBtn;
		public boolean ShowPersonalizedTab;
	}
	
	public class Carousel {
		public String OfferId;
		public String ImageUrl;
		public boolean ClosestStoreLink;
		public boolean FlyerLink;
		public boolean LoginForTPRsLink;
		public boolean MassOffersLink;
		public boolean PersonalizedTPRsLink;
		
		public Coupon coupon;
		
		public Offer OfferDetails;
	}
}
