package ca.telmefen.android.shoppers.sdm.model;

/**
 * All values are fixed at construction and only read through getters.
 */
public class RewardTier {

	/** The total amount of points to achieve the reward */
	private int points;

	/** The total amount of amount in dollars that a customer can receive from a tier */
	private int cashReward;

	/** The color of the text view displaying the reward */
	private int color;

	public RewardTier(int points, int cashReward, int color) {
		this.points = points;
		this.cashReward = cashReward;
		this.color = color;
	}

	public int getPoints() {
		return points;
	}

	public int getCashReward() {
		return cashReward;
	}

	public int getColor() {
		return color;
	}

}
