package net.torrario.avg.sakuranoreply;

/**
 * Call sites still build their message strings; log discards them.
 */
public class LogUtil {
	/**
	 * ログ出力の受け口です。現在は何も出力しません。
	 * 
	 * @param msg
	 *            ログメッセージ
	 */
	public static final void log(String msg) {
	}
}
