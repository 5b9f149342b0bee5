package net.torrario.avg.sakuranoreply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Messages as the launched game shows them: name, typewriter, taps, markups and glyphs.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
	private static final int WHITE = 0xFFFFFFFF;

	/** Taps a waiting message away and runs the script up to the next message. */
	private static void next(Avg avg) {
		Device.tap(avg);
		Device.ticks(2);
	}

	@Test
	public void windowModeNamesOnThePlateNovelModeInlineInOneTick() {
		Avg avg = Device.launch("t_name");
		Device.untilWait(avg);
		assertTrue(Device.count(avg, 172, 320, 260, 352, 0xFFFFFF80) > 0);
		assertEquals(0, Device.count(avg, 40, 364, 300, 392, WHITE));
		next(avg);
		assertEquals(58, avg.phase);
		Device.ticks(1);
		// all of 【ああ】 and the first character of the text, the last bracket included
		assertTrue(Device.count(avg, 100, 32, 126, 62, WHITE) > 0);
		assertTrue(Device.count(avg, 126, 32, 150, 62, WHITE) > 0);
	}

	@Test
	public void typewriterPaceFollowsSpeedAndCharacterWaits() {
		ActivityController<Avg> controller = Device.create("t_pace");
		GlobalData.Environment environment = controller.get().globaldata.environment;
		environment.messageSpeed = 0;
		Avg avg = Device.start(controller);
		// two ticks a character, and two more to find the end
		assertEquals(8, Device.untilWait(avg));
		next(avg);
		// {w:3} holds the first character for (3 + 1) * 2 ticks
		assertEquals(14, Device.untilWait(avg));
		environment.messageSpeed = 1;
		next(avg);
		assertEquals(4, Device.untilWait(avg));
		environment.messageSpeed = 2;
		next(avg);
		assertEquals(0, Device.untilWait(avg));
	}

	@Test
	public void aTapCompletesTheMessageAndTheNextTapAdvances() {
		ActivityController<Avg> controller = Device.create("t_input");
		controller.get().globaldata.environment.messageSpeed = 0;
		Avg avg = Device.start(controller);
		Device.ticks(1);
		Device.tap(avg);
		Device.ticks(1);
		assertEquals(59, avg.phase);
		assertEquals("one", avg.localdata.script.getMessage());
		next(avg);
		assertEquals("two", avg.localdata.script.getMessage());
	}

	@Test
	public void markupsGlyphsAndFontSizes() {
		Avg avg = Device.launch("t_glyph");
		Device.untilWait(avg);
		// あ white, あ red after {c:FF0000}, ▼ as ex_down, {g:gaiji_star} as its drawable
		assertEquals(0, Device.count(avg, 40, 364, 61, 390, 0xFFFF0000));
		assertTrue(Device.count(avg, 64, 364, 83, 390, 0xFFFF0000) > 20);
		assertTrue(Device.count(avg, 86, 364, 104, 386, 0xFFFFE040) > 20);
		assertTrue(Device.count(avg, 108, 364, 126, 386, 0xFFFF8020) > 20);
		next(avg);
		assertEquals(40, avg.localdata.script.getFontSize());
		Device.untilWait(avg);
		next(avg);
		// 0 is the default size of xml_meswin.xml
		assertEquals(22, avg.localdata.script.getFontSize());
	}

	@Test
	public void aMessageAfterMeswinOffShowsAtFullOpacity() {
		Avg avg = Device.launch("t_mesoff");
		Device.untilWait(avg);
		next(avg);
		Device.untilWait(avg);
		assertTrue(Device.count(avg, 40, 364, 140, 392, WHITE) > 50);
	}

	@Test
	public void novelPagesTakeLineBreaksAndClear() {
		Avg avg = Device.launch("t_novel");
		Device.untilWait(avg);
		next(avg);
		Device.untilWait(avg);
		// cr: the second WW starts the next line
		assertTrue(Device.count(avg, 40, 66, 84, 94, WHITE) > 20);
		next(avg);
		Device.untilWait(avg);
		// mesclear: one W on an empty page
		assertEquals(0, Device.count(avg, 40, 66, 84, 94, WHITE));
		assertEquals(0, Device.count(avg, 64, 32, 130, 62, WHITE));
		assertTrue(Device.count(avg, 40, 32, 62, 62, WHITE) > 20);
	}
}
