/*
 * Robolectric tests that launch the activity on test scripts through Device, drive it with taps,
 * flings, ticks and lifecycle calls, and then check TKey state, the skip and auto flags, the
 * phase, the saved script state, screen pixels and the files written.
 */
package net.torrario.avg.sakuranoreply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Avg as the program joins its parts: input, skip, auto, voice, autosave and screen captures.
 */
@RunWith(RobolectricTestRunner.class)
public class AvgTest {
	/**
	 * Uses a 960x540 landscape display at mdpi, so the canvas scale is 1.125.
	 */
	@Test
	@Config(qualifiers = "w960dp-h540dp-land-mdpi")
	public void tapAndFlingReachTKeyInCanvasCoordinates() {
		Avg avg = Device.launch("t_input");
		// 960x540 fits the canvas at 1.125 with 120 pixels of bar on each side.
		Device.tap(avg, 480, 270);
		assertEquals(TKey.S_SingleTap, avg.tKey.getStatus());
		assertEquals(KeyEvent.KEYCODE_DPAD_CENTER, avg.tKey.getKeyCode());
		// (480 - 120) / 1.125 = 320 and 270 / 1.125 = 240.
		assertEquals(320, avg.tKey.getUpPoint().x);
		assertEquals(240, avg.tKey.getUpPoint().y);
		Device.fling(avg, 300, 0);
		assertEquals(TKey.S_Fling, avg.tKey.getStatus());
		// A rightward fling becomes the right key, and the next tick turns skip on.
		assertEquals(KeyEvent.KEYCODE_DPAD_RIGHT, avg.tKey.getKeyCode());
		Device.ticks(1);
		assertTrue(avg.isSkip());
		// the release of a double tap, and of a drag that stops, stay what the detector saw
		long t = SystemClock.uptimeMillis();
		Device.touch(avg, MotionEvent.ACTION_DOWN, 480, 270, t, t);
		Device.touch(avg, MotionEvent.ACTION_UP, 480, 270, t, t + 50);
		// The two taps are 150 ms apart and each lasts 50 ms, which the detector reads as a double
		// tap.
		Device.touch(avg, MotionEvent.ACTION_DOWN, 480, 270, t + 150, t + 150);
		Device.touch(avg, MotionEvent.ACTION_UP, 480, 270, t + 150, t + 200);
		assertEquals(TKey.S_DoubleTap, avg.tKey.getStatus());
		Device.touch(avg, MotionEvent.ACTION_DOWN, 280, 270, t + 500, t + 500);
		Device.touch(avg, MotionEvent.ACTION_MOVE, 480, 270, t + 500, t + 520);
		// The drag pauses from 520 to 700 ms before it is released, so it ends as a move rather
		// than a fling.
		Device.touch(avg, MotionEvent.ACTION_MOVE, 480, 270, t + 500, t + 700);
		Device.touch(avg, MotionEvent.ACTION_MOVE, 480, 270, t + 500, t + 720);
		Device.touch(avg, MotionEvent.ACTION_UP, 480, 270, t + 500, t + 740);
		assertEquals(TKey.S_Move, avg.tKey.getStatus());
	}

	@Test
	public void flingsToggleAutoAndHideTheWindowUntilATap() {
		Avg avg = Device.launch("t_input");
		Device.untilWait(avg);
		// A leftward fling is the left key, so one tick turns auto on.
		Device.fling(avg, -300, 0);
		Device.ticks(1);
		assertTrue(avg.isAuto());
		// the auto icon, bottom right
		assertTrue(Device.near(0xFF20A040, Device.pixel(avg, 630, 470)));
		Device.fling(avg, -300, 0);
		Device.ticks(1);
		assertFalse(avg.isAuto());
		// A downward fling acts as the down key during the message wait, which hides the window
		// and enters phase 61.
		Device.fling(avg, 0, 200);
		Device.ticks(1);
		assertTrue(avg.isMesOffFlag());
		assertFalse(avg.tMessage.meswin.getVisible());
		// The tap returns the window to phase 59, the phase remembered when it was hidden, and the
		// stored message stays "one".
		Device.tap(avg);
		Device.ticks(1);
		assertTrue(avg.tMessage.meswin.getVisible());
		assertEquals(59, avg.phase);
		assertEquals("one", avg.localdata.script.getMessage());
	}

	@Test
	public void skipStopsTweensAndMakesWipesInstant() {
		Avg avg = Device.launch("t_skip");
		Device.untilWait(avg);
		// The first message waits while CG 0 is still moving, and turning skip on stops that tween
		// within one tick.
		assertTrue(avg.tcanvas.isCGMove(0));
		Device.fling(avg, 300, 0);
		Device.ticks(1);
		assertFalse(avg.tcanvas.isCGMove(0));
		// The 3-second fade before "b" takes no time.
		assertTrue(Device.untilWait(avg) <= 2);
		assertEquals("b", avg.localdata.script.getMessage());
	}

	@Test
	public void underSkipMeswinOffAndScrollEndAtOnceWhereTheyWould() {
		Avg avg = Device.launch("t_skipfx");
		Device.untilWait(avg);
		Device.fling(avg, 300, 0);
		// Within six ticks of skip the script reaches its end; the scroll has reached its final y
		// of -480, and the window is hidden.
		Device.ticks(6);
		assertTrue(avg.isFinishing());
		assertEquals(-480, avg.localdata.image[0].getY());
		assertFalse(avg.tMessage.meswin.getVisible());
	}

