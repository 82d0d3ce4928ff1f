/*
 * Holds five reward tiers in a lazily created singleton and answers tier questions for a points
 * balance. Each lookup walks the tiers in insertion order and stops at the first threshold above
 * the balance, giving the next threshold and its cash value, the progress between the surrounding
 * thresholds, or the cash value of the highest threshold reached.
 */
package ca.telmefen.android.shoppers.sdm.utils;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.model.RewardTier;

import java.util.Vector;

public class RewardManager {

	private static RewardManager uniqueInstance = null;
	private float maxBeyondPoints;
	private Vector<RewardTier> tiers = new Vector<RewardTier>();

	public static synchronized RewardManager sharedInstance() {
		if (uniqueInstance == null)
			uniqueInstance = new RewardManager();
		return uniqueInstance;
	}

	@Override
	protected RewardManager clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException("Cloning of singleton is not supported.");
	}

	private RewardManager() {
		tiers.add(new RewardTier(8000, 10, R.color.reward_blue));

		tiers.add(new RewardTier(22000, 30, R.color.reward_green));

		tiers.add(new RewardTier(38000, 60, R.color.reward_purple));
		tiers.add(new RewardTier(50000, 85, R.color.reward_orange));
		tiers.add(new RewardTier(95000, 170, R.color.reward_pink));

		maxBeyondPoints = 500000;
	}

	public float getMaxBeyondPoints() {
		return maxBeyondPoints;
	}

	/**
	 * A balance at or beyond the last threshold returns that last tier's points, since the loop
	 * ends without a break. With thresholds 8000 then 22000, 10000 returns 22000.
	 */
	public int getNextPointsAmount(int pointsAmount) {
		int retValue = 0;

		for (RewardTier tier : tiers) {
			retValue = tier.getPoints();

			if (tier.getPoints() > pointsAmount)
				break;
		}

		return retValue;
	}

	public int getNextPointsValue(int pointsAmount) {
		int retValue = 0;

		for (RewardTier tier : tiers) {
			retValue = tier.getCashReward();

			if (tier.getPoints() > pointsAmount)
				break;
		}

		return retValue;
	}

	public RewardTier getTier(int index) {
		return tiers.elementAt(index);
	}

	public int getTierCount() {
		return tiers.size();
	}

	public float getTierProgressForPointsAmount(int pointsAmount) {
		float retValue;
		int points;
		int pointsFloor;

		pointsFloor = 0;

		retValue = 1;

		for (RewardTier tier : tiers) {
			points = tier.getPoints();
			if (points > pointsAmount) {
				// With floor 8000 and next threshold 22000, 10000 gives 2000/14000, about 0.143; a
				// balance past every tier keeps the initial 1.
				retValue = pointsAmount - pointsFloor;
				retValue /= points - pointsFloor;

				if (retValue < 0) {
					retValue = 0;
				} else if (retValue > 1) {
					retValue = 1;
				}

				break;
			}
			pointsFloor = points;
		}

		return retValue;
	}

	public boolean pointsAmountMeetsOrExceedsMax(int pointsAmount) {
		boolean retValue;
		int tierCount;

		retValue = true;

		tierCount = this.getTierCount();
		if (tierCount != 0) {
			// An empty tier list counts as meeting the max.
			retValue = pointsAmount >= tiers.elementAt(tierCount - 1).getPoints();
		}

		return retValue;
	}

	public int pointsValueForAmount(int pointsAmount) {
		int retValue = 0;

		for (RewardTier tier : tiers) {
			if (tier.getPoints() > pointsAmount)
				break;

			// Below the first threshold this stays 0.
			retValue = tier.getCashReward();
		}

		return retValue;
	}
}
