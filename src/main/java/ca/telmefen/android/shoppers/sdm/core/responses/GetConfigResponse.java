/*
 * Extends BaseResponse with four lists: Config entries, ResponseCode entries, CacheSetting entries
 * and plain domain strings. Config and ResponseCode are also table types in DatabaseHelper.
 */
package ca.telmefen.android.shoppers.sdm.core.responses;

import ca.telmefen.android.shoppers.sdm.model.CacheSetting;
import ca.telmefen.android.shoppers.sdm.model.Config;
import ca.telmefen.android.shoppers.sdm.model.ResponseCode;

import java.util.List;

public class GetConfigResponse extends BaseResponse {
    public List<Config> CoreConfig;
    public List<ResponseCode> ResponseCodeList;
    public List<CacheSetting> CacheSettings;
    public List<String> SafeDomains;
}
