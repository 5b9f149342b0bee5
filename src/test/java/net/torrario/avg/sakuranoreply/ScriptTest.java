package net.torrario.avg.sakuranoreply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowView;

/**
 * The script runner's commands, run by the launched game (scripts in src/test/assets).
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptTest {
	private static void assertColor(int expected, Avg avg, int x, int y) {
		int actual = Device.pixel(avg, x, y);
		assertTrue(String.format("%08X at %d,%d", actual, x, y), Device.near(expected, actual));
	}

	private static void next(Avg avg) {
		Device.tap(avg);
		Device.ticks(2);
		Device.untilWait(avg);
	}

	@Test
	public void layersLandAtTheirPlacesInPriorityOrder() {
		Avg avg = Device.launch("t_layers");
		Device.untilWait(avg);
		assertColor(0xFF90C8E8, avg, 50, 100);
		// the composite character 150 left of centre: body, ribbon and face, over CG 1
		assertColor(0xFFF0B0C8, avg, 85, 300);
		assertColor(0xFF3050D0, avg, 170, 240);
		assertColor(0xFFFFE0C0, avg, 170, 160);
		// CG 1, 100 right of centre: its circle
		assertColor(0xFFFFF0D0, avg, 400, 240);
		next(avg);
		// priority 9 puts the character under CG 1
		assertColor(0xFFF09030, avg, 170, 160);
		// a tag with no layout file gives no parts
		assertEquals(0, avg.tcanvas.chrInfo[0].getList("2", "uniform", "ribbon", "smile").size());
	}

	@Test
	public void moveRunsAtOnceZoomAndAlphaWaitForAnimestart() {
		Avg avg = Device.launch("t_anime");
		Device.untilWait(avg);
		assertTrue(avg.tcanvas.isCGMove(0));
		Device.ticks(10);
		assertFalse(avg.tcanvas.isCGMove(0));
		assertColor(0xFFFFF0D0, avg, 530, 240);
		assertColor(0xFFF09030, avg, 250, 240);
		next(avg);
		assertFalse(avg.tcanvas.isCGZoom(0));
		assertFalse(avg.tcanvas.isCGAlpha(0));
		next(avg);
		assertTrue(avg.tcanvas.isCGZoom(0));
		assertTrue(avg.tcanvas.isCGAlpha(0));
	}

	@Test
	public void aReservedMoveIsDrawnAtItsStartUntilAnimestart() {
		Avg avg = Device.launch("t_reserve");
		// CG 1 moving redraws the scene; CG 0 still stands 300 right of centre
		Device.untilWait(avg);
		assertColor(0xFF000000, avg, 100, 240);
		assertColor(0xFFFFF0D0, avg, 620, 240);
		next(avg);
		Device.ticks(12);
		assertColor(0xFFFFF0D0, avg, 320, 240);
	}

	@Test
	public void verticalShutterRevealsTheWholeScene() {
		Avg avg = Device.launch("t_shutter");
		Device.untilWait(avg);
		assertColor(0xFF00FF00, avg, 10, 240);
		assertColor(0xFF00FF00, avg, 630, 240);
	}

	@Test
	public void verticalBlindsRedrawTheCanvasEachStep() {
		Avg avg = Device.launch("t_shutter");
		Device.untilWait(avg);
		Device.tap(avg);
		Device.ticks(2);
		ShadowView canvas = shadowOf(avg.tcanvas);
		for (int step = 1; step < 16; step++) {
			canvas.clearWasInvalidated();
			Device.ticks(1);
			assertTrue("step " + step, canvas.wasInvalidated());
		}
	}

	@Test
	public void wipesHoldTheScriptUntilTheyEnd() {
		Avg avg = Device.launch("t_wipe");
		Device.ticks(5);
		assertEquals(Avg.PhaseWipe, avg.phase);
		assertEquals(0, avg.localdata.flags.getLocalFlag(0));
		// ten steps of fade, then a tick to see it ended
		Device.ticks(7);
		assertEquals(1, avg.localdata.flags.getLocalFlag(0));
		// half way through the circle mask: the new green outside, the old red inside
		Device.ticks(8);
		assertEquals(1, avg.localdata.flags.getLocalFlag(0));
		assertColor(0xFF00FF00, avg, 10, 10);
		assertColor(0xFFFF0000, avg, 320, 240);
		Device.ticks(14);
		assertEquals(2, avg.localdata.flags.getLocalFlag(0));
		assertColor(0xFF00FF00, avg, 320, 240);
	}

	@Test
	public void scrollStopsAtTheBackgroundsEdge() {
		Avg avg = Device.launch("t_scroll");
		// 480 pixels at 40 a tick
		assertTrue(Device.untilWait(avg) >= 12);
		// the ground is the last 120 rows of the 960-row background
		assertColor(0xFF6090F0, avg, 10, 350);
		assertColor(0xFF309030, avg, 10, 365);
		assertColor(0xFF309030, avg, 10, 479);
	}

	@Test
	public void shakeLeavesTheFrameBackInPlace() {
		Avg avg = Device.launch("t_shake");
		Device.ticks(3);
		assertTrue(Device.near(0xFF000000, Device.pixel(avg, 2, 100)) || Device.near(0xFF000000, Device.pixel(avg, 636, 100)));
		Device.untilWait(avg);
		assertColor(0xFF90C8E8, avg, 2, 100);
		assertColor(0xFF90C8E8, avg, 636, 100);
	}

	@Test
	public void textAndLineOverlaysAreDrawnUntilCleared() {
		Avg avg = Device.launch("t_text");
		Device.untilWait(avg);
		assertTrue(Device.count(avg, 20, 60, 200, 105, 0xFFFF0000) > 50);
		assertTrue(Device.count(avg, 410, 330, 500, 350, 0xFFFFFFFF) > 10);
		next(avg);
		assertEquals(0, Device.count(avg, 20, 60, 200, 105, 0xFFFF0000));
	}

	@Test
	public void flagsExpressionsBranchesAndCalls() {
		Avg avg = Device.launch("t_flags");
		LocalData.Flags flags = avg.localdata.flags;
		int[] expected = { 14, 20, 3, -15, 1, 3, 0, 0, 10, 11 };
		for (int i = 0; i < expected.length; i++) {
			assertEquals("f" + i, expected[i], flags.getLocalFlag(i));
		}
		assertTrue(avg.isFinishing());
	}
}
