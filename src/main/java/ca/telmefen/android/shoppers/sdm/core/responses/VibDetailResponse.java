/*
 * Extends BaseResponse with ChildInfo entries, Referred and Relation strings, and two lists of
 * key/value pairs.
 */
package ca.telmefen.android.shoppers.sdm.core.responses;

import ca.telmefen.android.shoppers.sdm.model.ChildInfo;

import java.io.Serializable;
import java.util.List;

public class VibDetailResponse extends BaseResponse {

	public List<ChildInfo> ChildInfo;
	public String Referred;
	public String Relation;
	public List<ListItem> RelationList;
	public List<ListItem> ReferralList;
	
	/**
	 * A Key/Value string pair, used by both RelationList and ReferralList; it is a non-static
	 * inner class marked Serializable.
	 */
	public class ListItem implements Serializable {
		public String Key;
		public String Value;
	}
}
