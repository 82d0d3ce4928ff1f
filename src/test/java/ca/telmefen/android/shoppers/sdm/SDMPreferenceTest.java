/*
 * Checks that SDMPreference keeps the login state, card number and token across instances, and
 * that it stores the card number as something other than its plain text. It also checks that
 * logout clears the card number only when remember-me is off.
 */
package ca.telmefen.android.shoppers.sdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SDMPreferenceTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void loginStateAndCardNumberAreStoredEncrypted() {
		SDMPreference preference = new SDMPreference(context);
		preference.login(true);
		preference.setCardNumber("603207123456789");
		preference.setAuthToken("token-1");

		// A second instance must read the values back from storage, not from the first instance's
		// fields.
		SDMPreference reopened = new SDMPreference(context);
		assertTrue(reopened.isLogin());
		assertEquals("603207123456789", reopened.getCardNumber());
		assertEquals("token-1", reopened.getAuthToken());
		// Reads the raw stored value under the same file name and key, to compare it with the
		// plain number.
		String stored = context.getSharedPreferences("sdm_pref", Context.MODE_PRIVATE).getString("card_number", null);
		assertNotEquals("603207123456789", stored);
	}

	@Test
	public void logoutKeepsTheCardNumberOnlyWithRememberMe() {
		SDMPreference preference = new SDMPreference(context);
		preference.login(true);
		preference.setCardNumber("603207123456789");
		preference.setAuthToken("token-1");
		preference.setRememberMe(true);
		preference.logout();
		assertFalse(preference.isLogin());
		assertNull(preference.getAuthToken());
		assertEquals("603207123456789", preference.getCardNumber());

		// With remember-me now off, a second logout drops the card number too.
		preference.setRememberMe(false);
		preference.logout();
		assertNull(preference.getCardNumber());
	}
}
