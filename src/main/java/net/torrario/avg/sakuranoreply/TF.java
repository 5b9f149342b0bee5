/*
 * One helper that draws a bitmap unscaled with its top-left corner at a canvas position, using a
 * null paint.
 */
package net.torrario.avg.sakuranoreply;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * 描画の小道具です。
 */
public class TF {
	/**
	 * ビットマップを等倍で (x, y) に描きます。
	 */
	public static void DrawBitmap(Canvas canvas, Bitmap bitmap, int x, int y) {
		canvas.drawBitmap(bitmap, x, y, null);
	}
}
