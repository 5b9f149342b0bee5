/*
 * Records which script runs and which line comes next; it is serializable and cloneable, so saves
 * and the call stack can hold copies, and it converts to and from a "name,counter" string.
 */
package net.torrario.avg.sakuranoreply;

import java.io.Serializable;

/**
 * 実行中のスクリプト名と行番号です。
 */
class ScriptStatus implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	/** スクリプト名 (assets/<name>.txt) */
	String name;
	/** 次に実行する行 */
	int counter;

	public String getName() {
		return name;
	}

	public int getCounter() {
		return counter;
	}

	/**
	 * "name,counter" を返します。名前がなければ null (saveBeta は "null" と書きます)。
	 */
	public String getSaveString() {
		// For example, name "main" with counter 12 gives "main,12".
		return name == null ? null : name + "," + counter;
	}

	public void setSaveString(String s) {
		if (s == null) {
			name = null;
			counter = 0;
		} else {
			// Splitting at the last comma lets a name contain commas: "a,b,7" gives name "a,b" and
			// counter 7.
			int i = s.lastIndexOf(',');
			name = s.substring(0, i);
			counter = Integer.parseInt(s.substring(i + 1));
		}
	}

	@Override
	public ScriptStatus clone() {
		try {
			// The shallow copy is enough here, because the fields are a String and an int.
			return (ScriptStatus) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
