/*
 * Runs the game as an Android activity. onCreate builds the screen fit, storage, settings, save
 * data, canvas, message and select views, voice player and input handler, then restores the
 * autosave or starts the "main" script. While the activity is resumed, a main-looper Handler calls
 * tick every 100 ms, or at once when nowait is set. Each tick applies the D-pad toggles,
 * dispatches on the shared phase field, drops leftover keys and then advances the canvas. TScript
 * and TMessage change the phase through setPhase, and the script itself only runs in phase 0.
 * onPause stops the ticks and may write the autosave, which endGame deletes before finishing.
 */
package net.torrario.avg.sakuranoreply;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * エンジンの Activity です。部品を作り、tick ごとにキー、フェーズ、キャンバスの順に進めます。
 */
public class Avg extends Activity {
	/** 1 tick の長さ (ms)。ワイプ時間の 100ms が 1 ステップです */
	private static final int TickPeriod = 100;
	/** スクリプト実行。58 (文字送り) と 59 (キー待ち) は TMessage が決めます */
	static final int PhaseScript = 0;
	/** ワイプ (スクロール、揺れ、窓のフェード) の終わりを待つ */
	static final int PhaseWipe = 60;
	/** メッセージ窓を消して、タップを待つ */
	static final int PhaseMesOff = 61;
	/**
	 * Name of the serialized save in the app's private files; with ".jpg" added it also names its
	 * thumbnail, and endGame deletes only the save itself.
	 */
	private static final String AutoSaveFile = "autosave";
	private static final int LocalFlagSize = 100;

