/*
 * Opens the reward levels screen and checks its bubble simulation. The test builds the world by
 * hand, compares the bubbles' total area with the area the activity computes for 24,500 points,
 * then steps the world ten simulated seconds and checks where the pile rests against the view's
 * height.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import java.lang.reflect.Field;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ca.telmefen.android.shoppers.sdm.ApiServerRule;
import ca.telmefen.android.shoppers.sdm.AppHost;
import ca.telmefen.android.shoppers.sdm.FreshApp;
import ca.telmefen.android.shoppers.sdm.Jobs;
import ca.telmefen.android.shoppers.sdm.R;

import com.lanneto.bubblesview.Bubble;
import com.lanneto.bubblesview.BubbleWorld;
import com.lanneto.bubblesview.BubblesView;

@RunWith(RobolectricTestRunner.class)
public class RewardLevelJobTest {

	@ClassRule
	public static final ApiServerRule api = new ApiServerRule();

	@Rule
	public final FreshApp freshApp = new FreshApp();

	/**
	 * Reads the private world field of BubblesView by reflection.
	 */
	private static BubbleWorld world(BubblesView view) throws ReflectiveOperationException {
		Field world = BubblesView.class.getDeclaredField("world");
		world.setAccessible(true);
		return (BubbleWorld) world.get(view);
	}

	@Test
	public void theMembersPointsFillTheLevelsWithBubblesThatSettleOnTheGround() throws Exception {
		AppHost host = Jobs.logIn(AppHost.launchApp(), "123456789", "Optimum2018!");
		Jobs.tap(host, R.id.icon_account);
		Jobs.tap(host, R.id.my_optimum_view_levels_btn);
		RewardLevelActivity screen = host.current(RewardLevelActivity.class);
		// The bubble view is the GL container's first child.
		BubblesView bubbles = (BubblesView) ((FrameLayout) screen.findViewById(R.id.opengl_container)).getChildAt(0);

		// the device's GL thread calls this once the surface is ready
		bubbles.setupGL();
		BubbleWorld world = world(bubbles);
		float filled = 0;
		for (Bubble bubble : world.getBubbles()) {
			// Each bubble adds the area of its circle, pi times its radius squared.
			filled += Math.PI * bubble.getRadius() * bubble.getRadius();
		}
		// The filled area must not exceed this and must be at least this times
		// EXPECTED_PACKING_DENSITY_HIGH.
		float area = screen.calcAreaForPointsAmount(24500);
		// bubbles cover the area of the member's tier progress, packed at 75 to 90 %
		assertTrue(filled + " for " + area, filled >= area * RewardLevelActivity.EXPECTED_PACKING_DENSITY_HIGH && filled <= area);

		// 600 steps of 1/60 s each make ten simulated seconds for the bubbles to come to rest.
		for (int frame = 0; frame < 600; frame++) {
			world.update(1f / 60, 6, 2);
		}
		// With y growing downward, y plus radius is a bubble's bottom edge; the largest is the
		// pile's lowest point, allowed from two pixels above the view's height to one below.
		float lowest = 0;
		for (Bubble bubble : world.getBubbles()) {
			lowest = Math.max(lowest, bubble.getPosition().y + bubble.getRadius());
		}
		// they fell from above the screen and rest on the ground box at its bottom
		assertTrue(lowest + " for " + bubbles.getHeight(), lowest <= bubbles.getHeight() + 1 && lowest >= bubbles.getHeight() - 2);
	}
}
