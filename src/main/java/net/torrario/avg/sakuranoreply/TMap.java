/*
 * A drawing hook whose render is empty, so calling it draws nothing.
 */
package net.torrario.avg.sakuranoreply;

import android.graphics.Canvas;

/**
 * 描画だけの画面です。開くコマンドがないので、描くものはありません。
 */
public class TMap {
	public void render(Canvas canvas) {
	}
}