	public TScreenStatus tScreenStatus;
	public TStorage tstorage;
	public GlobalData globaldata;
	public LocalData localdata;
	public TCanvasGamma tcanvas;
	public TMessage tMessage;
	public TSelect tSelect;
	public TMediaPlayer tmediaplayer;
	public TTitleMenu ttitlemenu;
	public TStaffRoll tStaffRoll;
	public TMap tMap;
	public TGeneralMap tGeneralMap;
	/** true なら次の tick をすぐに実行します */
	public boolean nowait;
	TKey tKey;
	TScript tscript;
	/**
	 * 0 runs the script, 58 and 59 hand the tick to TMessage, 60 waits for the canvas wipe, and 61
	 * waits for a tap while the window is hidden; any other value makes tick do nothing but input
	 * clearing and the canvas step.
	 */
	int phase;
	/** 窓を消したときのフェーズ (58 か 59) */
	private int mesOffPhase;
	/**
	 * Turning skip or auto on in tick clears the other, so the two are never both true.
	 */
	private boolean skip;
	private boolean auto;
	private GestureDetector gestureDetector;
	/**
	 * Bound to the main looper, so ticks run on the same thread as touch and key callbacks and
	 * never overlap them.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Reschedules itself after every tick; onPause removes the pending post, so each resume runs
	 * one chain of ticks.
	 */
	private final Runnable tickRunnable = new Runnable() {
		public void run() {
			tick();
			// tick can reach endGame, which calls finish, and a finishing activity must not post
			// another tick.
			if (isFinishing()) {
				return;
			}
			if (nowait) {
				// The flag is cleared before posting, so one request buys exactly one undelayed
				// tick.
				nowait = false;
				handler.post(this);
			} else {
				handler.postDelayed(this, TickPeriod);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tScreenStatus = new TScreenStatus(this);
		tstorage = new TStorage(this);
		globaldata = new GlobalData();
		localdata = new LocalData(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID), LocalFlagSize);
		tcanvas = new TCanvasGamma(this);
		tcanvas.initialize(tScreenStatus);
		tMessage = new TMessage(this, tScreenStatus);
		tSelect = new TSelect(this);
		tcanvas.initializeIconView();
		tmediaplayer = new TMediaPlayer(this);
		ttitlemenu = new TTitleMenu();
		tStaffRoll = new TStaffRoll();
		tMap = new TMap();
		tGeneralMap = new TGeneralMap();
		// TKey gets the screen fit to turn touch points into canvas coordinates, and it also
		// serves as the GestureDetector's listener.
		tKey = new TKey(tScreenStatus);
		gestureDetector = new GestureDetector(this, tKey);
		tscript = new TScript(this);
		// Without a usable autosave, the game starts at the "main" script with the counter
		// LocalData starts with.
		if (!resume()) {
			localdata.script.getStatus().name = "main";
		}
	}

	/**
	 * オートセーブがあれば読み込み、場面と最後のメッセージ (全文表示でキー待ち) を戻します。
	 */
	private boolean resume() {
		// A save that can't be read whole leaves the fresh game's data as it was.
		LocalData fresh = localdata.clone();
		// With no save file, openFileInput throws FileNotFoundException, an IOException, so a
		// first launch takes the fresh-game path.
		try (ObjectInputStream in = new ObjectInputStream(openFileInput(AutoSaveFile))) {
			localdata.load(in);
		} catch (IOException | ClassNotFoundException e) {
			localdata = fresh;
			return false;
		}
		LocalData.Script script = localdata.script;
		tcanvas.reloadBGImage();
		tcanvas.reloadCGImage();
		tcanvas.setWipe(1, null, 0L);
		tMessage.meswin.setMode(script.getMessageMode());
		tMessage.meswin.setFontSize(script.getFontSize());
		// A save taken while no message was stored resumes in phase 0 and runs on from the saved
		// counter.
		if (script.getMessage() != null) {
			tMessage.meswin.setString(script.getMessage());
			tMessage.meswin.setKeyWait(true);
			// startMessage(true) makes the message wait for a key; the text is then shown whole.
			tMessage.startMessage(true);
			tMessage.meswin.flashChar();
			// The saved counter already points past the mes line, so once this wait ends, the
			// script continues with the next command.
			setPhase(59);
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with removeCallbacks in onPause, so resuming twice never starts two tick chains.
		handler.post(tickRunnable);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(tickRunnable);
		tmediaplayer.stopVoice(true);
		// After endGame this flag is false, so the finish that follows does not write back the
		// save it just deleted.
		if (localdata.script.getAutoSave()) {
			try (ObjectOutputStream out = new ObjectOutputStream(openFileOutput(AutoSaveFile, MODE_PRIVATE))) {
				localdata.save(out);
			} catch (IOException e) {
			}
			tcanvas.makeThumbnail(AutoSaveFile + ".jpg");
		}
	}

	/**
	 * メインスクリプトの終わり。オートセーブを消して終了します。
	 */
	void endGame() {
		// This must come before finish, because finish leads to onPause, which would otherwise
		// write a new autosave.
		localdata.script.setAutoSave(false);
		deleteFile(AutoSaveFile);
		finish();
	}

	/**
	 * GestureDetector が先に見ることで、TKey.onTouchEvent はフリックの UP をタップと取り違えません。
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		tKey.onTouchEvent(event);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The code is only recorded here and acted on by the next tick; super still handles the
		// key as usual.
		tKey.setKeyCode(keyCode);
		return super.onKeyDown(keyCode, event);
	}

	void tick() {
		// The key is read once and used for both the toggles and the phase-61 check below.
		int key = tKey.getKeyCode();
		// Right toggles skip, left toggles auto, down hides the window while a message is shown.
		if (key == KeyEvent.KEYCODE_DPAD_RIGHT) {
			skip = !skip;
			auto = false;
			tcanvas.setIconMode(skip ? 1 : 0);
		} else if (key == KeyEvent.KEYCODE_DPAD_LEFT) {
			auto = !auto;
			skip = false;
			tcanvas.setIconMode(auto ? 2 : 0);
		} else if (key == KeyEvent.KEYCODE_DPAD_DOWN && (phase == 58 || phase == 59)) {
			// This records whether the message was typing or waiting, so the tap in phase 61 can
			// return to the same state.
			mesOffPhase = phase;
			tMessage.startMessageWindowOff();
			setPhase(PhaseMesOff);
		}
		switch (phase) {
		case PhaseScript:
			tscript.tick();
			break;
		case 58:
			tMessage.tickMessage(tKey);
			break;
		case 59:
			tMessage.tickMessageWait(tKey);
			break;
		case PhaseWipe:
			// The script is resumed on the next tick, not this one.
			if (!tcanvas.isWipe()) {
				setInitScriptTick();
			}
			break;
		case PhaseMesOff:
			// Only the centre key, which a tap produces, ends phase 61; any other key is dropped
			// by the clear below.
			if (key == KeyEvent.KEYCODE_DPAD_CENTER) {
				tMessage.tickMessageWindowOff(key);
				// A typing message is restarted through TMessage, and a waiting one returns to
				// phase 59 here.
				if (mesOffPhase == 58) {
					tMessage.restartMessage();
				} else {
					setPhase(59);
				}
			}
			break;
		}
		// A key that this tick's phase did not take is dropped, so a tap made during a wipe does
		// not complete the next message at once.
		tKey.clear();
		tKey.clearKeyCode();
		// The canvas steps last, so it works from the state this tick's phase logic left behind.
		tcanvas.tick();
	}

	public void setPhase(int phase) {
		this.phase = phase;
	}

	public void setInitScriptTick() {
		phase = PhaseScript;
	}

	public boolean isSkip() {
		return skip;
	}

	public boolean isAuto() {
		return auto;
	}

	/**
	 * True only in phase 61, the phase in which the window is hidden and a tap is awaited.
	 */
	public boolean isMesOffFlag() {
		return phase == PhaseMesOff;
	}
}