	@Test
	public void autoWaitsForTheVoiceAndVoiceCutStopsIt() {
		// Every clip reports a length of 3000 ms, so the voice outlasts the first 20 ticks (2 s).
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		Avg avg = Device.launch("t_voice");
		Device.untilWait(avg);
		assertTrue(avg.tmediaplayer.isPlayingVoice());
		Device.fling(avg, -300, 0);
		Device.ticks(20);
		assertEquals("a", avg.localdata.script.getMessage());
		// After 40 ticks the voice has ended, and auto has moved on to "b".
		Device.ticks(20);
		assertEquals("b", avg.localdata.script.getMessage());
		Device.ticks(1);
		Device.untilWait(avg);
		assertTrue(avg.tmediaplayer.isPlayingVoice());
		// With voiceCut on, a tap while the voice plays stops it and returns the activity to the
		// script phase.
		Device.tap(avg);
		Device.ticks(1);
		assertFalse(avg.tmediaplayer.isPlayingVoice());
		assertEquals(Avg.PhaseScript, avg.phase);
		// "c" has no voice: auto goes on after its one-second wait
		Device.untilWait(avg);
		Device.ticks(5);
		assertEquals("c", avg.localdata.script.getMessage());
		Device.ticks(8);
		assertTrue(avg.isFinishing());
	}

	@Test
	public void theAutosaveTakenOnPauseIsResumed() {
		ActivityController<Avg> controller = Device.create("t_save");
		Avg avg = Device.start(controller);
		Device.untilWait(avg);
		Device.tap(avg);
		Device.ticks(1);
		Device.untilWait(avg);
		int counter = avg.localdata.script.getStatus().getCounter();
		// Pausing writes the autosave, because the script turned autosave on.
		controller.pause().stop().destroy();

		// A second activity built with no test script finds the autosave and resumes from it.
		ActivityController<Avg> again = Robolectric.buildActivity(Avg.class).setup();
		Avg resumed = again.get();
		assertEquals(59, resumed.phase);
		assertEquals("second", resumed.localdata.script.getMessage());
		assertEquals("t_save", resumed.localdata.script.getStatus().getName());
		assertEquals(counter, resumed.localdata.script.getStatus().getCounter());
		// These pixels show that the background and CG were restored along with the message.
		assertTrue(Device.near(0xFF90C8E8, Device.pixel(resumed, 50, 100)));
		assertTrue(Device.near(0xFFFFF0D0, Device.pixel(resumed, 420, 240)));
		Device.tap(resumed);
		Device.ticks(2);
		assertEquals(1, resumed.localdata.flags.getLocalFlag(1));
		assertTrue(resumed.isFinishing());
		// Ending the game removes the autosave file.
		assertFalse(new File(resumed.getFilesDir(), "autosave").exists());
	}

	@Test
	public void aDamagedAutosaveStartsACleanGame() throws Exception {
		ActivityController<Avg> controller = Device.create("t_deep");
		Avg avg = Device.start(controller);
		Device.untilWait(avg);
		// Stack pointer 2 means the wait happens two calls deep.
		assertEquals(2, avg.localdata.script.getStackPointer());
		controller.pause().stop().destroy();
		File save = new File(avg.getFilesDir(), "autosave");
		byte[] bytes = Files.readAllBytes(save.toPath());
		// Cutting 10 bytes makes loading fail partway, so the next launch keeps the fresh data.
		Files.write(save.toPath(), Arrays.copyOf(bytes, bytes.length - 10));

		Avg again = Device.launch("t_input");
		Device.untilWait(again);
		Device.tap(again);
		Device.ticks(2);
		Device.untilWait(again);
		Device.tap(again);
		Device.ticks(2);
		// The t_input game then runs to its end as a fresh game does, with no stack left from the
		// damaged save.
		assertEquals("two", again.localdata.script.getMessage());
		assertTrue(again.isFinishing());
	}

	@Test
	@Config(qualifiers = "w960dp-h540dp-land-mdpi")
	public void screenShotAndThumbnailAreJpegsOfTheirSizes() {
		Avg avg = Device.launch("t_input");
		Device.untilWait(avg);
		// The screenshot is written at the canvas size of 640x480.
		avg.tcanvas.makeScreenShot("shot.jpg");
		avg.tcanvas.makeThumbnail("thumb.jpg");
		Bitmap shot = BitmapFactory.decodeFile(new File(avg.getFilesDir(), "shot.jpg").getPath());
		assertEquals(640, shot.getWidth());
		assertEquals(480, shot.getHeight());
		// 720x540 surface at 1.125: 72 * 720 / 540 * 1.125 by 72 * 1.125
		Bitmap thumb = BitmapFactory.decodeFile(new File(avg.getFilesDir(), "thumb.jpg").getPath());
		// 72 * 720 / 540 = 96, and 96 * 1.125 = 108; the height is 72 * 1.125 = 81.
		assertEquals(108, thumb.getWidth());
		assertEquals(81, thumb.getHeight());
	}

	@Test
	public void aTapDuringAWipeDoesNotCompleteTheNextMessage() {
		ActivityController<Avg> controller = Device.create("t_wipetap");
		// Set before start, so the first message already types at speed 0.
		controller.get().globaldata.environment.messageSpeed = 0;
		Avg avg = Device.start(controller);
		// This tap arrives during the fade; Avg.tick clears it, so it cannot complete the message
		// that follows.
		Device.tap(avg);
		// The fade takes 10 ticks; six characters at speed 0 take 12 more.
		Device.ticks(14);
		assertEquals(58, avg.phase);
	}
}
