/*
 * A mutable pair of integer canvas coordinates with public fields.
 */
package net.torrario.avg.sakuranoreply;

/**
 * キャンバス座標の点です。
 */
public class TPoint {
	public int x;
	public int y;

	public TPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
