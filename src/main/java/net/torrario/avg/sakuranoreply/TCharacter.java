package net.torrario.avg.sakuranoreply;

/**
 * メッセージの 1 文字です。
 */
class TCharacter {
	public char character;
	/** 画像で描く文字の drawable 名。普通の文字は "" */
	public String excharacter = "";
	public int color;
	/** 描いた後に足すウェイト (tick) */
	public int wait;
	/** 送り幅 (ピクセル) */
	public int pitch;
	/** 行頭の【名前】の文字 */
	public boolean isName;
}
