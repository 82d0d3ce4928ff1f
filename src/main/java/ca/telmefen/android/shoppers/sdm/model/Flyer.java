/*
 * ORMLite entity for the Flyer table holding a flyer's publication id, title, description, dates,
 * type and blurb. ThumbnailList and FlyerPageData have no @DatabaseField, so they live only in
 * memory and are empty after a row is read back. Each Page groups Offer objects, and each
 * PageThumbnail carries image URLs plus a high-resolution flag.
 */
package ca.telmefen.android.shoppers.sdm.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "Flyer")
public class Flyer {

	@DatabaseField
	public String PubId;

	@DatabaseField
	public String Title;

	@DatabaseField
	public String Description;

	@DatabaseField
	public Date StartDate;

	@DatabaseField
	public Date EndDate;

	@DatabaseField
	public String PublicationType;

	@DatabaseField
	public String BlurbText;

	/**
	 * Not a column, so it is null on objects loaded from the table.
	 */
	public List<PageThumbnail> ThumbnailList;

	public List<Page> FlyerPageData;

	public static class PageThumbnail implements Serializable {

		public String title;

		public String subTitle;

		public String PageId;

		public String PageNumber;

		public String PubId;

		public String ThumbnailUrl;

		public String ImageUrl;

		/**
		 * Starts false; isHighResolution() and setHighResolution() only read and write this public
		 * field.
		 */
		public boolean isHighResolution = false;

		public boolean isHighResolution() {
			return isHighResolution;
		}

		public void setHighResolution(boolean isHighResolution) {
			this.isHighResolution = isHighResolution;
		}
	}

	public static class Page {

		public String Title;

		public String BlurbText;

		public List<Offer> OffersList;

	}

}
