/*
 * Scales the fixed 640x480 canvas to the display while keeping its aspect ratio, and centres it
 * with equal bars. On devices that match the manufacturer check in TCanvas, it also reads the
 * system status bar height.
 */
package net.torrario.avg.sakuranoreply;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 640x480 のキャンバスを縦横比を保ったまま画面の中央に合わせます。
 */
public class TScreenStatus {
	public int canvasWidth = 640;
	public int canvasHeight = 480;
	public int surfaceWidth;
	public int surfaceHeight;
	public int left;
	public int top;
	public float magnification;
	/** Kindle のシステムバーの高さ。他の端末では 0 */
	public int barSize;

	public TScreenStatus(Context context) {
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		// The smaller ratio fits the whole canvas; the other axis gets equal bars on both sides.
		magnification = Math.min((float) dm.widthPixels / canvasWidth, (float) dm.heightPixels / canvasHeight);
		// On a 960x540 display the ratios are 1.5 and 1.125, so the scale is 1.125 and the surface
		// is 720x540.
		surfaceWidth = (int) (canvasWidth * magnification);
		surfaceHeight = (int) (canvasHeight * magnification);
		// The same display gives left (960 - 720) / 2 = 120 and top 0.
		left = (dm.widthPixels - surfaceWidth) / 2;
		top = (dm.heightPixels - surfaceHeight) / 2;
		if (TCanvas.isKindle()) {
			int id = res.getIdentifier("status_bar_height", "dimen", "android");
			// The platform dimension is looked up by name, and 0 is kept when the resource is
			// missing.
			barSize = id > 0 ? res.getDimensionPixelSize(id) : 0;
		}
	}
}
