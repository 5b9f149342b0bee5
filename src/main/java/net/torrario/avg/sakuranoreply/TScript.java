/*
 * Interprets scenario scripts from assets. tick runs lines while Avg is in phase 0, reloading the
 * lines whenever the status names another script, and hands each tab-split line to execute.
 * execute drives the canvas, message window, voice, flags and control flow; the commands that must
 * wait change the phase, and that ends the loop. call and return keep caller positions on the
 * LocalData stack, and running off the end of a called script acts as a return. Expressions for
 * flag and if become Node trees through parse and findOperator, and evaluate computes them,
 * reading f<N> terms from the local flags.
 */
package net.torrario.avg.sakuranoreply;

import android.os.SystemClock;

import java.util.List;

/**
 * シナリオスクリプトを実行します。assets/&lt;name&gt;.txt を 1 行 1 コマンド、項目はタブ区切りで読みます。
 * 空行と ; で始まる行は飛ばし、*name はラベルです。待ちのあるコマンド (mes, wipe など) が Avg の
 * フェーズを変えるまで、1 tick に何行でも進みます。
 */
class TScript {
	/** 優先順位の低い順の二項演算子。同じ順位の中では長いものを先に探します */
	private static final String[][] BINARY = {
		{ "||" }, { "&&" }, { "==", "!=" }, { "<=", ">=", "<", ">" }, { "+", "-" }, { "*", "/", "%" } };

	private Avg avg;
	/** 読み込み済みのスクリプト名と行 */
	private String name;
	private List<String> lines;

	TScript(Avg avg) {
		this.avg = avg;
	}

	public void tick() {
		LocalData.Script script = avg.localdata.script;
		// The loop ends as soon as an executed command changes the phase (mes, wipe, scroll,
		// shake, meswin) or endGame returns.
		while (avg.phase == Avg.PhaseScript) {
			ScriptStatus status = script.getStatus();
			// Calling equals on status.name also works on the first tick, while the cached name is
			// still null.
			if (!status.name.equals(name)) {
				lines = avg.tstorage.loadText(status.name + ".txt");
				name = status.name;
			}
			if (status.counter >= lines.size()) {
				// The end of a called script returns to its caller; the end of main ends the game.
				if (script.getStackPointer() == 0) {
					avg.endGame();
					return;
				}
				returnScript(status);
				// After a return the next pass may load the caller's file again before reading its
				// line.
				continue;
			}
			// The counter moves past the line before it executes, so call saves the line after
			// itself and jump overwrites the counter outright.
			String line = lines.get(status.counter++);
			// Label lines are skipped, so a jump to index + 1 of a label starts at the line after
			// it.
			if (line.length() == 0 || line.charAt(0) == ';' || line.charAt(0) == '*') {
				continue;
			}
			// Unknown commands match no branch in execute and are ignored.
			execute(line.split("\t"), status);
		}
	}

