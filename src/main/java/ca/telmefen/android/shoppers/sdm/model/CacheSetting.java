/*
 * Plain holder that pairs a cache type name with the time it was last updated.
 */
package ca.telmefen.android.shoppers.sdm.model;

import java.util.Date;

public class CacheSetting {
	public Date UpdatedOn;
	public String CacheType;

	public CacheSetting() {
	}
}
