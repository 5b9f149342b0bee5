package net.torrario.avg.sakuranoreply;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start command (mvn test -Dtest=Play): runs the game as an 800x480 device would. The main
 * looper's clock runs tick by tick; whenever a message waits for a key, the screen is saved as
 * target/play/frameNN.png and tapped. It stops when the scenario ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Play {
	@Test
	public void play() throws Exception {
		// Robolectric's MediaPlayer has no decoder: every voice plays for 1.5 seconds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
		Avg avg = Robolectric.buildActivity(Avg.class).setup().get();
		File dir = new File("target/play");
		dir.mkdirs();
		int frame = 0;
		while (!avg.isFinishing()) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			if (avg.phase == 59) {
				System.out.println("message: " + avg.localdata.script.getMessage());
				File file = new File(dir, String.format("frame%02d.png", frame++));
				View root = avg.getWindow().getDecorView();
				Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
				root.draw(new Canvas(bitmap));
				try (FileOutputStream out = new FileOutputStream(file)) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				System.out.println("wrote " + file);
				avg.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 240, 0));
				avg.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 400, 240, 0));
			}
		}
		System.out.println("the scenario ended");
	}
}
