package net.torrario.avg.sakuranoreply;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Does a device's part for the tests: starts Avg on a script, runs the clock, touches the screen
 * and reads the screen's pixels in canvas coordinates.
 */
class Device {
	/** Creates Avg to run the given script (src/test/assets/NAME.txt); start() runs it. */
	static ActivityController<Avg> create(String script) {
		ActivityController<Avg> controller = Robolectric.buildActivity(Avg.class).create();
		controller.get().localdata.script.getStatus().name = script;
		return controller;
	}

	static Avg start(ActivityController<Avg> controller) {
		return controller.start().resume().visible().get();
	}

	static Avg launch(String script) {
		return start(create(script));
	}

	static void ticks(int n) {
		for (int i = 0; i < n; i++) {
			ShadowLooper.idleMainLooper(100L, TimeUnit.MILLISECONDS);
		}
	}

	/** Runs the clock until a message waits for a key; returns the ticks taken. */
	static int untilWait(Avg avg) {
		int n = 0;
		while (avg.phase != 59 && n < 500) {
			ticks(1);
			n++;
		}
		return n;
	}

	static void touch(Avg avg, int action, float x, float y, long down, long time) {
		MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
		avg.dispatchTouchEvent(event);
		event.recycle();
	}

	static void tap(Avg avg, float x, float y) {
		long t = SystemClock.uptimeMillis();
		touch(avg, MotionEvent.ACTION_DOWN, x, y, t, t);
		touch(avg, MotionEvent.ACTION_UP, x, y, t, t + 50);
	}

	static void tap(Avg avg) {
		tap(avg, 400, 240);
	}

	static void fling(Avg avg, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		touch(avg, MotionEvent.ACTION_DOWN, 400 - dx / 2, 240 - dy / 2, t, t);
		touch(avg, MotionEvent.ACTION_MOVE, 400, 240, t, t + 10);
		touch(avg, MotionEvent.ACTION_UP, 400 + dx / 2, 240 + dy / 2, t, t + 20);
	}

	static Bitmap screen(Avg avg) {
		View root = avg.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** The screen's colour over canvas point (x, y). */
	static int pixel(Avg avg, int x, int y) {
		TScreenStatus s = avg.tScreenStatus;
		return screen(avg).getPixel(s.left + (int) (x * s.magnification), s.top + (int) (y * s.magnification));
	}

	/** How many screen pixels in the canvas rectangle are within 40 of the colour on each channel. */
	static int count(Avg avg, int left, int top, int right, int bottom, int color) {
		Bitmap bitmap = screen(avg);
		TScreenStatus s = avg.tScreenStatus;
		int n = 0;
		for (int y = top; y < bottom; y++) {
			for (int x = left; x < right; x++) {
				if (near(bitmap.getPixel(s.left + x, s.top + y), color)) {
					n++;
				}
			}
		}
		return n;
	}

	static boolean near(int a, int b) {
		return Math.abs(Color.red(a) - Color.red(b)) < 40 && Math.abs(Color.green(a) - Color.green(b)) < 40
				&& Math.abs(Color.blue(a) - Color.blue(b)) < 40;
	}
}