	private void execute(String[] p, ScriptStatus status) {
		TCanvasGamma tcanvas = avg.tcanvas;
		TMessage.Message meswin = avg.tMessage.meswin;
		String command = p[0];
		if ("bg".equals(command)) {
			tcanvas.loadBGImage(p[1]);
		} else if ("bgcolor".equals(command)) {
			// Parsing as a long and then casting lets 8-digit ARGB values above Integer.MAX_VALUE
			// through; "FF336699" becomes the negative int 0xFF336699.
			tcanvas.loadBGColor((int) Long.parseLong(p[1], 16));
		} else if ("cg".equals(command)) {
			tcanvas.loadCGImage(Integer.parseInt(p[1]), p[2]);
			// The position is set only when both x and y follow the image name.
			if (p.length > 4) {
				tcanvas.setCGPos(Integer.parseInt(p[1]), Integer.parseInt(p[3]), Integer.parseInt(p[4]));
			}
		} else if ("cgclear".equals(command)) {
			if (p.length > 1) {
				tcanvas.clearCGImage(Integer.parseInt(p[1]));
			} else {
				tcanvas.clearCGImage();
			}
		} else if ("cgprio".equals(command)) {
			tcanvas.setCGPriority(Integer.parseInt(p[1]), Integer.parseInt(p[2]));
		} else if ("move".equals(command) || "zoom".equals(command) || "alpha".equals(command)) {
			animate(p);
		} else if ("animestart".equals(command)) {
			tcanvas.animationstart(SystemClock.uptimeMillis());
		} else if ("wipe".equals(command)) {
			// The optional third field is passed as a string and the optional second as a long;
			// they default to null and 0.
			tcanvas.setWipe(Integer.parseInt(p[1]), p.length > 3 ? p[3] : null, p.length > 2 ? Long.parseLong(p[2]) : 0L);
			// Phase 60 keeps the script paused until tcanvas.isWipe() turns false.
			avg.setPhase(Avg.PhaseWipe);
		} else if ("scroll".equals(command)) {
			tcanvas.setScrollPitch(Integer.parseInt(p[2]));
			tcanvas.setWipe(Integer.parseInt(p[1]), null, 0L);
			avg.setPhase(Avg.PhaseWipe);
		} else if ("shake".equals(command)) {
			tcanvas.setWipeShake(Integer.parseInt(p[2]), Integer.parseInt(p[3]), Integer.parseInt(p[4]));
			tcanvas.setWipe(Integer.parseInt(p[1]), null, 0L);
			avg.setPhase(Avg.PhaseWipe);
		} else if ("text".equals(command)) {
			tcanvas.addStringArray(p[1], Integer.parseInt(p[2]), Integer.parseInt(p[3]), Integer.parseInt(p[4]),
					(int) Long.parseLong(p[5], 16));
		} else if ("line".equals(command)) {
			tcanvas.addStringArrayMes(p[1]);
		} else if ("textclear".equals(command)) {
			tcanvas.clearStringArray();
			tcanvas.clearStringArrayMes();
		} else if ("mes".equals(command)) {
			// The message is also stored in the save data, so resume can show it again.
			meswin.setString(p[1]);
			avg.localdata.script.setMessage(p[1]);
			meswin.setKeyWait(true);
			// No phase is set here, because the change that stops the tick loop comes from
			// TMessage.
			avg.tMessage.startMessage(true);
		} else if ("mesmode".equals(command)) {
			meswin.setMode(Integer.parseInt(p[1]));
		} else if ("face".equals(command)) {
			if (p.length > 3) {
				meswin.setFaceWindow(p[1], Integer.parseInt(p[2]), Integer.parseInt(p[3]));
			} else {
				meswin.setFaceWindow(p[1]);
			}
		} else if ("cr".equals(command)) {
			meswin.setCR();
		} else if ("mesclear".equals(command)) {
			meswin.clearString();
		} else if ("fontsize".equals(command)) {
			meswin.setFontSize(Integer.parseInt(p[1]));
		} else if ("meswin".equals(command)) {
			// Only the exact value "on" shows the window, and any other value hides it.
			meswin.fadeVisible("on".equals(p[1]));
			// The script waits in the wipe phase while the window fades.
			avg.setPhase(Avg.PhaseWipe);
		} else if ("voice".equals(command)) {
			avg.tmediaplayer.playVoice(p[1]);
			avg.localdata.script.setVoice(p[1]);
		} else if ("flag".equals(command)) {
			// "flag 3 f3+1" stores the old value of flag 3 plus one in flag 3.
			avg.localdata.flags.setLocalFlag(Integer.parseInt(p[1]), evaluate(parse(p[2])));
		} else if ("if".equals(command)) {
			// "if f1==1 end" jumps to *end only when flag 1 is 1; a zero result falls through to
			// the next line.
			if (evaluate(parse(p[1])) != 0) {
				jump(p[2], status);
			}
		} else if ("goto".equals(command)) {
			jump(p[1], status);
		} else if ("call".equals(command)) {
			// The copy's counter already points past the call line, so return resumes after it.
			// The called file is loaded on the next pass of the loop.
			ScriptStatus caller = new ScriptStatus();
			caller.name = status.name;
			caller.counter = status.counter;
			avg.localdata.script.pushStack(caller);
			status.name = p[1];
			status.counter = 0;
		} else if ("return".equals(command)) {
			returnScript(status);
		}
	}

	/**
	 * move layer x y time [anime], zoom layer scale time [anime], alpha layer value time [anime]。
	 * layer は bg か CG の番号 0..5。anime を付けると animestart まで予約します。
	 */
	private void animate(String[] p) {
		TCanvasGamma tcanvas = avg.tcanvas;
		boolean bg = "bg".equals(p[1]);
		// For the background the id stays 0 and is never passed on.
		int id = bg ? 0 : Integer.parseInt(p[1]);
		// The time is field 4 for move, which has two coordinates, and field 3 for zoom and alpha.
		int time = Integer.parseInt(p[p[0].equals("move") ? 4 : 3]);
		// "move 2 100 50 500 anime" gives layer 2, x 100, y 50, time 500 and anime true; without
		// the trailing word, the last field "500" gives false.
		boolean anime = "anime".equals(p[p.length - 1]);
		if ("move".equals(p[0])) {
			int x = Integer.parseInt(p[2]);
			int y = Integer.parseInt(p[3]);
			if (bg) {
				tcanvas.setBGMove(x, y, time, anime);
			} else {
				tcanvas.setCGMove(id, x, y, time, anime);
			}
		} else if ("zoom".equals(p[0])) {
			float scale = Float.parseFloat(p[2]);
			if (bg) {
				tcanvas.setBGZoom(scale, time, anime);
			} else {
				tcanvas.setCGZoom(id, scale, time, anime);
			}
		} else {
			int alpha = Integer.parseInt(p[2]);
			if (bg) {
				tcanvas.setBGAlpha(alpha, time, anime);
			} else {
				tcanvas.setCGAlpha(id, alpha, time, anime);
			}
		}
	}

