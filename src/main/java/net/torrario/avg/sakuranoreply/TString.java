package net.torrario.avg.sakuranoreply;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * メッセージを TCharacter の列にします。
 * <ul>
 * <li>先頭の【名前】は話者名です。ウインドウモードでは名前窓に出すので本文から外し、ノベルモードでは
 * 本文の前に isName の文字として並べます。</li>
 * <li>\n (バックスラッシュと n) と改行文字は改行です。</li>
 * <li>{c:RRGGBB} 以降の文字の色、{w:N} 直前の文字の後に N tick 待つ、{g:name} 外字 (drawable name)。</li>
 * <li>―…～▼○ は同名の画像 (EXNAMES) で描きます。</li>
 * </ul>
 */
class TString {
	private static final String EXCHARS = "―…～▼○";
	private static final String[] EXNAMES = { "ex_dash", "ex_dots", "ex_tilde", "ex_down", "ex_circle" };

	/**
	 * 次に作る TString が名前を本文から外すかどうか。Message.setString が名前窓 (getNameWidth(true))
	 * とノベル (setDefaultStringIndex()) で切り替えます。
	 */
	private static boolean skipName;

	private List<TCharacter> characters = new ArrayList<TCharacter>();
	private int index;
	private String name = "";
	private int fontSize;
	private Paint paint;

	public TString(String str, int fontSize, Paint paint) {
		this(str, 0xFFFFFFFF, fontSize, paint);
	}

	public TString(String str, int color, int fontSize, Paint paint) {
		this.fontSize = fontSize;
		this.paint = paint;
		int nameEnd = 0;
		if (str.startsWith("【") && str.indexOf('】') > 0) {
			name = str.substring(1, str.indexOf('】'));
			nameEnd = str.indexOf('】') + 1;
		}
		for (int i = skipName ? nameEnd : 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			if (ch == '{') {
				int end = str.indexOf('}', i);
				String markup = str.substring(i + 1, end);
				String value = markup.substring(2);
				if (markup.startsWith("c:")) {
					color = 0xFF000000 | Integer.parseInt(value, 16);
				} else if (markup.startsWith("w:") && characters.size() > 0) {
					characters.get(characters.size() - 1).wait += Integer.parseInt(value);
				} else if (markup.startsWith("g:")) {
					add('外', value, color, false);
				}
				i = end;
				continue;
			}
			if (ch == '\\' && i + 1 < str.length() && str.charAt(i + 1) == 'n') {
				ch = '\n';
				i++;
			}
			int ex = EXCHARS.indexOf(ch);
			add(ch, ex < 0 ? "" : EXNAMES[ex], color, i < nameEnd);
		}
	}

	private void add(char ch, String excharacter, int color, boolean isName) {
		TCharacter c = new TCharacter();
		c.character = ch;
		c.excharacter = excharacter;
		c.color = color;
		c.isName = isName;
		characters.add(c);
	}

	/**
	 * 次の文字を返します。送り幅はこの paint で測り、画像の文字は fontSize 幅です。
	 * 
	 * @return 文字。終わりなら null
	 */
	public TCharacter getCharacter(Paint paint) {
		if (index >= characters.size()) {
			return null;
		}
		TCharacter c = characters.get(index++);
		c.pitch = "".equals(c.excharacter) ? Math.round(paint.measureText(String.valueOf(c.character))) : fontSize;
		return c;
	}

	/**
	 * @return 話者名。なければ ""
	 */
	public String getName() {
		return name;
	}

	/**
	 * 名前の幅を返します。
	 * 
	 * @param skip true なら次の TString から名前を本文から外します (名前窓に出すとき)
	 */
	public int getNameWidth(boolean skip) {
		skipName = skip;
		return Math.round(paint.measureText(name));
	}

	/**
	 * 次の TString から名前を本文の先頭に含めます (ノベルモード)。
	 */
	public void setDefaultStringIndex() {
		skipName = false;
	}
}
