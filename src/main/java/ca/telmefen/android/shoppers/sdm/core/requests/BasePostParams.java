/*
 * Base class for every request body; it adds a Lang field that is FR for French device locales and
 * EN otherwise.
 */
package ca.telmefen.android.shoppers.sdm.core.requests;

import java.util.Locale;

public class BasePostParams {

    public String Lang = Locale.getDefault().getLanguage().toUpperCase().equals("FR") ? "FR" : "EN";

    public BasePostParams() {

    }

}
