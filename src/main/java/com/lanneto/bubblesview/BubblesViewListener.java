/*
 * Callbacks from BubblesView: setup finished, touch started or moved, touch ended, and per-frame
 * stats updated.
 */
package com.lanneto.bubblesview;

public interface BubblesViewListener {
	//init
	public void onBubblesViewListenerInit(BubblesView bv);

	//interaction
	public void interactionOccurringInBubblesView(BubblesView bv);
	public void interactionEndedInBubblesView(BubblesView bv);
	
	//stats
	public void updateBubblesStats(BubblesView bv);
}
