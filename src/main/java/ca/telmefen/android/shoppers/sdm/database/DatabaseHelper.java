/*
 * Manages the app's local SQLite database through OrmLite: one file at version 1 with sixteen
 * entity tables. Callers pass one of the TABLE_ integer constants to getDao and get back a raw
 * Dao, which is created on first request and then cached in a field. onCreate builds every table.
 * onUpgrade drops each table and then calls onCreate, so any version bump wipes the stored rows.
 * close shuts the helper and nulls the cached Dao fields it lists, so later getDao calls fetch
 * those again.
 */
package ca.telmefen.android.shoppers.sdm.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import ca.telmefen.android.shoppers.sdm.model.Config;
import ca.telmefen.android.shoppers.sdm.model.Coupon;
import ca.telmefen.android.shoppers.sdm.model.Flyer;
import ca.telmefen.android.shoppers.sdm.model.MassOffer;
import ca.telmefen.android.shoppers.sdm.model.Offer;
import ca.telmefen.android.shoppers.sdm.model.OfferCategory;
import ca.telmefen.android.shoppers.sdm.model.OfferPromotion;
import ca.telmefen.android.shoppers.sdm.model.OptimumCard;
import ca.telmefen.android.shoppers.sdm.model.Prescription;
import ca.telmefen.android.shoppers.sdm.model.Profile;
import ca.telmefen.android.shoppers.sdm.model.PushNotification;
import ca.telmefen.android.shoppers.sdm.model.ResponseCode;
import ca.telmefen.android.shoppers.sdm.model.ShoppingList;
import ca.telmefen.android.shoppers.sdm.model.Slide;
import ca.telmefen.android.shoppers.sdm.model.Store;
import ca.telmefen.android.shoppers.sdm.model.Transaction;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.lanneto.joomo.utils.LogUtility;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * File name passed to SQLiteOpenHelper; changing it points the app at a separate, empty
	 * database file.
	 */
	private static final String DATABASE_NAME = "SDMDatabase.db";
	/**
	 * Raising this makes Android call onUpgrade on existing installs, which drops and recreates
	 * every table and loses their data.
	 */
	private static final int DATABASE_VERSION = 1;
	
	/**
	 * Selectors for getDao, one per entity table. They are switch case labels, so each value must
	 * stay distinct, and a value outside 0 to 15 makes getDao return null.
	 */
	public static final int TABLE_CONFIG = 0;
	public static final int TABLE_RESPONSE_CODE = 1;
	public static final int TABLE_PROFILE = 2;
	public static final int TABLE_OPTIMUM_CARD = 3;
	public static final int TABLE_STORE = 4;
	public static final int TABLE_TRANSACTION = 5;
	public static final int TABLE_FLYER = 6;
	public static final int TABLE_OFFER = 7;
	public static final int TABLE_OFFER_CATEGORY = 8;
	public static final int TABLE_OFFER_PROMOTION = 9;
	public static final int TABLE_MASS_OFFER = 10;
	public static final int TABLE_COUPON = 11;
	public static final int TABLE_SHOPPING_LIST = 12;
	public static final int TABLE_PRESCRIPTION = 13;
	public static final int TABLE_NOTIFICATION = 14;
	public static final int TABLE_SLIDE = 15;
	
	/**
	 * Per-table Dao caches; each stays null until the matching getDao case first runs.
	 */
	private Dao<Config, Integer> configDao = null;
	private Dao<ResponseCode, Integer> responseCodeDao = null;
	private Dao<Profile, Integer> profileDao = null;
	private Dao<OptimumCard, Integer> optimumCardDao = null;
	private Dao<Store, Integer> storeDao = null;
	private Dao<Transaction, Integer> transactionDao = null;
	private Dao<Flyer, Integer> flyerDao = null;
	private Dao<Offer, Integer> offerDao = null;
	private Dao<OfferCategory, Integer> offerCategoryDao = null;
	private Dao<OfferPromotion, Integer> offerPromotionDao = null;
	private Dao<MassOffer, Integer> massOfferDao = null;
	private Dao<Coupon, Integer> couponDao = null;
	private Dao<ShoppingList, Integer> shoppingListDao = null;
	private Dao<Prescription, Integer> prescriptionDao = null;
	private Dao<PushNotification, Integer> notificationDao = null;
	private Dao<Slide, Integer> slideDao = null;
	
	/**
	 * The null cursor factory tells SQLiteOpenHelper to use its default cursors.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Runs the base close first, then nulls the cached Dao fields listed below. The next getDao
	 * for those types then asks OrmLite for a Dao again instead of reusing one tied to the closed
	 * helper.
	 */
	public void close() {
		super.close();
		
		responseCodeDao = null;
		profileDao = null;
		optimumCardDao = null;
		storeDao = null;
		transactionDao = null;
		flyerDao = null;
		offerDao = null;
		offerCategoryDao = null;
		offerPromotionDao = null;
		massOfferDao = null;
		couponDao = null;
		shoppingListDao = null;
		prescriptionDao = null;
		notificationDao = null;
		slideDao = null;
	}
	
	/**
	 * Returns a raw, untyped Dao, so callers must cast it to the entity and Integer id types
	 * matching the constant they pass. Each case fills its cache field on first use and returns
	 * that field afterwards.
	 */
	public Dao getDao(int type) throws SQLException {
		
		Dao result = null;
		
		// No default branch: an unknown type leaves result null, so callers must check before use.
		switch(type) {
		
			case TABLE_CONFIG:
				if (configDao == null) {
					// This getDao(Class) is the OrmLite base-class overload, not this method
					// calling itself; the cast to the typed Dao is unchecked.
					configDao = (Dao<Config, Integer>) getDao(Config.class);
				}
				result = configDao;
				break;
			case TABLE_RESPONSE_CODE:
				if (responseCodeDao == null) {
					responseCodeDao = (Dao<ResponseCode, Integer>) getDao(ResponseCode.class);
				}
				result = responseCodeDao;
				break;
				
			case TABLE_PROFILE:
				if (profileDao == null) {
					profileDao = (Dao<Profile, Integer>) getDao(Profile.class);
				}
				result = profileDao;
				break;
				
			case TABLE_OPTIMUM_CARD:
				if (optimumCardDao == null) {
					optimumCardDao = (Dao<OptimumCard, Integer>) getDao(OptimumCard.class);
				}
				result = optimumCardDao;
				break;
				
			case TABLE_STORE:
				if (storeDao == null) {
					storeDao = (Dao<Store, Integer>) getDao(Store.class);
				}
				result = storeDao;
				break;
				
			case TABLE_TRANSACTION:
				if (transactionDao == null) {
					transactionDao = (Dao<Transaction, Integer>) getDao(Transaction.class);
				}
				result = transactionDao;
				break;
				
			case TABLE_FLYER:
				if (flyerDao == null) {
					flyerDao = (Dao<Flyer, Integer>) getDao(Flyer.class);
				}
				result = flyerDao;
				break;
				
			case TABLE_OFFER:
				if (offerDao == null) {
					offerDao = (Dao<Offer, Integer>) getDao(Offer.class);
				}
				result = offerDao;
				break;
				
			case TABLE_OFFER_CATEGORY:
				if (offerCategoryDao == null) {
					offerCategoryDao = (Dao<OfferCategory, Integer>) getDao(OfferCategory.class);
				}
				result = offerCategoryDao;
				break;
				
			case TABLE_OFFER_PROMOTION:
				if (offerPromotionDao == null) {
					offerPromotionDao = (Dao<OfferPromotion, Integer>) getDao(OfferPromotion.class);
				}
				result = offerPromotionDao;
				break;
				
			case TABLE_MASS_OFFER:
				if (massOfferDao == null) {
					massOfferDao = (Dao<MassOffer, Integer>) getDao(MassOffer.class);
				}
				result = massOfferDao;
				break;
				
			case TABLE_COUPON:
				if (couponDao == null) {
					couponDao = (Dao<Coupon, Integer>) getDao(Coupon.class);
				}
				result = couponDao;
				break;
				
			case TABLE_SHOPPING_LIST:
				if (shoppingListDao == null) {
					shoppingListDao = (Dao<ShoppingList, Integer>) getDao(ShoppingList.class);
				}
				result = shoppingListDao;
				break;
				
			case TABLE_PRESCRIPTION:
				if (prescriptionDao == null) {
					prescriptionDao = (Dao<Prescription, Integer>) getDao(Prescription.class);
				}
				result = prescriptionDao;
				break;
				
			case TABLE_NOTIFICATION:
				if (notificationDao == null) {
					notificationDao = (Dao<PushNotification, Integer>) getDao(PushNotification.class);
				}
				result = notificationDao;
				break;
				
			case TABLE_SLIDE:
				if (slideDao == null) {
					slideDao = (Dao<Slide, Integer>) getDao(Slide.class);
				}
				result = slideDao;
				break;
		}
		
		// Null here means the type matched no case.
		return result;
	}
	
	/**
	 * Android calls this when the database file does not exist yet. It creates the sixteen tables
	 * from the entity classes' OrmLite mappings, in this order.
	 */
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connSource) {

		LogUtility.i(DatabaseHelper.class.getName(), "onCreate");
		
		try {
			TableUtils.createTable(connSource, Config.class);
			TableUtils.createTable(connSource, ResponseCode.class);
			TableUtils.createTable(connSource, Profile.class);
			TableUtils.createTable(connSource, OptimumCard.class);
			TableUtils.createTable(connSource, Store.class);
			TableUtils.createTable(connSource, Transaction.class);
			TableUtils.createTable(connSource, Flyer.class);
			TableUtils.createTable(connSource, Offer.class);
			TableUtils.createTable(connSource, OfferCategory.class);
			TableUtils.createTable(connSource, OfferPromotion.class);
			TableUtils.createTable(connSource, MassOffer.class);
			TableUtils.createTable(connSource, Coupon.class);
			TableUtils.createTable(connSource, ShoppingList.class);
			TableUtils.createTable(connSource, Prescription.class);
			TableUtils.createTable(connSource, PushNotification.class);
			TableUtils.createTable(connSource, Slide.class);
		} catch (SQLException e) {
			LogUtility.e(DatabaseHelper.class.getName(), "Can't create database", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Ignores oldVersion and newVersion: any upgrade drops all sixteen tables and loses their
	 * rows, then rebuilds them through onCreate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connSource,
			int oldVersion, int newVersion) {

		LogUtility.i(DatabaseHelper.class.getName(), "onUpgrade");
		
		try {
			// The true argument tells OrmLite to ignore errors, so a table that is already missing
			// does not stop the rest of the drops.
			TableUtils.dropTable(connSource, Config.class, true);
			TableUtils.dropTable(connSource, ResponseCode.class, true);
			TableUtils.dropTable(connSource, Profile.class, true);
			TableUtils.dropTable(connSource, OptimumCard.class, true);
			TableUtils.dropTable(connSource, Store.class, true);
			TableUtils.dropTable(connSource, Transaction.class, true);
			TableUtils.dropTable(connSource, Flyer.class, true);
			TableUtils.dropTable(connSource, Offer.class, true);
			TableUtils.dropTable(connSource, OfferCategory.class, true);
			TableUtils.dropTable(connSource, OfferPromotion.class, true);
			TableUtils.dropTable(connSource, MassOffer.class, true);
			TableUtils.dropTable(connSource, Coupon.class, true);
			TableUtils.dropTable(connSource, ShoppingList.class, true);
			TableUtils.dropTable(connSource, Prescription.class, true);
			TableUtils.dropTable(connSource, PushNotification.class, true);
			TableUtils.dropTable(connSource, Slide.class, true);
			// Recreates the tables with the current mappings. A RuntimeException thrown from
			// onCreate passes straight through the catch below, because that catch handles only
			// SQLException.
			onCreate(database, connSource);
		} catch (SQLException e) {
			LogUtility.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
			throw new RuntimeException(e);
		}
	}
}
