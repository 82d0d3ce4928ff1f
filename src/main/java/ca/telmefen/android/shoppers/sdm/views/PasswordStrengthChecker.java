/*
 * Scores a password and passes the score, as a decimal string, to the one listener set with
 * setPasswordChecker; CheckPassword runs the static score on the caller's thread and calls the
 * listener directly.
 */
package ca.telmefen.android.shoppers.sdm.views;

import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Rates a password from 0 (weakest) to 4 (strongest) from its length, the
 * kinds of characters it mixes and whether it is a well-known password.
 */
public class PasswordStrengthChecker {

    public interface PasswordChecker {
        void onPasswordChecked(String score);
    }

    private static final Set<String> COMMON_PASSWORDS = new HashSet<>(Arrays.asList(
            "password", "password1", "12345678", "123456789", "qwerty123", "iloveyou", "abc12345", "letmein1", "welcome1"));

    private PasswordChecker mPasswordChecker;

    public PasswordStrengthChecker(Context context) {
    }

    public void setPasswordChecker(PasswordChecker passwordChecker) {
        mPasswordChecker = passwordChecker;
    }

    /**
     * Without a listener the score is not computed at all; with one, score 3 arrives as "3".
     */
    public void CheckPassword(String password) {
        if (mPasswordChecker != null) {
            mPasswordChecker.onPasswordChecked(String.valueOf(score(password)));
        }
    }

    static int score(String password) {
        // Null, shorter than 6, a listed password in any letter case, or two or fewer distinct
        // characters ("aaaaaaaa", "abababab") give 0, the only way to reach 0.
        if (password == null || password.length() < 6 || COMMON_PASSWORDS.contains(password.toLowerCase(Locale.US))
                || password.chars().distinct().count() <= 2) {
            return 0;
        }
        boolean lower = false, upper = false, digit = false, symbol = false;
        for (char c : password.toCharArray()) {
            lower |= Character.isLowerCase(c);
            upper |= Character.isUpperCase(c);
            digit |= Character.isDigit(c);
            symbol |= !Character.isLetterOrDigit(c);
        }
        int kinds = (lower ? 1 : 0) + (upper ? 1 : 0) + (digit ? 1 : 0) + (symbol ? 1 : 0);
        // One point per kind beyond the first, plus one at 8 and one at 12 characters, clamped to
        // 1..4: "hello1" has 2 kinds and 6 characters, so 1; "Abc12345!" has 4 kinds and 9
        // characters, so 3 + 1 = 4.
        int score = kinds - 1 + (password.length() >= 8 ? 1 : 0) + (password.length() >= 12 ? 1 : 0);
        return Math.max(1, Math.min(4, score));
    }
}
