/*
 * Static drawing settings: a manufacturer check that TScreenStatus uses to decide whether to read
 * the status bar height, and a fixed font family and style.
 */
package net.torrario.avg.sakuranoreply;

import android.graphics.Typeface;
import android.os.Build;

/**
 * 端末ごとの描画設定です。Kindle ではタッチ座標にシステムバーの高さが含まれます。
 */
public class TCanvas {
	/**
	 * Evaluated once, when the class is loaded.
	 */
	public static boolean kindle = "Amazon".equals(Build.MANUFACTURER);

	public static boolean isKindle() {
		return kindle;
	}

	public static String getFontFamily() {
		return "sans-serif";
	}

	public static int getFontStyle() {
		return Typeface.NORMAL;
	}
}
