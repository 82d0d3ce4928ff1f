package ca.telmefen.android.shoppers.sdm.model;

import ca.telmefen.android.shoppers.sdm.R;

import java.util.Locale;

/**
 * Strength type object that holds information about the type of the strength and its corresponding score, label and color attributes
 */
public enum PasswordStrength {
	/**
	 * Scores 0 and 1 share the weak label and colour. Scores 2 and 3 share the average ones.
	 */
	ZERO(0, "weak", "faible", R.color.password_weak), 
	ONE(1, "weak", "faible", R.color.password_weak), 
	TWO(2, "average", "moyenne", R.color.password_average), 
	THREE(3, "average", "moyenne", R.color.password_average), 
	FOUR(4, "strong", "forte", R.color.password_strong);
	
	private int score;
	private String descriptionEN;
	private String descriptionFR;
	private int color;
	
	private PasswordStrength(int score, String descriptionEN, String descriptionFR, int color) {
		this.score = score;
		this.descriptionEN = descriptionEN;
		this.descriptionFR = descriptionFR;
		this.color = color;
	}

	public int getScore() {
		return score;
	}

	public int getColor() {
		return color;
	}
	
	/**
	 * Get the strength matching a score from zero to four, ZERO if none matches
	 * 
	 * @param score the score of the password strength
	 */
	public static PasswordStrength getPasswordStrength(int score) {
		// Linear search over the values. Any score outside 0 to 4, such as 7 or -1, falls back to
		// ZERO.
		for (PasswordStrength strength : PasswordStrength.values()) {
			if (strength.getScore() == score) {
				return strength;
			}
		}
		return PasswordStrength.ZERO;
	}
	
	/**
	 * Get the description of the password strength depending on the default language
	 */
	public String getDescription() {
		// Only a French default locale returns descriptionFR. Every other language gets the
		// English text.
		if(Locale.getDefault().getLanguage().toUpperCase().equals("FR")) {
			return descriptionFR;
		} else {
			return descriptionEN;
		}
	}
}
