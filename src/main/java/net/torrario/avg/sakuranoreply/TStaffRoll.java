/*
 * A staff-roll hook whose render draws nothing and returns false, so it never asks for a redraw.
 */
package net.torrario.avg.sakuranoreply;

import android.graphics.Canvas;

/**
 * スタッフロールです。開くコマンドがないので、描くものはありません。
 */
public class TStaffRoll {
	/**
	 * @return 再描画が要るとき true
	 */
	public boolean render(Canvas canvas) {
		return false;
	}
}
