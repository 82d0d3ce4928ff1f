/*
 * Checks passwords for the presence of digits and letters and turns those checks, plus length
 * limits, into a single user-facing hint string. getPWDErrorHint builds on the three boolean
 * checks and returns null once a password passes everything. showMsgDialog shows a plain message
 * with two buttons, and both of them only dismiss it.
 */
package ca.telmefen.android.shoppers.sdm.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import ca.telmefen.android.shoppers.sdm.R;

public class ViewUtils {
    /**
     * Null or empty input returns false; otherwise the whole string is scanned with no early exit.
     */
    public static boolean PWDHasAtleastOneDigit(String pwd) {
        if (!TextUtils.isEmpty(pwd)) {
            boolean hasDigit = false;
            for (int i = 0; i < pwd.length(); i++) {
                if (Character.isDigit(pwd.charAt(i)))
                    hasDigit = true;
            }
            return hasDigit;
        } else {
            return false;
        }
    }

    public static boolean PWDHasAtleastOneLetter(String pwd) {
        if (!TextUtils.isEmpty(pwd)) {
            boolean hasLetter = false;
            for (int i = 0; i < pwd.length(); i++) {
                if (Character.isLetter(pwd.charAt(i)))
                    hasLetter = true;
            }
            return hasLetter;
        } else {
            return false;
        }
    }

    /**
     * True only when the string contains at least one digit and at least one letter, found in a
     * single pass.
     */
    public static boolean checkPWDStrength(String pwd) {
        if (!TextUtils.isEmpty(pwd)) {
            boolean hasDigit = false;
            boolean hasLetter = false;
            for (int i = 0; i < pwd.length(); i++) {
                if (Character.isDigit(pwd.charAt(i)))
                    hasDigit = true;
                if (Character.isLetter(pwd.charAt(i)))
                    hasLetter = true;
            }
            return (hasDigit && hasLetter);
        } else {
            return false;
        }
    }

    /**
     * oldPassword must be non-null because it is dereferenced right away. The first failing check
     * wins, in this order: too short, longer than 16, no letter, no digit.
     */
    public static String getPWDErrorHint(Context context, String oldPassword, boolean isCurrent) {

        // Spaces do not count toward the minimum of 8. For "ab 12" this gives 8 - 4 = 4, so the
        // hint reports 4 characters left.
        int chLeft = 8 - oldPassword.toString().replace(" ", "").length();
        boolean isValid = checkPWDStrength(oldPassword);
        boolean hasLetteer = PWDHasAtleastOneLetter(oldPassword);
        boolean hasDigit = PWDHasAtleastOneDigit(oldPassword);
        String errorMsg = null;
        if (chLeft > 0)
            errorMsg = context.getString(R.string.character_left,
                    Integer.valueOf(chLeft));
        else if (oldPassword.length() > 16)
            errorMsg = context.getString(R.string.new_validation_pass);
        else if(!isValid && !hasLetteer)
        	errorMsg = context.getString(R.string.pwd_one_letter_required);
        else if(!isValid && !hasDigit)
        	errorMsg = context.getString(R.string.pwd_one_number_required);
        else if (!isValid)
            errorMsg = context.getString(R.string.pwd_is_invalid);
		return errorMsg;
	}

	public static void showMsgDialog(Context mContext, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.dismiss, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
