/*
 * Static helpers over ORMLite DAOs that store and read app config, server response codes, offers,
 * offer promotions, coupons, stores, slides and shopping-list entries on the device. Each method
 * fetches the shared DatabaseHelper through OpenHelperManager, takes a typed DAO by index and runs
 * a small query, update or upsert. Shopping-list rows are keyed by contentId plus type ("coupon",
 * "offer" or "normal") and are removed only by setting their deleted flag, so the add methods can
 * revive them. SQL failures are printed and swallowed, and callers instead get null, false, zero
 * or an empty list. The one instance method uses the context captured by the constructor.
 */
package ca.telmefen.android.shoppers.sdm.database;

import android.content.Context;
import android.widget.Toast;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.model.Config;
import ca.telmefen.android.shoppers.sdm.model.Coupon;
import ca.telmefen.android.shoppers.sdm.model.Offer;
import ca.telmefen.android.shoppers.sdm.model.OfferPromotion;
import ca.telmefen.android.shoppers.sdm.model.ResponseCode;
import ca.telmefen.android.shoppers.sdm.model.ShoppingList;
import ca.telmefen.android.shoppers.sdm.model.Slide;
import ca.telmefen.android.shoppers.sdm.model.Store;
import ca.telmefen.android.shoppers.sdm.utils.ConfigKey;
import ca.telmefen.android.shoppers.sdm.utils.SDMUtils;
import ca.telmefen.android.shoppers.sdm.views.SDMToast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DatabaseUtils extends DatabaseHelper {

	/**
	 * Kept only so storeResponseCodeList, the one instance method, can fetch the shared helper.
	 */
	private Context mContext;

	public DatabaseUtils(Context context) {
		super(context);
		this.mContext = context;
	}

	@SuppressWarnings("unused")
	public static boolean IsEnabledPCOptimumFlag(Context context) {
		Config config = getConfig(context, ConfigKey.ENABLE_PC_OPTIMUM.toString());
		if (config != null) {
			if (config.Value.equalsIgnoreCase("on")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Upserts an offer: the OfferId query only chooses between update and create. AddedToList is
	 * cleared before either branch, so re-saving an offer that was already on the card turns its
	 * flag off.
	 */
	public static void addNewOffer(Context context, Offer offer) {
		try {
			DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
			Dao<Offer, Integer> offerDao = db.getDao(7);
			QueryBuilder<Offer, Integer> queryBuilder = offerDao.queryBuilder();
			queryBuilder.where().eq("OfferId", offer.OfferId);
			List<Offer> list = offerDao.query(queryBuilder.prepare());
			offer.AddedToList = false;
			if (list != null && list.size() > 0) {
				offerDao.update(offer);
			}
			else {
				offerDao.create(offer);
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when the offer was not stored yet and has now been created with
	 * AddedToList set.
	 */
	public static boolean addOfferToCard(Context context, Offer offer) {
		return updateOfferAdd(context, offer, true);
	}

	public static void addShoppingItem(Context context, Coupon coupon) {
		addShoppingItem(context, coupon.CouponId, "coupon");
	}

	public static void addShoppingItem(Context context, Offer offer) {
		addShoppingItem(context, offer.OfferId, "offer");
	}

	/**
	 * Looks up the first row with this contentId and type. A soft-deleted row is revived, and so
	 * is any coupon row. A live offer or normal row is left alone and only the "already added"
	 * toast is shown. With no row, a fresh unchecked, undeleted entry is created. Coupons never
	 * show a toast. Example: offer "A" already present with deleted=false gives the "already
	 * added" toast and no write.
	 */
	public static void addShoppingItem(Context context, String contentID, String type) {
		try {
			DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
			Dao<ShoppingList, Integer> shoppingListDao = db.getDao(12);
			QueryBuilder<ShoppingList, Integer> queryBuilder = shoppingListDao.queryBuilder();
			queryBuilder.where().eq("contentId", contentID).and().eq("type", type);
			List<ShoppingList> list = shoppingListDao.query(queryBuilder.prepare());

			if (list != null && list.size() > 0) {
				// Don't show toast when 'add' coupon.
				ShoppingList item = list.get(0);
				// Coupon rows are reset even when they are live, which also clears their checked
				// flag.
				if (item.deleted || type.equals("coupon")) {
					item.checked = false;
					item.deleted = false;
					shoppingListDao.update(item);
					if (!type.equals("coupon")) {
						SDMToast.makeText(context, R.string.offer_item_added, R.drawable.adm_toast_check, Toast.LENGTH_SHORT).show();
					}
				}
				else {
					SDMToast.makeText(context, R.string.offer_item_already_added, Toast.LENGTH_SHORT).show();
				}
			}
			else {
				ShoppingList item = new ShoppingList();
				item.contentId = contentID;
				item.checked = false;
				item.deleted = false;
				item.type = type;
				shoppingListDao.create(item);

				// Don't show toast when 'add' coupon.
				if (!type.equals("coupon")) {
					SDMToast.makeText(context, R.string.offer_item_added, R.drawable.adm_toast_check, Toast.LENGTH_SHORT).show();
				}
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void addStore(Context context, Store store) {
		try {
			DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
			Dao<Store, Integer> storeDao = db.getDao(4);
			// getStoreById fetches its own helper and returns null both for "not found" and on
			// error, so an error there leads to create.
			Store queryStore = getStoreById(context, store.StoreId);
			if (queryStore != null) {
				storeDao.update(store);

			}
			else {
				storeDao.create(store);
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void deleteAllCoupons(Context context) {
		try {
			DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);

			DeleteBuilder<Coupon, Integer> deleteBuilder = databaseHelper.getDao(11).deleteBuilder();
			// A delete builder with no where clause removes every row of the coupon table.
			deleteBuilder.delete();
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void deleteAllPrescription(Context context) {
		try {
			DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);

			// Same pattern as deleteAllCoupons: every row of the DAO at this index is deleted.
			DeleteBuilder<?, ?> deleteBuilder = databaseHelper.getDao(13)
					.deleteBuilder();
			deleteBuilder.delete();
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Soft-deletes every shopping-list row. Coupon and offer rows go through deleteShoppingItem,
	 * which re-queries by id and type. Any other type is flagged directly.
	 */
	public static void deleteAllShoppingItems(Context context) {
		try {
			DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
			Dao<ShoppingList, Integer> shoppingListDao = databaseHelper.getDao(12);
			List<ShoppingList> list = shoppingListDao.queryForAll();
			int length = list.size();
			Dao<Coupon, Integer> couponDao = databaseHelper.getDao(11);
			Dao<Offer, Integer> offerDao = databaseHelper.getDao(7);
			for (int i = 0; i < length; i++) {
				if (list.get(i).type.equals("coupon")) {
					QueryBuilder<Coupon, Integer> queryBuilder = couponDao.queryBuilder();
					String couponID = list.get(i).contentId;
					queryBuilder.where().eq("CouponId", couponID);
					List<Coupon> couponList = couponDao.query(queryBuilder.prepare());
					// A coupon row whose coupon is no longer stored is skipped and stays
					// undeleted.
					if (couponList.size() > 0) {
						deleteShoppingItem(context, couponList.get(0));
					}
				}
				else if (list.get(i).type.equals("offer")) {
					QueryBuilder<Offer, Integer> queryBuilder = offerDao.queryBuilder();
					String couponID = list.get(i).contentId;
					queryBuilder.where().eq("OfferId", couponID);
					List<Offer> offerList = offerDao.query(queryBuilder.prepare());
					// Likewise, an offer row is only flagged when its offer still exists in the
					// offer table.
					if (offerList.size() > 0) {
						deleteShoppingItem(context, offerList.get(0));
					}
				}
				else {
					list.get(i).deleted = true;
					shoppingListDao.update(list.get(i));
				}
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void deleteAllSlides(Context context) {
		try {
			DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);

			DeleteBuilder<Slide, Integer> deleteBuilder = databaseHelper.getDao(15).deleteBuilder();
			deleteBuilder.delete();
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as deleteAllShoppingItems, but only for rows of type "coupon"; offer and normal rows
	 * are untouched.
	 */
	public static void deleteCouponShoppingItems(Context context) {
		try {
			DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
			Dao<ShoppingList, Integer> shoppingListDao = databaseHelper.getDao(12);
			List<ShoppingList> list = shoppingListDao.queryForAll();
			int length = list.size();
			Dao<Coupon, Integer> couponDao = databaseHelper.getDao(11);
			for (int i = 0; i < length; i++) {
				if (list.get(i).type.equals("coupon")) {
					QueryBuilder<Coupon, Integer> queryBuilder = couponDao.queryBuilder();
					String couponID = list.get(i).contentId;
					queryBuilder.where().eq("CouponId", couponID);
					List<Coupon> couponList = couponDao.query(queryBuilder.prepare());
					if (couponList.size() > 0) {
						deleteShoppingItem(context, couponList.get(0));
					}
				}
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void deleteShoppingItem(Context context, Coupon coupon) {
		deleteShoppingItem(context, coupon.CouponId, "coupon");
	}

	public static void deleteShoppingItem(Context context, Offer offer) {
		deleteShoppingItem(context, offer.OfferId, "offer");
	}

	/**
	 * Always looks up with type "normal", whatever the item's own type field holds, so it only
	 * flags rows stored as normal entries.
	 */
	public static void deleteShoppingItem(Context context, ShoppingList shoppingItem) {
		deleteShoppingItem(context, shoppingItem.contentId, "normal");
	}

	/**
	 * Marks only the first row matching contentId and type as deleted, and keeps it in the table
	 * so addShoppingItem can revive it. No match means no write.
	 */
	public static void deleteShoppingItem(Context context, String contentID, String type) {
		try {
			DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
			Dao<ShoppingList, Integer> shoppingListDao = db.getDao(12);
			QueryBuilder<ShoppingList, Integer> queryBuilder = shoppingListDao.queryBuilder();
			queryBuilder.where().eq("contentId", contentID).and().eq("type", type);
			List<ShoppingList> list = shoppingListDao.query(queryBuilder.prepare());

			if (list != null && list.size() > 0) {
				ShoppingList item = list.get(0);
				item.deleted = true;
				shoppingListDao.update(item);
			}
			// There is nothing to delete here.
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first Config with this key, or null when none exists or the query fails;
	 * duplicate keys are not detected.
	 */
	public static Config getConfig(Context context, String key) {
		Config config = null;
		try {
			DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
			Dao<Config, Integer> configDao = db.getDao(0);
			QueryBuilder<Config, Integer> queryBuilder = configDao.queryBuilder();
			queryBuilder.where().eq("Key", key);
			List<Config> list = configDao.query(queryBuilder.prepare());
			if (list != null && list.size() > 0) {
				config = list.get(0);
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		return config;
	}

	public static Coupon getCouponById(Context context, String couponId) {
		Coupon coupon = null;
		try {
			DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
			Dao<Coupon, Integer> dao = db.getDao(11);
			QueryBuilder<Coupon, Integer> queryBuilder = dao.queryBuilder();
			queryBuilder.where().eq("CouponId", couponId);
			List<Coupon> list = dao.query(queryBuilder.prepare());
			if (list != null && list.size() > 0) {
				coupon = list.get(0);
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		return coupon;
	}

	/**
	 * Catches any Exception, not only SQLException, so callers always get a non-null list.
	 */
	public static List<Coupon> getCoupons(Context context) {
		List<Coupon> couponList;
		try {
			DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
			Dao<Coupon, Integer> couponDao = db.getDao(11);
			couponList = couponDao.queryForAll();
		}
		catch (Exception e) {
			e.printStackTrace();
			couponList = new ArrayList<Coupon>();
		}
		return couponList;
	}

	/**
	 * Counts coupons that are clipped, not redeemed and whose EndDate is after this moment.
	 * Example: a clipped, unredeemed coupon that ended yesterday is not counted. Any failure
	 * returns 0.
	 */
	public static long getNumberOfClippedCoupons(Context context) {
		long unloadCount = 0;
		try {
			DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
			Dao<Coupon, Integer> couponDao = db.getDao(11);
			QueryBuilder<Coupon, Integer> queryBuilder = couponDao.queryBuilder();
			queryBuilder.where().eq("Clipped", true);
			// countOf runs on the Where built in this statement.
			unloadCount = queryBuilder.where().eq("Clipped", true).and().eq("Redeemed", false).and()
					.gt("EndDate", new Date()).countOf();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return unloadCount;
	}

	public static Offer getOfferById(Context context, String offerId) {
		Offer offer = null;
		try {
			DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
			Dao<Offer, Integer> dao = db.getDao(7);
			QueryBuilder<Offer, Integer> queryBuilder = dao.queryBuilder();
			queryBuilder.where().eq("OfferId", offerId);
			List<Offer> list = dao.query(queryBuilder.prepare());
			if (list != null && list.size() > 0) {
				offer = list.get(0);
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		return offer;
	}

	/**
	 * Returns the first promotion linked to this OfferId, or null when there is none or the query
	 * fails.
	 */
	public static OfferPromotion getOfferPromotionByOfferId(Context context, String offerId) {
		OfferPromotion offerPromotion = null;
		try {
			DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
			Dao<OfferPromotion, Integer> dao = db.getDao(9);
			QueryBuilder<OfferPromotion, Integer> queryBuilder = dao.queryBuilder();
			queryBuilder.where().eq("OfferId", offerId);
			List<OfferPromotion> list = dao.query(queryBuilder.prepare());
			if (list != null && list.size() > 0) {
				offerPromotion = list.get(0);
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		return offerPromotion;
	}

	/**
	 * A null code gives the bare server-error text. A stored code gives its description in French
	 * or English as SDMUtils.isFrench decides. An unknown code or a failed query gives the error
	 * text plus ": " and the code, e.g. code "500" not stored yields "<error_server>: 500".
	 */
	public static String getResponseMessage(Context context, String statusCode) {
		String result;
		if (statusCode != null) {
			try {
				DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
				Dao<ResponseCode, Integer> dao = db.getDao(1);
				QueryBuilder<ResponseCode, Integer> queryBuilder = dao.queryBuilder();
				queryBuilder.where().eq("Code", statusCode);
				List<ResponseCode> list = dao.query(queryBuilder.prepare());
				if (list != null && list.size() > 0) {
					if (SDMUtils.isFrench()) {
						result = list.get(0).Desc.FR;
					}
					else {
						result = list.get(0).Desc.EN;
					}
				}
				else
					result = context.getString(R.string.error_server) + ": " + statusCode;
			}
			catch (SQLException e) {
				e.printStackTrace();
				result = context.getString(R.string.error_server) + ": " + statusCode;
			}
		}
		else {
			result = context.getString(R.string.error_server);
		}
		return result;
	}

	/**
	 * Any exception yields an empty list instead of null.
	 */
	public static List<Slide> getSlides(Context context) {
		List<Slide> slideList;
		try {
			DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
			Dao<Slide, Integer> slideDao = db.getDao(15);
			slideList = slideDao.queryForAll();
		}
		catch (Exception e) {
			e.printStackTrace();
			slideList = new ArrayList<Slide>();
		}
		return slideList;
	}

	public static Store getStoreById(Context context, String storeId) {
		Store store = null;
		try {
			DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
			Dao<Store, Integer> dao = db.getDao(4);
			QueryBuilder<Store, Integer> queryBuilder = dao.queryBuilder();
			queryBuilder.where().eq("StoreId", storeId);
			List<Store> list = dao.query(queryBuilder.prepare());
			if (list != null && list.size() > 0) {
				store = list.get(0);
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		return store;
	}

	/**
	 * Counts coupons the user has not seen, clipped or redeemed and that are still running, i.e.
	 * EndDate after now. Returns 0 on any failure.
	 */
	public static long getUnseenCouponCount(Context context) {
		long unseenCount = 0;
		try {
			DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
			Dao<Coupon, Integer> couponDao = db.getDao(11);
			QueryBuilder<Coupon, Integer> queryBuilder = couponDao.queryBuilder();
			Where<Coupon, Integer> qQuery = queryBuilder.where();
			qQuery.eq("Seen", false).and().eq("Clipped", false).and().eq("Redeemed", false).and()
					.gt("EndDate", new Date());
			unseenCount = qQuery.countOf();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return unseenCount;
	}

	/**
	 * Looks at rows that are neither deleted nor checked and attaches the referenced coupon or
	 * offer to each. It then returns true on the first row whose coupon or offer has an EndDate in
	 * the future, or on any row of another type, whatever its dates.
	 */
	public static boolean hasActiveShoppingList(Context context) {
		boolean activeList = false;
		try {
			DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
			Dao<ShoppingList, Integer> shoppingListDao = databaseHelper.getDao(12);
			QueryBuilder<ShoppingList, Integer> queryBuilder = shoppingListDao.queryBuilder();
			queryBuilder.where().eq("deleted", false).and().eq("checked", false);
			List<ShoppingList> list = shoppingListDao.query(queryBuilder.prepare());
			int length = list.size();
			Dao<Coupon, Integer> couponDao = databaseHelper.getDao(11);
			Dao<Offer, Integer> offerDao = databaseHelper.getDao(7);
			for (int i = 0; i < length; i++) {
				if (list.get(i).type.equals("coupon")) {
					QueryBuilder<Coupon, Integer> queryBuilder2 = couponDao.queryBuilder();
					String couponID = list.get(i).contentId;
					queryBuilder2.where().eq("CouponId", couponID);
					List<Coupon> couponList = couponDao.query(queryBuilder2.prepare());
					// When the coupon is missing the row keeps a null coupon and later cannot make
					// the list active.
					if (couponList.size() > 0) {
						list.get(i).coupon = couponList.get(0);
					}
				}
				else if (list.get(i).type.equals("offer")) {
					QueryBuilder<Offer, Integer> queryBuilder2 = offerDao.queryBuilder();
					String couponID = list.get(i).contentId;
					queryBuilder2.where().eq("OfferId", couponID);
					List<Offer> offerList = offerDao.query(queryBuilder2.prepare());
					if (offerList.size() > 0) {
						list.get(i).offer = offerList.get(0);
					}
				}

			}

			// One timestamp is taken so every row is compared against the same instant.
			Date date = new Date();

			// Example: a list holding only a coupon row whose coupon ended yesterday returns
			// false, while adding one normal row makes it true.
			for (ShoppingList shoppingList : list) {
				if (shoppingList.type.equals("coupon") && shoppingList.coupon != null && shoppingList.coupon.EndDate != null
						&& date.before(shoppingList.coupon.EndDate)) {
					activeList = true;
					break;
				}
				else if (shoppingList.type.equals("offer") && shoppingList.offer != null && shoppingList.offer.EndDate != null
						&& date.before(shoppingList.offer.EndDate)) {
					activeList = true;
					break;
				}
				else if (!shoppingList.type.equals("coupon") && !shoppingList.type.equals("offer")) {
					activeList = true;
					break;
				}
			}

		}
		catch (SQLException e) {
			e.printStackTrace();
		}

		return activeList;
	}

	/**
	 * Matches on contentId alone, without the type, and the first matching row decides: true only
	 * if that row is not soft-deleted.
	 */
	public static boolean isInShoppingList(Context context, Offer offer) {
		boolean isExist = false;
		try {
			DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
			Dao<ShoppingList, Integer> shoppingListDao = db.getDao(12);
			QueryBuilder<ShoppingList, Integer> queryBuilder = shoppingListDao.queryBuilder();
			queryBuilder.where().eq("contentId", offer.OfferId);
			List<ShoppingList> list = shoppingListDao.query(queryBuilder.prepare());

			if (list != null && list.size() > 0) {
				isExist = !list.get(0).deleted;
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		return isExist;
	}

	public static boolean loadCoupon(Context context, Coupon coupon) {
		return updateCouponLoad(context, coupon, true);
	}

	public static boolean removeOfferFromCard(Context context, Offer offer) {
		return updateOfferAdd(context, offer, false);
	}

	/**
	 * Matching against stored rows uses List.contains and indexOf, so it depends on Config.equals.
	 * Matched rows get the new Value and Key and are updated; unmatched entries are inserted as
	 * new Config objects carrying only those two fields. Stored keys missing from the input are
	 * kept.
	 */
	public static void saveConfigToDB(Context context, List<Config> list) {
		try {
			DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
			Dao<Config, Integer> configDao = db.getDao(0);
			List<Config> configList = configDao.queryForAll();
			for (Config config : list) {
				if (configList.contains(config)) {
					Config oldValue = configList.get(configList.indexOf(config));
					oldValue.Value = config.Value;
					oldValue.Key = config.Key;
					configDao.update(oldValue);
				}
				else {
					Config newConfig = new Config();
					newConfig.Value = config.Value;
					newConfig.Key = config.Key;
					configDao.create(newConfig);
				}
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void saveCoupons(Context context, List<Coupon> couponList) {
		try {
			DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
			Dao<Coupon, Integer> couponDao = db.getDao(11);

			// Each coupon has its own SQLException catch, so one failed write does not stop the
			// others.
			for (Coupon coupon : couponList) {
				try {
					// Skips only coupons that are highlighted continuity offers whose
					// DisplayEndDate has already passed; every other coupon is inserted or
					// updated. Example: a highlighted coupon whose display end was yesterday is
					// not saved.
					if( ! coupon.ContinuityOfferHighlighted || ! coupon.DisplayEndDate.before(new Date())) {
						couponDao.createOrUpdate(coupon);
					}
				}
				catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void saveSlides(Context context, List<Slide> slideList) {
		try {
			DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
			Dao<Slide, Integer> slideDao = db.getDao(15);

			// Per-slide catch keeps one failed upsert from stopping the rest.
			for (Slide slide : slideList) {
				try {
					slideDao.createOrUpdate(slide);
				}
				catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void unloadAllCoupons(Context context) {
		try {
			DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
			// Works on getCoupons' snapshot, so an empty list on failure just means nothing is
			// updated.
			List<Coupon> couponList = getCoupons(context);
			Dao<Coupon, Integer> couponDao = db.getDao(11);
			for (Coupon coupon : couponList) {
				try {
					coupon.Clipped = false;
					couponDao.createOrUpdate(coupon);
				}
				catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean unloadCoupon(Context context, Coupon coupon) {
		return updateCouponLoad(context, coupon, false);
	}

	/**
	 * Sets Clipped to the requested value and Seen to true on the passed coupon, then updates it
	 * if its CouponId is stored, else creates it. Returns true only when a new row was created; an
	 * existing coupon or an SQL failure returns false. Example: loadCoupon on a stored coupon
	 * updates it and returns false.
	 */
	public static boolean updateCouponLoad(Context context, Coupon coupon, boolean recordCoupon) {
		boolean isNewCoupon = true;
		try {
			DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
			Dao<Coupon, Integer> dao = db.getDao(11);
			QueryBuilder<Coupon, Integer> queryBuilder = dao.queryBuilder();
			queryBuilder.where().eq("CouponId", coupon.CouponId);
			List<Coupon> list = dao.query(queryBuilder.prepare());
			coupon.Clipped = recordCoupon;
			coupon.Seen = true;
			if (list != null && list.size() > 0) {
				isNewCoupon = false;
				dao.update(coupon);
			}
			else {
				dao.create(coupon);
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
			isNewCoupon = false;
		}
		return isNewCoupon;
	}

	/**
	 * Wraps the single coupon in a list so the shared upsert loop is reused.
	 */
	public static void updateCouponSeenStatus(Context context, Coupon coupon) {
		List<Coupon> couponList = new ArrayList<Coupon>();
		couponList.add(coupon);
		updateCouponsSeenStatus(context, couponList);
	}

	/**
	 * Marks every given coupon seen and upserts it; a per-coupon failure is printed and the loop
	 * goes on.
	 */
	public static void updateCouponsSeenStatus(Context context, List<Coupon> couponList) {
		try {
			DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
			Dao<Coupon, Integer> couponDao = db.getDao(11);

			for (Coupon coupon : couponList) {
				try {
					coupon.Seen = true;
					couponDao.createOrUpdate(coupon);
				}
				catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For a stored offer only AddedToList is changed, on the copy read from the database; the
	 * passed object and its other fields are not written. A new offer is created from the passed
	 * object with the flag set. Returns true only for a new offer; an SQL failure returns false.
	 */
	public static boolean updateOfferAdd(Context context, Offer offer, boolean addToCard) {
		boolean isNewOffer = true;
		try {
			DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
			Dao<Offer, Integer> offerDao = db.getDao(7);
			QueryBuilder<Offer, Integer> queryBuilder = offerDao.queryBuilder();
			queryBuilder.where().eq("OfferId", offer.OfferId);
			List<Offer> list = offerDao.query(queryBuilder.prepare());
			if (list != null && list.size() > 0) {
				isNewOffer = false;
				Offer offerInDB = list.get(0);
				offerInDB.AddedToList = addToCard;
				offerDao.update(offerInDB);
			}
			else {
				offer.AddedToList = addToCard;
				offerDao.create(offer);
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
			isNewOffer = false;
		}
		return isNewOffer;
	}

	/**
	 * Replaces the whole response-code table: it is cleared first, then each code is inserted. A
	 * null list leaves the table as it was, while an empty list empties it.
	 */
	public void storeResponseCodeList(List<ResponseCode> responseCodeList) {
		if (responseCodeList != null) {
			try {
				DatabaseHelper db = OpenHelperManager.getHelper(mContext, DatabaseHelper.class);
				Dao<ResponseCode, Integer> dao = db.getDao(1);

				// Clearing runs on this helper's connection source before any insert, so an
				// SQLException partway leaves only the codes inserted before it.
				TableUtils.clearTable(getConnectionSource(), ResponseCode.class);
				
				for (ResponseCode responseCode : responseCodeList) {
					dao.create(responseCode);
				}
			}
			catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

}
