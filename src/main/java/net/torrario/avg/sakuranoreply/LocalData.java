/*
 * Holds one save slot's game state: the running script position and its call stack with message,
 * sound, font, face and frame settings, seven image layers, and an int array of local flags. The
 * state can be deep-copied with clone, written and read as Java serialized objects with save and
 * load, or turned into a line-based text form with saveBeta and read back with loadBeta. save
 * writes the id, the Script, each Image, then the raw flag array, and load and getStrings read
 * them back positionally in that order. initialize resets every part in place without replacing
 * the objects.
 */
package net.torrario.avg.sakuranoreply;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class LocalData extends TData implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	/** TData のID */
	private String id;
	/** 絵データ */
	public Image[] image;
	/** フラグデータ */
	public Flags flags;
	/** スクリプトデータ */
	public Script script;

	/**
	 * コンストラクタ。
	 * 
	 * @param imeienc
	 * @param localsize
	 */
	public LocalData(String imeienc, int localsize) {
		id = imeienc;
		// Seven image layers are created, each starting with a priority equal to its index, e.g.
		// layer 3 gets priority 3.
		image = new Image[7];
		for (int i = 0; i < 7; i++) {
			image[i] = new Image(i);
		}
		script = new Script();
		// localsize sets the initial length of the flag array; load can later replace the array
		// with one of a different saved length.
		flags = new Flags(localsize);
	}

	public void initialize() {
		// Resets the existing objects rather than replacing them, so references held elsewhere to
		// the layers, script or flags stay valid; each layer's priority goes back to its index.
		for (int i = 0; i < 7; i++) {
			image[i].initialize(i);
		}
		script.initialize();
		flags.initialize();
	}

	/**
	 * Image, Scriptも含めて再帰的にデータを取得します。
	 */
	@Override
	public LocalData clone() {
		try {
			// super.clone copies only references, so each mutable part is replaced below with its
			// own copy; without this the clone and the original would share layers, stack entries
			// and flag values.
			LocalData o = (LocalData) super.clone();
			o.image = new Image[7];
			for (int i = 0; i < 7; i++) {
				o.image[i] = image[i].clone();
			}
			o.script = this.script.clone();
			o.flags = this.flags.clone();
			return o;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	public void save(ObjectOutputStream o) throws IOException {
		LogUtil.log("save script" + script.getStatus().getName());
		LogUtil.log("save counter" + script.getStatus().getCounter());
			o.writeObject(id);
			o.writeObject(script);/* それぞれの Serializabale をそのまま保存 */
			/* それぞれの Image , Flags をそのまま保存 */
			for (int i = 0; i < image.length; i++) {
				// load reads exactly image.length Image objects back, so the layer count must
				// match between the writer and the reader.
				o.writeObject(image[i]);
			}
			// Only the int array is written, not the Flags wrapper.
			o.writeObject(flags.local);
	}

	public void load(ObjectInputStream o) throws IOException,
			ClassNotFoundException {
			LogUtil.log("load script" + script.getStatus().getName());
			LogUtil.log("load counter" + script.getStatus().getCounter());
			id = (String) o.readObject();
			// The Script and each layer are replaced by newly deserialized objects, so references
			// taken earlier through script or image[i] no longer point at the live state.
			script = (Script) o.readObject();/* それぞれの Serializabale をそのまま読み込み */
			/* それぞれの Image , Flags をそのまま読み込み */
			for (int i = 0; i < image.length; i++) {
				image[i] = (Image) o.readObject();
			}
			// The current Flags object is kept and only its array is swapped, so the flag count
			// becomes whatever length was saved.
			flags.local = (int[]) o.readObject();
	}

	/**
	 * Beta版用独自形式。
	 * トップレベルに [XXXX] を書いて、次行からそのエントリのデータ
	 * 
	 * @return byte[]
	 */

	public byte[] saveBeta() {
		// Builds the text by repeated concatenation: a [script] header with Key:value lines, one
		// [image] block per layer in array order, then a [flag] header followed by a single line
		// of values. Null strings are formatted as the text null, which loadBeta maps back to
		// null.
		String s = "";

		s += "[script]\n";
		s += String.format("%s:%s\n", "Status", script.status.getSaveString());
		// Every stack slot is written, not only those below stackPointer; loadBeta restores them
		// into slots in the same order.
		for (int i = 0; i < script.stack.length; i++) {
			s += String.format("%s:%s\n", "Stack", script.stack[i].getSaveString());
		}
		s += String.format("%s:%d\n", "StackPointer", script.stackPointer);
		s += String.format("%s:%s\n", "SaveTitle", script.savetitle);
		// A newline inside the message is written as a backslash followed by n, keeping the
		// message on one line; e.g. a message of two lines, hi and there, becomes hi\nthere.
		s += String.format("%s:%s\n", "Message", script.message != null ? script.message.replaceAll("\\n", "\\\\n") : null);
		s += String.format("%s:%d\n", "MessageMode", script.messageMode);
		s += String.format("%s:%s\n", "BGM", script.bgm);
		s += String.format("%s:%d\n", "BGMCount", script.bgmcount);
		s += String.format("%s:%s\n", "SE", script.se);
		s += String.format("%s:%d\n", "SECount", script.secount);
		s += String.format("%s:%s\n", "Voice", script.voice);
		// Booleans are written as 1 or 0.
		s += String.format("%s:%d\n", "AutoSave", script.autoSave ? 1 : 0);
		s += String.format("%s:%d\n", "FontSize", script.fontSize);
		s += String.format("%s:%d\n", "FontSizeDefault", script.fontSizeDefault);
		s += String.format("%s:%s\n", "FaceFileName", script.faceFileName);
		s += String.format("%s:%d\n", "FaceX", script.faceX);
		s += String.format("%s:%d\n", "FaceY", script.faceY);
		s += String.format("%s:%d\n", "FrameImage", script.frameImage);
		for (int i = 0; i < image.length; i++) {
			s += "[image]\n";
			s += String.format("%s:%s\n", "FileName", image[i].filename);
			s += String.format("%s:%d\n", "Color", image[i].color);
			s += String.format("%s:%d\n", "Visible", image[i].visible ? 1 : 0);
			s += String.format("%s:%d\n", "Center", image[i].center ? 1 : 0);
			s += String.format("%s:%d\n", "X", image[i].x);
			s += String.format("%s:%d\n", "Y", image[i].y);
			s += String.format("%s:%d\n", "Priority", image[i].priority);
			s += String.format("%s:%d\n", "Alpha", image[i].alpha);
			/* Float.parseFloat で読み戻せるよう小数点は常に '.' */
			s += String.format(Locale.US, "%s:%f\n", "Scale", image[i].scale);
			s += String.format("%s:%d\n", "XCenter", image[i].xcenter);
			s += String.format("%s:%d\n", "YCenter", image[i].ycenter);
		}
		
		s += "[flag]\n";
		for (int i = 0; i < flags.local.length; i++) {
			// Each value is followed by a comma, e.g. flags 0, 5, 2 give 0,5,2, so the line always
			// ends with a comma.
			s += flags.local[i] + ",";/* 個々の値 */
		}
		// getBytes uses the platform default charset, and loadBeta decodes with the same default,
		// so the text round-trips on one platform.
		return (s + "\n").getBytes();
	}

	public void loadBeta(byte[] data) {
		// mode is compared with == against these boxed values; this works because mode is taken
		// from s2i, which hands back the very Integer objects stored here.
		Integer ModeId = 0;
		Integer ModeScript = 1;
		Integer ModeImage = 2;
		Integer ModeFlag = 3;
		Map<String, Integer> s2i = new HashMap<String, Integer>();
		s2i.put("[id]", ModeId);
		s2i.put("[script]", ModeScript);
		s2i.put("[image]", ModeImage);
		s2i.put("[flag]", ModeFlag);

		String lines[] = new String(data).split("\n");
		// At -1 before any header, so lines before the first header match no branch and are
		// ignored. An unknown header such as [foo] sets mode to null, which likewise skips its
		// lines. The [id] header is recognized but has no branch, so its lines are ignored too.
		Integer mode = -1;
		int stackcount = 0;
		// Starts at -1 so the first [image] header moves it to 0; the n-th image block fills
		// image[n-1].
		int imagecount = -1;
		for (int i = 0; i < lines.length; i++) {
			// A line is a header only when its first character is '['; any other line is parsed
			// according to the current mode.
			if (lines[i].charAt(0) == '[') {
				mode = s2i.get(lines[i]);
				if (mode == ModeImage) {
					imagecount++;
				}
			} else if (mode == ModeScript) {
				// A limit of 2 splits only at the first colon, so a value holding colons survives,
				// e.g. SaveTitle:a:b gives key SaveTitle and value a:b. The text null becomes a
				// null reference.
				String[] param = lines[i].split(":", 2);
				if (param[1].equals("null"))
					param[1] = null;
				if ("Status".equals(param[0])) {
					script.status.setSaveString(param[1]);
				} else if ("Stack".equals(param[0])) {
					// Stack lines fill slots 0, 1, 2 and onward in file order; lines past the
					// stack's length are dropped.
					if (stackcount < script.stack.length) {
						script.stack[stackcount++].setSaveString(param[1]);
					}
				} else if ("StackPointer".equals(param[0])) {
					script.stackPointer = Integer.parseInt(param[1]);
				} else if ("SaveTitle".equals(param[0])) {
					script.savetitle = param[1];
				} else if ("Message".equals(param[0])) {
					// Turns each backslash-n pair written by saveBeta back into a real newline.
					script.message = param[1] != null ? param[1].replaceAll("\\\\n", "\n") : null;
				} else if ("MessageMode".equals(param[0])) {
					script.messageMode = Integer.parseInt(param[1]);
				} else if ("BGM".equals(param[0])) {
					script.bgm = param[1];
				} else if ("BGMCount".equals(param[0])) {
					script.bgmcount = Integer.parseInt(param[1]);
				} else if ("SE".equals(param[0])) {
					script.se = param[1];
				} else if ("SECount".equals(param[0])) {
					script.secount = Integer.parseInt(param[1]);
				} else if ("Voice".equals(param[0])) {
					script.voice = param[1];
				} else if ("AutoSave".equals(param[0])) {
					// Any nonzero number reads as true, matching the 1 or 0 written by saveBeta.
					script.autoSave = Integer.parseInt(param[1]) != 0;
				} else if ("FontSize".equals(param[0])) {
					script.fontSize = Integer.parseInt(param[1]);
				} else if ("FontSizeDefault".equals(param[0])) {
					script.fontSizeDefault = Integer.parseInt(param[1]);
				} else if ("FaceFileName".equals(param[0])) {
					script.faceFileName = param[1];
				} else if ("FaceX".equals(param[0])) {
					script.faceX = Integer.parseInt(param[1]);
				} else if ("FaceY".equals(param[0])) {
					script.faceY = Integer.parseInt(param[1]);
				} else if ("FrameImage".equals(param[0])) {
					script.frameImage = Integer.parseInt(param[1]);
				}
			} else if (mode == ModeImage) {
				// Image blocks after the last layer are skipped whole, as are keys not listed
				// below.
				if (imagecount< image.length) {
					String[] param = lines[i].split(":", 2);
					if (param[1].equals("null")) param[1] = null;
					if ("FileName".equals(param[0])) {
						image[imagecount].filename = param[1];
					} else if ("Color".equals(param[0])) {
						image[imagecount].color = Integer.parseInt(param[1]);
					} else if ("Visible".equals(param[0])) {
						image[imagecount].visible = Integer.parseInt(param[1]) != 0;
					} else if ("Center".equals(param[0])) {
						image[imagecount].center = Integer.parseInt(param[1]) != 0;
					} else if ("X".equals(param[0])) {
						image[imagecount].x = Integer.parseInt(param[1]);
					} else if ("Y".equals(param[0])) {
						image[imagecount].y = Integer.parseInt(param[1]);
					} else if ("Priority".equals(param[0])) {
						image[imagecount].priority = Integer.parseInt(param[1]);
					} else if ("Alpha".equals(param[0])) {
						image[imagecount].alpha = Integer.parseInt(param[1]);
					} else if ("Scale".equals(param[0])) {
						image[imagecount].scale = Float.parseFloat(param[1]);
					} else if ("XCenter".equals(param[0])) {
						image[imagecount].xcenter = Integer.parseInt(param[1]);
					} else if ("YCenter".equals(param[0])) {
						image[imagecount].ycenter = Integer.parseInt(param[1]);
					}
				}
			} else if (mode == ModeFlag) {
				// The trailing comma yields no extra element because String.split drops trailing
				// empty strings; e.g. 0,5,2, gives three values.
				String[] param = lines[i].split(",");
				
				// Copies the smaller of the two counts: with 5 values and 10 flags, flags 5 to 9
				// keep their previous values; with 12 values and 10 flags the last 2 values are
				// ignored.
				int flagcount = param.length < flags.local.length ? param.length : flags.local.length;
				for (int j = 0; j < flagcount; j++) {
					flags.local[j]  = Integer.parseInt(param[j]);
				}
			}
		}
	}

	/**
	 * [Streamなどからバイトデータを取得して、必要な情報(id, savetitle, message)のみを返します]
	 * 
	 * @param o
	 * @return
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public String[] getStrings(ObjectInputStream o) throws IOException, ClassNotFoundException {
		// Reads only the first two objects of a record written by save, the id and then the
		// Script, leaving the stream at the first image; this object's own state is untouched. The
		// result is {id, save title, message}.
		String[] ret = new String[3];
		ret[0] = (String) o.readObject();
		Script s = (Script) o.readObject();
		ret[1] = s.getSaveTitle();
		ret[2] = s.getMessage();
		return ret;
	}
	
	/**
	 * スクリプトの実行状態を保持します。
	 * 
	 */
	public class Script implements Serializable, Cloneable {
		private static final long serialVersionUID = 1L;

		/**
		 * status is the current position; stack holds up to 8 saved positions, and stackPointer
		 * counts the entries in use, which is also the next free slot.
		 */
		private ScriptStatus status;
		private ScriptStatus[] stack;
		private int stackPointer;
		private String savetitle;
		private String message;
		private int messageMode;
		private String bgm;
		private int bgmcount;
		private String se;
		private int secount;
		private String voice;
		private boolean autoSave;
		private int fontSize;
		private int fontSizeDefault;
		private String faceFileName;
		private int faceX;
		private int faceY;
		private int frameImage;

		/**
		 * コンストラクタ
		 */
		public Script() {
			// Each slot gets its own ScriptStatus up front so initialize and loadBeta can write
			// into the slots without null checks.
			status = new ScriptStatus();
			stack = new ScriptStatus[8];
			for (int i = 0; i < stack.length; i++) {
				stack[i] = new ScriptStatus();
			}
			initialize();
		}

		/**
		 * 初期化します。
		 */
		public void initialize() {
			LogUtil.log("---- Script#initialize ----");
			// bgm, se, voice, their counts and messageMode are not reset here.
			status.name = null;
			status.counter = 0;
			savetitle = null;
			message = null;
			autoSave = true;
			stackPointer = 0;
			// fontSizeDefault is still 0 during construction, so the default only takes effect
			// when setFontSizeDefault is called before a later initialize.
			fontSize = fontSizeDefault;
			faceFileName = "clear";
			faceX = 0;
			faceY = 0;
			frameImage = 0;

			// Slots are cleared in place; entries stored by pushStack are the caller's own
			// objects, so this clears those objects as well.
			for (int i = 0; i < stack.length; i++) {
				stack[i].name = null;
				stack[i].counter = 0;
			}
		}

		/**
		 * Cloneを返します。
		 */
		public Script clone() {
			try {
				Script o = (Script) super.clone();
				// status and every slot are copied so the clone's position and stack can change
				// independently; string fields are shared, being immutable.
				o.status = status.clone();
				o.stack = new ScriptStatus[stack.length];
				for (int i = 0; i < stack.length; i++) {
					o.stack[i] = stack[i].clone();
				}
				return o;
			} catch (CloneNotSupportedException e) {
				throw new InternalError(e.toString());
			}
		}

		/**
		 * ステータスを返します。
		 * 
		 * @return ステータス
		 */
		public ScriptStatus getStatus() {
			return status;
		}

		/**
		 * スクリプトステータスをPUSHします。
		 * 
		 * @param data
		 */
		public void pushStack(ScriptStatus data) {
			LogUtil.log("---- Script#pushStack ----");
			LogUtil.log("stackPointer:" + stackPointer);
			LogUtil.log("data:" + data.name);
			LogUtil.log("data:" + data.counter);
			// Stores the caller's object itself, not a copy, then advances the pointer;
			// stackPointer must be below 8 or the array store throws.
			stack[stackPointer++] = data;
		}

		/**
		 * スクリプトステータスをPOPします。
		 * 
		 * @return ScriptStatus スクリプトステータス
		 */
		public ScriptStatus popStack() {
			LogUtil.log("---- Script#popStack ----");
			LogUtil.log("stackPointer:" + (stackPointer - 1));
			LogUtil.log("data:" + stack[stackPointer - 1].name);
			LogUtil.log("data:" + stack[stackPointer - 1].counter);
			// Moves the pointer down first and returns that slot, which still references the
			// entry. stackPointer must be at least 1. E.g. after pushing A and then B, pops return
			// B and then A.
			return stack[--stackPointer];
		}

		/**
		 * スタックを返します。
		 * 
		 * @return スタック
		 */
		public ScriptStatus[] getStack() {
			// Returns the live array, so changes made by callers affect this Script.
			return stack;
		}

		/**
		 * 現在のスタックポインタを返します。
		 * 
		 * @return スタックポインタ
		 */
		public int getStackPointer() {
			return stackPointer;
		}

		/**
		 * セーブタイトルをセットします。
		 * 
		 * @param savetitle
		 */
		public void setSaveTitle(String savetitle) {
			this.savetitle = savetitle;
		}

		/**
		 * セーブタイトルを得ます。
		 * 
		 * @return セーブタイトル
		 */
		public String getSaveTitle() {
			return savetitle;
		}

		/**
		 * メッセージをセットします。
		 * 
		 * @param message
		 */
		public void setMessage(String message) {
			this.message = message;
		}

		/**
		 * メッセージを得ます。
		 * 
		 * @return メッセージ
		 */
		public String getMessage() {
			return message;
		}

		/**
		 * メッセージモードをセットします。
		 * 
		 * @param mode メッセージモード
		 */
		public void setMessageMode(int mode) {
			this.messageMode = mode;
		}

		/**
		 * メッセージモードを得ます。
		 * 
		 * @return メッセージモード
		 */
		public int getMessageMode() {
			return messageMode;
		}

		/**
		 * BGM名とループ回数をセットします。
		 * 
		 * @param bgm
		 * @param count
		 */
		public void setBGM(String bgm, int count) {
			this.bgm = bgm;
			this.bgmcount = count;
		}

		/**
		 * 直前のBGM名を得ます。
		 * 
		 * @return BGM名
		 */
		public String getBGM() {
			return bgm;
		}

		/**
		 * 直前の回数を得ます。
		 * 
		 * @return 回数
		 */
		public int getBGMCount() {
			return bgmcount;
		}

		/**
		 * SE名とループ回数をセットします。
		 * 
		 * @param se
		 * @param count
		 */
		public void setSE(String se, int count) {
			this.se = se;
			this.secount = count;
		}

		/**
		 * 直前のSE名を得ます。
		 * 
		 * @return SE名
		 */
		public String getSE() {
			return se;
		}

		/**
		 * 直前の回数を得ます。
		 * 
		 * @return 回数
		 */
		public int getSECount() {
			return secount;
		}

		/**
		 * ボイス名をセットします。
		 * 
		 * @param voice
		 */
		public void setVoice(String voice) {
			this.voice = voice;
		}

		/**
		 * 直前のボイス名を返します。
		 * 
		 * @return voice ボイス
		 */
		public String getVoice() {
			return voice;
		}

		/**
		 * オートセーブを行うかどうかのフラグをセットします。
		 * 
		 * @param flag
		 */
		public void setAutoSave(boolean flag) {
			this.autoSave = flag;
		}

		/**
		 * オートセーブを行うかどうかのフラグを得ます。
		 * 
		 * @return オートセーブを行うかどうかの値
		 */
		public boolean getAutoSave() {
			return autoSave;
		}

		/**
		 * 文字縦サイズをセットします。
		 * @param fontSize
		 */
		public void setFontSize(int fontSize) {
			this.fontSize = fontSize;
		}

		/**
		 * 文字サイズを返します。
		 * @return 文字縦サイズ
		 */
		public int getFontSize() {
			return fontSize;
		}

		/**
		 * システムで文字サイズをセットします。
		 * @param fontSizeDefault
		 */
		public void setFontSizeDefault(int fontSizeDefault) {
			this.fontSizeDefault = fontSizeDefault;
		}

		/**
		 * 顔ファイル名をセットします。
		 * 
		 * @param faceFileName 顔ファイル名
		 */
		public void setFaceFileName(String faceFileName) {
			this.faceFileName = faceFileName;
		}

		/**
		 * 顔ファイル名を得ます。
		 * 
		 * @return 顔ファイル名
		 */
		public String getFaceFileName() {
			return faceFileName;
		}

		/**
		 * 顔X座標をセットします。
		 * 
		 * @param x 顔X座標
		 */
		public void setFaceX(int x) {
			this.faceX = x;
		}

		/**
		 * 顔X座標を得ます。
		 * 
		 * @return 顔X座標
		 */
		public int getFaceX() {
			return faceX;
		}

		/**
		 * 顔Y座標をセットします。
		 * 
		 * @param y 顔Y座標
		 */
		public void setFaceY(int y) {
			this.faceY = y;
		}

		/**
		 * 顔Y座標を得ます。
		 * 
		 * @return 顔Y座標
		 */
		public int getFaceY() {
			return faceY;
		}

		/**
		 * メッセージ枠画像の番号をセットします。
		 * 
		 * @param frameImage 枠画像の番号
		 */
		public void setFrameImage(int frameImage) {
			this.frameImage = frameImage;
		}

		/**
		 * メッセージ枠画像のファイル名を得ます。
		 * 
		 * @return 枠画像のファイル名
		 */
		public String[] getFrameImage() {
			String[] frameImageName = new String[4];
			// Frame number 0 selects the unsuffixed names; any other number is appended, e.g. 2
			// gives meswin2, meswinnamel2, meswinnamec2 and meswinnamer2.
			if (frameImage == 0) {
				frameImageName[0] = "meswin"; 
				frameImageName[1] = "meswinnamel"; 
				frameImageName[2] = "meswinnamec"; 
				frameImageName[3] = "meswinnamer"; 
			} else {
				frameImageName[0] = "meswin" + frameImage;
				frameImageName[1] = "meswinnamel" + frameImage; 
				frameImageName[2] = "meswinnamec" + frameImage; 
				frameImageName[3] = "meswinnamer" + frameImage; 
			}
			return frameImageName;
		}

		/**
		 * 現在のフレームタイプを返します。
		 */
		public int getFrameType() {
			return frameImage;
		}
	}

	/**
	 * 画像位置情報を保持します。
	 *
	 */
	public class Image implements Serializable, Cloneable {
		private static final long serialVersionUID = 1L;

		private String filename;
		private int color;
		private boolean visible;
		private boolean center;
		private int x;
		private int y;
		private int priority;
		private int alpha;
		private float scale;
		private int xcenter;
		private int ycenter;

		/**
		 * コンストラクタ
		 */
		public Image(int priority) {
			// Calls initialize, so a new layer is invisible, unscaled at 1.0 and placed at 0,0.
			initialize(priority);
		}

		/**
		 * 初期化
		 */
		public void initialize(int priority) {
			// alpha, xcenter and ycenter are not reset here; in a new object they start at 0.
			filename = null;
			color = 0;
			visible = false;
			center = false;
			y = 0;
			x = 0;
			this.priority = priority;
			scale = 1.0f;
		}

		/**
		 * クローンを返します。
		 * 
		 * @return
		 */
		public Image clone() {
			try {
				// A shallow copy is enough because every field is a primitive or an immutable
				// String.
				return (Image) super.clone();
			} catch (CloneNotSupportedException e) {
				throw new InternalError(e.toString());
			}
		}

		/**
		 * ファイル名をセットします。
		 * 
		 * @param filename ファイル名
		 */
		public void setFileName(String filename) {
			this.filename = filename;
		}

		/**
		 * ファイル名を得ます。
		 * 
		 * @return ファイル名
		 */
		public String getFileName() {
			return filename;
		}

		/**
		 * 画像のカラーをセットします。
		 * 
		 * @param color
		 */
		public void setColor(int color) {
			this.color = color;
		}

		/**
		 * 画像のカラーを得ます。
		 * 
		 * @return カラー
		 */
		public int getColor() {
			return color;
		}

		/**
		 * 画像表示属性をセットします。
		 * 
		 * @param flag true 表示, false 非表示
		 */
		public void setVisible(boolean flag) {
			this.visible = flag;
		}

		/**
		 * 画像表示属性を取得します。
		 * 
		 * @return true 表示, false 非表示
		 */
		public boolean getVisible() {
			return visible;
		}

		/**
		 * センタリング属性をセットします。
		 * 
		 * @param flag true ON, false OFF
		 */
		public void setCenter(boolean flag) {
			this.center = flag;
		}

		/**
		 * センタリング属性を取得します。
		 * 
		 * @return true ON, false OFF
		 */
		public boolean getCenter() {
			return center;
		}

		/**
		 * 画像のXY座標をセットします。
		 * 
		 * @param x X座標
		 * @param y Y座標
		 */
		public void setXY(int x, int y) {
			this.x = x;
			this.y = y;
		}

		/**
		 * 画像のX座標をセットします。
		 * 
		 * @param x
		 */
		public void setX(int x) {
			this.x = x;
		}

		/**
		 * 画像のY座標をセットします。
		 * 
		 * @param y
		 */
		public void setY(int y) {
			this.y = y;
		}

		/**
		 * 画像のXY座標をオフセットします。
		 * 
		 * @param x X座標
		 * @param y Y座標
		 */
		public void addXY(int x, int y) {
			// Adds offsets to the current position, e.g. at (10, 20), addXY(5, -3) moves the layer
			// to (15, 17).
			this.x += x;
			this.y += y;
		}

		/**
		 * 画像のX座標をオフセットします。
		 * 
		 * @param x X座標
		 */
		public void addX(int x) {
			this.x += x;
		}

		/**
		 * 画像のY座標をオフセットします。
		 * 
		 * @param y Y座標
		 */
		public void addY(int y) {
			this.y += y;
		}

		/**
		 * X座標を取得します。
		 * 
		 * @return X座標
		 */
		public int getX() {
			return x;
		}

		/**
		 * Y座標を取得します。
		 * 
		 * @return Y座標
		 */
		public int getY() {
			return y;
		}

		/**
		 * イメージのプライオリティをセットします。
		 * 
		 * @param priority
		 */
		public void setPriority(int priority) {
			this.priority = priority;
		}

		/**
		 * イメージのプライオリティを取得します。
		 * 
		 * @return プライオリティ
		 */
		public int getPriority() {
			return priority;
		}

		/**
		 * イメージのアルファ値をセットします。
		 * 
		 * @param alpha
		 */
		public void setAlpha(int alpha) {
			// Clamps to 0..255, e.g. 300 is stored as 255 and -5 as 0; loadBeta assigns the field
			// directly without this clamp.
			if (alpha < 0) {
				this.alpha = 0;
			} else if (alpha > 255) {
				this.alpha = 255;
			} else {
				this.alpha = alpha;
			}
		}

		/**
		 * イメージのアルファ値を取得します。
		 * 
		 * @return アルファ値
		 */
		public int getAlpha() {
			return alpha;
		}

		/**
		 * イメージの拡大値をセットします。
		 * 
		 * @param scale スケール値
		 */
		public void setScale(float scale) {
			this.scale = scale;
		}

		/**
		 * イメージの拡大値を取得します。
		 * 
		 * @return スケール値
		 */
		public float getScale() {
			return scale;
		}

		/**
		 * 画像の中心X座標をセットします。
		 * 
		 * @param xcenter
		 */
		public void setXcenter(int xcenter) {
			this.xcenter = xcenter;
		}

		/**
		 * 画像の中心Y座標をセットします。
		 * 
		 * @param ycenter
		 */
		public void setYcenter(int ycenter) {
			this.ycenter = ycenter;
		}

		/**
		 * 画像の中心X座標を得ます。
		 * 
		 * @return xcenter
		 */
		public int getXcenter() {
			return xcenter;
		}

		/**
		 * 画像の中心Y座標を得ます。
		 * 
		 * @return ycenter
		 */
		public int getYcenter() {
			return ycenter;
		}
	}

	/**
	 * フラグ情報を保持します。
	 *
	 */
	public class Flags implements Serializable, Cloneable {
		private static final long serialVersionUID = 1L;

		/**
		 * One int per local flag, indexed 0 to length-1; LocalData reads and replaces this array
		 * directly in save, load and the beta text format.
		 */
		private int[] local;

		/**
		 * コンストラクタ
		 */
		Flags(int localsize) {
			local = new int[localsize];
		}

		/**
		 * 初期化します。
		 */
		public void initialize() {
			for (int i = 0; i < local.length; i++) {
				local[i] = 0;
			}
		}

		/**
		 * クローンを返します。
		 */
		public Flags clone() {
			try {
				Flags o = (Flags) super.clone();
				// The array is copied so the clone's flag values change independently.
				o.local = local.clone();
				return o;
			} catch (CloneNotSupportedException e) {
				throw new InternalError(e.toString());
			}
		}

		/**
		 * ビットフラグを取得します。
		 * 
		 * @param flag
		 * @param flagid
		 * @return
		 */
		private boolean getFlag(byte[] flag, int flagid) {
			// Packs eight flags per byte: flagid 10 lies in byte 10 >> 3 = 1, at bit 10 & 7 = 2,
			// so the mask is 4.
			return (flag[flagid >> 3] & (byte) (1 << (flagid & 7))) != 0;
		}

		/**
		 * ビットフラグをセットします。
		 * 
		 * @param flag
		 * @param flagid
		 * @param b
		 */
		private void setFlag(byte[] flag, int flagid, boolean b) {
			// Works in an int so the mask can be set or cleared, then narrows back to a byte; the
			// other seven bits of that byte are kept.
			int n = flag[flagid >> 3], mask = (1 << (flagid & 7));
			if (b) {
				n |= mask;
			} else {
				n &= ~mask;
			}
			flag[flagid >> 3] = (byte) n;
		}

		/**
		 * ローカルフラグを取得します。
		 * 
		 * @param flagid
		 * @return
		 */
		public int getLocalFlag(int flagid) {
			// flagid must lie within 0..local.length-1 or the array access throws.
			return local[flagid];
		}

		/**
		 * ローカルフラグをセットします。
		 * 
		 * @param flagid
		 * @param flag
		 */
		public void setLocalFlag(int flagid, int flag) {
			local[flagid] = flag;
		}
	}
}