	private void jump(String label, ScriptStatus status) {
		// Only the loaded lines of the current script are searched for an exact "*label" line.
		// When the label is absent, indexOf gives -1, so the counter becomes 0 and the script runs
		// again from its first line.
		status.counter = lines.indexOf("*" + label) + 1;
	}

	private void returnScript(ScriptStatus status) {
		ScriptStatus caller = avg.localdata.script.popStack();
		status.name = caller.name;
		status.counter = caller.counter;
	}

	/**
	 * 式を構文木にします。最も優先順位の低い演算子の一番右で左右に分け (左結合)、二項演算子が
	 * なければ先頭の単項演算子、それもなければ括弧か値です。
	 */
	Node parse(String s) {
		// For "1+2*3", the "+" level is searched before "*", so the root is "+" with children "1"
		// and "2*3", and the multiplication is done first.
		s = s.trim();
		Node node = new Node();
		Operator op = findOperator(s);
		if (op == null) {
			// With no operator at depth 0, a leading parenthesis means the whole string is
			// wrapped: "(1+2)" becomes "1+2".
			if (s.charAt(0) == '(') {
				return parse(s.substring(1, s.length() - 1));
			}
			node.expression = s;
		} else if (op.operator == 0) {
			node.expression = s.substring(op.pos, op.pos + op.size);
			node.left = parse(s.substring(0, op.pos));
			node.right = parse(s.substring(op.pos + op.size));
		} else {
			// A unary node keeps a marker string and only a left child; evaluate recognizes it by
			// the missing right child.
			node.expression = op.operator == Operator.NEG ? Operator.STRNEG
					: op.operator == Operator.NOT ? Operator.STRNOT : Operator.STRINV;
			node.left = parse(s.substring(op.pos + op.size));
		}
		return node;
	}

	private Operator findOperator(String s) {
		// The levels run from lowest to highest precedence, so the first level with a match gives
		// the root, which is computed last.
		for (String[] level : BINARY) {
			// Each later match replaces found, so the rightmost operator wins and gives left
			// associativity: "8-3-2" splits at the second "-", giving (8-3)-2 = 3.
			Operator found = null;
			int depth = 0;
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '(') {
					depth++;
				} else if (c == ')') {
					depth--;
				} else if (depth == 0) {
					for (String o : level) {
						if (s.startsWith(o, i) && followsOperand(s, i)) {
							found = new Operator();
							found.pos = i;
							found.size = o.length();
							// Skipping the rest of a matched operator keeps its second character,
							// as in "<=", from being matched again.
							i += o.length() - 1;
							break;
						}
					}
				}
			}
			if (found != null) {
				return found;
			}
		}
		// "-5" has no binary split, because followsOperand fails at index 0, so it becomes
		// negation of "5".
		int unary = "-!~".indexOf(s.charAt(0));
		if (unary < 0) {
			return null;
		}
		Operator op = new Operator();
		op.size = 1;
		op.operator = unary == 0 ? Operator.NEG : unary == 1 ? Operator.NOT : Operator.INV;
		return op;
	}

	/**
	 * 二項演算子は値か閉じ括弧の後にだけ来ます。"3*-2" の - は単項です。
	 */
	private boolean followsOperand(String s, int i) {
		String before = s.substring(0, i).trim();
		// Letters, digits and ")" count as operands; in "3*-2" the "-" at index 2 follows "*", so
		// it is left to the unary check.
		return before.length() > 0 && "+-*/%<>=!&|(~".indexOf(before.charAt(before.length() - 1)) < 0;
	}

	/**
	 * 値は整数か f&lt;番号&gt; (ローカルフラグ) です。比較と論理演算は 1 か 0 を返します。
	 */
	int evaluate(Node node) {
		if (node.left == null) {
			String e = node.expression;
			// "f12" reads local flag 12; every other leaf must parse as an int.
			return e.charAt(0) == 'f' ? avg.localdata.flags.getLocalFlag(Integer.parseInt(e.substring(1))) : Integer.parseInt(e);
		}
		int l = evaluate(node.left);
		if (node.right == null) {
			return Operator.STRNEG.equals(node.expression) ? -l : Operator.STRNOT.equals(node.expression) ? (l == 0 ? 1 : 0) : ~l;
		}
		int r = evaluate(node.right);
		switch (node.expression) {
		// Both sides are evaluated before this switch, so || and && do not short-circuit, and a
		// division by zero on the right still throws ArithmeticException.
		case "||": return (l != 0 || r != 0) ? 1 : 0;
		case "&&": return (l != 0 && r != 0) ? 1 : 0;
		case "==": return l == r ? 1 : 0;
		case "!=": return l != r ? 1 : 0;
		case "<=": return l <= r ? 1 : 0;
		case ">=": return l >= r ? 1 : 0;
		case "<": return l < r ? 1 : 0;
		case ">": return l > r ? 1 : 0;
		case "+": return l + r;
		case "-": return l - r;
		case "*": return l * r;
		// Integer division truncates toward zero: -7/2 gives -3.
		case "/": return l / r;
		// "%" is the only operator from BINARY that reaches the default.
		default: return l % r;
		}
	}
}
