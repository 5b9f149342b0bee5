/*
 * Composes the game screen from seven image layers, with layer 0 as the background and object
 * slots 0–5 as layers 1–6. The layers go into a back bitmap, which is then copied to a front
 * bitmap that onDraw scales onto the view surface. initialize must run first, and each later tick
 * call recomposes the back buffer when asked, copies it forward and advances any transition.
 * Transitions are held in one shared WipeStatus. They either reveal the new back buffer piece by
 * piece onto the front, or fade an overlay WipeView that holds a snapshot of the old picture.
 * ChrInfo parses per-character text files into positioned image parts for a dress, difference and
 * face.
 */
package net.torrario.avg.sakuranoreply;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Root content view; the icon and wipe overlays are added above it later with addContentView.
 */
public class TCanvasGamma extends View {

	/**
	 * Maximum int so the background sorts last in drawBackBuffer's ascending order; that method
	 * draws layer 0 first in any case.
	 */
	private static final int BGPriority = Integer.MAX_VALUE;
	/**
	 * Strip sizes in canvas pixels for the strip wipes; initialize divides the canvas by them to
	 * get each wipe's tick count, so a 480-pixel-high canvas gives 480/8 = 60 top-to-bottom
	 * strips.
	 */
	private int WipeTBPitch = 8;
	private int WipeLRPitch = 8;
	private int WipeTBCountMax;
	private int WipeLRCountMax;
	private int WipeHinoutPitch = 8;
	private int WipeVinoutPitch = 8;
	private int WipeHinoutCountMax;
	private int WipeVinoutCountMax;
	private int WipeHBlindPitch = 16;
	private int WipeVBlindPitch = 16;
	private int WipeHShutterPitch = 32;
	private int WipeVShutterPitch = 32;
	private int WipeHShutterCountMax;
	private int WipeVShutterCountMax;
	/**
	 * A message-window fade takes 8 ticks, and alpha moves by 255/8 = 31 per tick.
	 */
	private static final int WipeFadeCountMax = 8;
	private static final int WipeShake2CountMax = 33;
	/**
	 * Shake length in ticks. It is static and overwritten by setWipeShake, so it holds for every
	 * instance until the next call.
	 */
	private static int WipeShakeCountMax = 17;
	private static final int WipeFlashCountMax = 1;
	Avg avg;
	private TScreenStatus tss;
	private TImage[] layer;
	/**
	 * Set when the back buffer must be recomposed on the next tick; tick clears it after
	 * composing.
	 */
	private boolean renewFlag;
	/**
	 * Pixels the background moves per tick in scroll modes 23–26.
	 */
	private int scrollPitch;
	private WipeView wipeView;

	private WipeStatus wipe = new WipeStatus();

	/**
	 * 0 offsets both the screen and the message window while shaking, 1 only the screen, 2 only
	 * the window; any other value offsets neither.
	 */
	private static int shakeMode;
	/**
	 * Shake amplitude in pixels, read into the offset table on every shake tick.
	 */
	private static int sh = 0;

	/**
	 * While true, running layer animations no longer force a redraw in tick; animationstart clears
	 * it.
	 */
	private boolean animeWaitFlag;

	/**
	 * Free text lines drawn over the background by drawBackBuffer; the second list holds at most
	 * six message-log lines.
	 */
	private List<StringArray> stringarray;
	private List<String> stringarraymes;

	/**
	 * imageBack receives each fresh composition, and imageFore is what onDraw shows. Transitions
	 * copy parts of the back onto the fore.
	 */
	private Bitmap imageFore, imageBack;
	private Canvas canvasFore, canvasBack;
	/**
	 * Used by setMask; inScaled false keeps mask bitmaps at their stored pixel size instead of
	 * density-scaling them.
	 */
	public BitmapFactory.Options bitmapoptions;
	private IconView iconView;

	/**
	 * One entry per character id 0–18, filled in by initialize.
	 */
	public ChrInfo[] chrInfo = new ChrInfo[19];

	/**
	 * The context must be an Avg, since the cast fails otherwise; the view installs itself as the
	 * activity's whole content.
	 */
	public TCanvasGamma(Context context) {
		super(context);
		avg = (Avg) context;
		avg.setContentView(this, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		stringarray = new ArrayList<StringArray>();
		stringarraymes = new ArrayList<String>();
	}

	/**
	 * Must run before tick, because onDraw draws nothing while tss is null and every wipe reads
	 * the sizes stored here.
	 */
	public void initialize(TScreenStatus tss) {
		this.tss = tss;
		imageFore = null;
		imageBack = null;

		bitmapoptions = new BitmapFactory.Options();
		bitmapoptions.inScaled = false;
		bitmapoptions.inPreferredConfig = Config.ARGB_8888;

		// Integer counts: with a 480×640 canvas this gives 60 top-to-bottom strips, 30 strip pairs
		// for the in/out wipe, and 15 rows and 20 columns of shutter.
		WipeTBCountMax = tss.canvasHeight / WipeTBPitch;
		WipeLRCountMax = tss.canvasWidth / WipeLRPitch;
		WipeHinoutCountMax = (tss.canvasHeight / WipeHinoutPitch) / 2;
		WipeVinoutCountMax = (tss.canvasWidth / WipeVinoutPitch) / 2;
		WipeHShutterCountMax = tss.canvasHeight / WipeHShutterPitch;
		WipeVShutterCountMax = tss.canvasWidth / WipeVShutterPitch;

		scrollPitch = 1;

		// Object layers start with priority equal to their index, so by default layer 1 ends on
		// top and layer 6 lowest.
		layer = new TImage[7];
		for (int i=0; i<7; i++) {
			layer[i] = new TImage(avg, i);
			layer[i].setPriority(i);
		}

		layer[0].setPriority(BGPriority);

		imageFore = Bitmap.createBitmap(tss.canvasWidth, tss.canvasHeight,
				Config.ARGB_8888);
		imageBack = Bitmap.createBitmap(tss.canvasWidth, tss.canvasHeight,
				Config.ARGB_8888);
		canvasFore = new Canvas(imageFore);
		canvasBack = new Canvas(imageBack);
		imageFore.eraseColor(Color.BLACK);
		imageBack.eraseColor(Color.BLACK);

		// Created after tss is set, because its constructor sizes its bitmap from the canvas.
		wipeView = new WipeView(avg);

		renewFlag = true;
		wipe.mode = 0;

		// Each ChrInfo constructor reads that character's text files from storage, so this loop
		// does file reading for all 19 ids.
		for (int i=0; i<chrInfo.length; i++) {
			chrInfo[i] = new ChrInfo(i);
		}
	}

	/**
	 * Must be called before setIconMode, which uses the view created here.
	 */
	public void initializeIconView() {
		iconView = new IconView(avg);
	}

	/**
	 * Forces a recompose on the next tick and drops any transition in progress.
	 */
	public void restart() {
		renewFlag = true;
		wipe.mode = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (tss != null) {
			BitmapDrawable b = new BitmapDrawable(imageFore);
			b.setAntiAlias(true);
			b.setBounds(tss.left, tss.top, tss.left + tss.surfaceWidth,
					tss.top + tss.surfaceHeight);
			b.draw(canvas);
		}
	}

	/**
	 * Order per call: advance a background scroll, check layer animations, recompose the back
	 * buffer if needed, copy it to the front, step the active transition, and finally render the
	 * message window at any shake offset.
	 */
	public void tick() {
		boolean flagInvalidate = false;

		if (wipe.mode != 0) {
			// setWipe2 sets the counter to -1, so the first tick after a wipe starts sees 0.
			wipe.counter++;
			// Scroll up until y reaches getBGScrollHeight. A 960-pixel background on a 480-pixel
			// canvas stops at -480, which takes 480 ticks at pitch 1. The clamp stops a larger
			// pitch exactly at the limit.
			if (wipe.mode == 23) {
				int max = getBGScrollHeight();
				if (layer[0].getY() > max) {
					layer[0].addY(-scrollPitch);
					if (layer[0].getY() < max)
						layer[0].setY(max);
					setRenewFlag();
					flagInvalidate = true;
				} else {
					wipe.mode = 0;
				}
			} else if (wipe.mode == 24) {
				if (layer[0].getY() < 0) {
					layer[0].addY(scrollPitch);
					if (layer[0].getY() > 0)
						layer[0].setY(0);
					setRenewFlag();
				} else {
					wipe.mode = 0;
				}
				flagInvalidate = true;
			} else if (wipe.mode == 25) {
				int max = getBGScrollWidth();
				if (layer[0].getX() > max) {
					layer[0].addX(-scrollPitch);
					if (layer[0].getX() < max)
						layer[0].setX(max);
					setRenewFlag();
					flagInvalidate = true;
				} else {
					wipe.mode = 0;
				}
			} else if (wipe.mode == 26) {
				if (layer[0].getX() < 0) {
					layer[0].addX(scrollPitch);
					if (layer[0].getX() > 0)
						layer[0].setX(0);
					setRenewFlag();
					flagInvalidate = true;
				} else {
					wipe.mode = 0;
				}
			}
		}

		// Outside skip mode the first animating layer ends the search. In skip mode every
		// animating layer is stopped, but this tick still redraws once.
		boolean animeFlag = false;
		for (int i=0; i<7; i++) {
			if (layer[i].isAnime()) {
				animeFlag = true;
				if (!avg.isSkip()) break;
				layer[i].stopAnime();
			}
		}

		if (animeWaitFlag) animeFlag = false;

		// Title menu, staff roll and maps paint over the layers into the back buffer; only the
		// staff roll's result can ask for a copy to the front.
		if (renewFlag || animeFlag) {
			drawBackBuffer();

			avg.ttitlemenu.render(canvasBack);
			flagInvalidate |= avg.tStaffRoll.render(canvasBack);
			avg.tMap.render(canvasBack);
			avg.tGeneralMap.render(canvasBack);

			resetRenewFlag();
		}

		// A starting strip wipe sets only renewFlag, so this copy is skipped. The front keeps the
		// old picture and the wipe code below reveals the new one.
		if (flagInvalidate || animeFlag) {
			canvasFore.drawBitmap(imageBack, 0.0f, 0.0f, null);
			invalidate();
		}

		// Shake offsets; they stay 0 unless a shake mode sets them, and they are also passed to
		// the message window below.
		int x = 0, y = 0;

		if (wipe.mode != 0) {
			if (wipe.mode == 1) {
				canvasFore.drawBitmap(imageBack, 0.0f, 0.0f, null);
				invalidate();
				wipe.mode = 0;
			} else if (wipe.mode == 2) {
				if (wipe.time == 0) wipe.time = 800;
				int count = (int) (wipe.time / 100);
				if (wipe.counter < count) {
					if (wipe.counter == 0) {
						canvasFore.drawBitmap(imageBack, 0.0f, 0.0f, null);
						invalidate();
					}
					wipeView.setAlpha(255 - wipe.counter * (255/count));
					wipeView.invalidate();
				} else {
					wipeView.setVisibility(View.INVISIBLE);
					wipe.mode = 0;
				}
			} else if (wipe.mode == 3) {
				// Window fade-in: alpha goes 31, 62, … 248 over ticks 0–7, and the mode ends at
				// counter 8.
				if (wipe.counter < WipeFadeCountMax) {
					avg.tMessage.meswin.setAlpha((wipe.counter + 1) * (255/WipeFadeCountMax));
				} else {
					wipe.mode = 0;
				}
			} else if (wipe.mode == 4) {
				// Window fade-out: alpha goes 224 down to 7, then the window is hidden on tick 8.
				if (wipe.counter < WipeFadeCountMax) {
					avg.tMessage.meswin.setAlpha(255 - (wipe.counter + 1) * (255/WipeFadeCountMax));
				} else {
					avg.tMessage.meswin.setVisible(false);
					// Back at full opacity for whatever shows the window next.
					avg.tMessage.meswin.setAlpha(255);
					wipe.mode = 0;
				}
			} else if (wipe.mode == 5 || wipe.mode == 6) {
				// Venetian blind in 16-row bands: each tick copies one row per band. At counter 3,
				// mode 5 copies rows 3, 19, 35 … and mode 6 copies rows 12, 28 …. After 16 ticks
				// every row has been copied.
				if (wipe.counter < 16) {
					int cnt = (wipe.mode == 5) ? wipe.counter : (16 - wipe.counter - 1);
					for (int sy=0; sy<tss.canvasHeight; sy+=16) {
						Rect rect = new Rect(0, sy + cnt, tss.canvasWidth, sy + cnt + 1);
						canvasFore.drawBitmap(imageBack, rect, rect, null);
					}
					invalidate();
				} else {
					wipe.mode = 0;
				}
			} else if (wipe.mode == 7 || wipe.mode == 8) {
				// Same blind as above, using 16-column bands.
				if (wipe.counter < 16) {
					int cnt = (wipe.mode == 7) ? wipe.counter : (16 - wipe.counter - 1);
					for (int sx=0; sx<tss.canvasWidth; sx+=16) {
						Rect rect = new Rect(sx + cnt, 0, sx + cnt + 1, tss.canvasHeight);
						canvasFore.drawBitmap(imageBack, rect, rect, null);
					}
					invalidate();
				} else {
					wipe.mode = 0;
				}
			} else if (wipe.mode == 9 || wipe.mode == 10) {
				// One 8-pixel strip per tick: mode 9 runs top to bottom, mode 10 bottom to top.
				if (wipe.counter < WipeTBCountMax) {
					int cnt;
					if (wipe.mode == 9) {
						cnt = wipe.counter;
					} else {
						cnt = WipeTBCountMax - wipe.counter - 1;
					}
					Rect rect = new Rect(0, cnt * WipeTBPitch, tss.canvasWidth, cnt * WipeTBPitch + WipeTBPitch);
					canvasFore.drawBitmap(imageBack, rect, rect, null);
					invalidate();
				} else {
					wipe.mode = 0;
				}
			} else if (wipe.mode == 11 || wipe.mode == 12) {
				// One 8-pixel column per tick: mode 11 runs left to right, mode 12 right to left.
				if (wipe.counter < WipeLRCountMax) {
					int cnt;
					if (wipe.mode == 11) {
						cnt = wipe.counter;
					} else {
						cnt = WipeLRCountMax - wipe.counter - 1;
					}
					Rect rect = new Rect(cnt * WipeLRPitch, 0, cnt * WipeLRPitch + WipeLRPitch, tss.canvasHeight);
					canvasFore.drawBitmap(imageBack, rect, rect, null);
					invalidate();
				} else {
					wipe.mode = 0;
				}
			} else if (wipe.mode == 13 || wipe.mode == 14) {
				// Two strips per tick. With 30 pairs, mode 13 starts with strips 0 and 59 and
				// closes toward the middle, while mode 14 starts with 29 and 30 and opens outward.
				if (wipe.counter < WipeHinoutCountMax) {
					int cnt0, cnt1;
					if (wipe.mode == 13) {
						cnt0 = wipe.counter;
					} else {
						cnt0 = WipeHinoutCountMax - wipe.counter - 1;
					}
					if (wipe.mode == 13) {
						cnt1 = WipeHinoutCountMax*2 - wipe.counter - 1;
					} else {
						cnt1 = WipeHinoutCountMax + wipe.counter;
					}
					Rect rect0 = new Rect(0, cnt0 * WipeHinoutPitch, tss.canvasWidth, cnt0 * WipeHinoutPitch + WipeHinoutPitch);
					Rect rect1 = new Rect(0, cnt1 * WipeHinoutPitch, tss.canvasWidth, cnt1 * WipeHinoutPitch + WipeHinoutPitch);
					canvasFore.drawBitmap(imageBack, rect0, rect0, null);
					canvasFore.drawBitmap(imageBack, rect1, rect1, null);
					invalidate();
				} else {
					wipe.mode = 0;
				}
			} else if (wipe.mode == 15 || wipe.mode == 16) {
				// Column versions of the two-strip wipe above: mode 15 closes in from both side
				// edges, mode 16 opens outward from the centre.
				if (wipe.counter < WipeVinoutCountMax) {
					int cnt0, cnt1;
					if (wipe.mode == 15) {
						cnt0 = wipe.counter;
					} else {
						cnt0 = WipeVinoutCountMax - wipe.counter - 1;
					}
					if (wipe.mode == 15) {
						cnt1 = WipeVinoutCountMax*2 - wipe.counter - 1;
					} else {
						cnt1 = WipeVinoutCountMax + wipe.counter;
					}
					Rect rect0 = new Rect(cnt0 * WipeVinoutPitch, 0, cnt0 * WipeVinoutPitch + WipeVinoutPitch, tss.canvasHeight);
					Rect rect1 = new Rect(cnt1 * WipeVinoutPitch, 0, cnt1 * WipeVinoutPitch + WipeVinoutPitch, tss.canvasHeight);
					canvasFore.drawBitmap(imageBack, rect0, rect0, null);
					canvasFore.drawBitmap(imageBack, rect1, rect1, null);
					invalidate();
				} else {
					wipe.mode = 0;
				}
			} else if (wipe.mode == 17) {
				if (wipe.counter <= WipeHShutterCountMax / 2) {
					int cnt0 = wipe.counter;
					int cnt1 = WipeHShutterCountMax - wipe.counter - 1;
					Paint paint = new Paint();
					paint.setColor(Color.BLACK);
					canvasFore.drawRect(0, cnt0 * WipeHShutterPitch, tss.canvasWidth, cnt0 * WipeHShutterPitch + WipeHShutterPitch, paint);
					canvasFore.drawRect(0, cnt1 * WipeHShutterPitch, tss.canvasWidth, cnt1 * WipeHShutterPitch + WipeHShutterPitch, paint);
					invalidate();
				} else if (wipe.counter <= WipeHShutterCountMax+1) {
					if (wipe.counter > WipeHShutterCountMax / 2 + 1) {
						int cnt0 = WipeHShutterCountMax - wipe.counter + 1;
						int cnt1 = wipe.counter - 2;
						Rect rect0 = new Rect(0, cnt0 * WipeHShutterPitch, tss.canvasWidth, cnt0 * WipeHShutterPitch + WipeHShutterPitch);
						Rect rect1 = new Rect(0, cnt1 * WipeHShutterPitch, tss.canvasWidth, cnt1 * WipeHShutterPitch + WipeHShutterPitch);
						canvasFore.drawBitmap(imageBack, rect0, rect0, null);
						canvasFore.drawBitmap(imageBack, rect1, rect1, null);
						invalidate();
					}
				} else {
					wipe.mode = 0;
				}
			} else if (wipe.mode == 18) {
				// Column shutter. This phase uses < where mode 17 uses <=; with 20 columns,
				// counters 0–9 blacken 0&19 through 9&10, counters 10–11 pause, and counters 12–21
				// copy 9&10 out to 0&19.
				if (wipe.counter < WipeVShutterCountMax / 2) {
					int cnt0 = wipe.counter;
					int cnt1 = WipeVShutterCountMax - wipe.counter - 1;
					Paint paint = new Paint();
					paint.setColor(Color.BLACK);
					canvasFore.drawRect(cnt0 * WipeVShutterPitch, 0, cnt0 * WipeVShutterPitch + WipeVShutterPitch, tss.canvasHeight, paint);
					canvasFore.drawRect(cnt1 * WipeVShutterPitch, 0, cnt1 * WipeVShutterPitch + WipeVShutterPitch, tss.canvasHeight, paint);
					invalidate();
				} else if (wipe.counter <= WipeVShutterCountMax+1) {
					if (wipe.counter > WipeVShutterCountMax / 2 + 1) {
						int cnt0 = WipeVShutterCountMax - wipe.counter + 1;
						int cnt1 = wipe.counter - 2;
						Rect rect0 = new Rect(cnt0 * WipeVShutterPitch, 0, cnt0 * WipeVShutterPitch + WipeVShutterPitch, tss.canvasHeight);
						Rect rect1 = new Rect(cnt1 * WipeVShutterPitch, 0, cnt1 * WipeVShutterPitch + WipeVShutterPitch, tss.canvasHeight);
						canvasFore.drawBitmap(imageBack, rect0, rect0, null);
						canvasFore.drawBitmap(imageBack, rect1, rect1, null);
						invalidate();
					}
				} else {
					wipe.mode = 0;
				}
			} else if (wipe.mode == 27) {
				if (wipe.counter == 0) {
					canvasFore.drawBitmap(imageBack, 0.0f, 0.0f, null);
					invalidate();
				}
				int count = (wipe.counter + 1) * 8;
				wipeView.renderMask(count);
				wipeView.invalidate();
				if (count >= 20*8) {
					wipe.mode = 0;
					wipeView.setVisibility(View.INVISIBLE);
					wipeView.clearPixels();
					wipeView.clearMask();
				}
			} else if (wipe.mode == 28) {
				// Time-driven mask wipe. Setting the counter to 1 stores the start time only once.
				// With time 1000, 250 ms elapsed gives threshold 250/1000 × 160 = 40.
				if (wipe.counter == 0) {
					wipe.timerStart = SystemClock.uptimeMillis();
					canvasFore.drawBitmap(imageBack, 0.0f, 0.0f, null);
					invalidate();
					wipe.counter = 1;
				}
				long now = SystemClock.uptimeMillis();
				long d = now - wipe.timerStart;
				if (d > wipe.time) d = wipe.time;
				int count = (int) (d / (float) wipe.time * 20 * 8);
				wipeView.renderMask(count);
				wipeView.invalidate();
				if (d >= wipe.time) {
					wipe.mode = 0;
					wipeView.setVisibility(View.INVISIBLE);
					wipeView.clearPixels();
					wipeView.clearMask();
				}
			} else if (wipe.mode == 29 || wipe.mode == 30 || wipe.mode == 31) {
				// Table rows are x and y offsets, and the column is chosen by mode: 29 shakes
				// diagonally, 30 only vertically, 31 only horizontally. Each cycles through four
				// entries by counter & 3. The front is blackened so exposed edges show black.
				if (wipe.counter < WipeShakeCountMax - 1) {
					final int[][][] v = {
							{{ -sh,  sh,  sh, -sh}, {  0,  0,  0,  0}, { -sh,  sh, -sh,  sh}},
							{{ -sh,  sh, -sh,  sh}, { -sh,  sh, -sh,  sh}, { 0, 0, 0, 0}},
					};
					x = v[0][(wipe.mode - 29) % 3][(wipe.mode <= 31) ? wipe.counter&3 : (wipe.counter >> 1) & 3];
					y = v[1][(wipe.mode - 29) % 3][(wipe.mode <= 31) ? wipe.counter&3 : (wipe.counter >> 1) & 3];
					imageFore.eraseColor(Color.BLACK);
				} else {
					wipe.mode = 0;
				}
				// On the final tick x and y are still 0, so the screen returns unshifted.
				if (shakeMode == 0 || shakeMode == 1)
					canvasFore.drawBitmap(imageBack, x, y, null);
				else
					canvasFore.drawBitmap(imageBack, 0.0f, 0.0f, null);
				invalidate();
			}
		}

		// The window renders on every tick unless message display is switched off; the select view
		// is invalidated so it redraws above the window.
		if (!avg.isMesOffFlag()) {
			int vx = 0, vy = 0;
			if (shakeMode == 0 || shakeMode == 2) {
				vx = x;
				vy = y;
			}
			avg.tMessage.meswin.render(vx, vy);
			if (avg.tSelect.getVisible()) avg.tSelect.invalidate();
		}
	}

	/**
	 * Sorts layer indexes by ascending priority, then draws from the highest value down, so lower
	 * priority values land on top. With the default priorities layer 6 is drawn first and layer 1
	 * last. Background and text come before any object layer, so objects cover the text.
	 */
	public void drawBackBuffer() {
		imageBack.eraseColor(Color.BLACK);

		int index[] = new int[7];
		for (int i=0; i<7; i++) index[i] = i;

		for (int i=0; i<6; i++) {
			for (int j=i+1; j<7; j++) {
				int p0 = layer[index[i]].getPriority();
				int p1 = layer[index[j]].getPriority();
				if (p0 > p1) {
					int work = index[i];
					index[i] = index[j];
					index[j] = work;
				}
			}
		}

		// One timestamp for the whole pass keeps every layer's timed moves in step.
		long now = SystemClock.uptimeMillis();
		layer[0].render(canvasBack, now);

		if (stringarray.size() > 0) {
			for (int i=0; i<stringarray.size(); i++) {
				StringArray sa = stringarray.get(i);
				if (sa != null) {
					Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
					p.setTextSize(sa.size);
					p.setColor(sa.c);
					p.setTypeface(Typeface.create(TCanvas.getFontFamily(), TCanvas.getFontStyle()));
					canvasBack.drawText(sa.string, sa.x, sa.y, p);
				}
			}
		}
		// Log lines start at (410, 349) and step 20 pixels down; a null entry still advances y and
		// leaves a gap.
		if (stringarraymes.size() > 0) {
			int x = 410;
			int y = 349;
			for (int i=0; i<stringarraymes.size(); i++) {
				String str = stringarraymes.get(i);
				if (str != null) {
					Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
					p.setTextSize(16);
					p.setColor(Color.WHITE);
					p.setTypeface(Typeface.create(TCanvas.getFontFamily(), TCanvas.getFontStyle()));
					canvasBack.drawText(str, x, y, p);
				}
				y += 20;
			}
		}

		// Layer 0 is skipped here because it was already drawn first.
		for (int i=6; i>=0; i--) {
			if (index[i] != 0) layer[index[i]].render(canvasBack, now);
		}
	}

	/**
	 * Requests a recompose on the next tick.
	 */
	public void setRenewFlag() {
		renewFlag = true;
	}

	public void resetRenewFlag() {
		renewFlag = false;
	}

	// *******************************************************************
	// BackGround
	// *******************************************************************

	public boolean loadBGImage(String filename) {
		// Every background call in this section forwards to layer 0 and returns the layer's own
		// result.
		return layer[0].loadImage(filename);
	}

	public boolean loadBGImageEx(String filename, int x, int y, int zoom, int alpha) {
		return layer[0].loadImageEx(filename, x, y, zoom, alpha);
	}

	public boolean loadBGColor(int color) {
		return layer[0].loadImageColor(color);
	}

	public void reloadBGImage() {
		layer[0].reloadImage();
	}

	public void destroyBGImage() {
		layer[0].stopMove();
		layer[0].destroyImage();
	}

	public void setBGPos(int x, int y) {
		layer[0].setXY(x, y);
	}

	public void addBGPos(int x, int y) {
		layer[0].addXY(x, y);
	}

	public void setScrollPitch(int value) {
		scrollPitch = value;
	}

	/**
	 * The x that aligns the background's right edge with the canvas: 640 − 1280 = −640 for a
	 * double-width background, and 0 or positive when it is no wider.
	 */
	public int getBGScrollWidth() {
		return tss.canvasWidth - layer[0].getWidth();
	}

	public int getBGScrollHeight() {
		return tss.canvasHeight - layer[0].getHeight();
	}

	public void setBGScale(int x) {
		layer[0].setScale(x);
	}

	public void setBGOpacity(int opacity) {
		layer[0].setAlpha(opacity);
	}

	public void setBGCenter(int x, int y) {
		layer[0].setXcenter(x);
		layer[0].setYcenter(y);
	}

	public void setBGMove(int x, int y, int time, boolean anime) {
		layer[0].setMove(x, y, time, anime);
	}

	public void setBGMove(int x, int y, int time, int c_alpha, boolean anime) {
		layer[0].setMove(x, y, time, c_alpha, anime);
	}

	public void setBGMoveEx(int x, int y, int newx, int newy, int time, boolean anime) {
		layer[0].setMoveEx(x, y, newx, newy, time, anime);
	}

	public boolean isBGMove() {
		return layer[0].isMove();
	}

	/**
	 * Here id is a raw layer index, with 0 as the background, as in isZoom and isAlpha.
	 */
	public boolean isMove(int id) {
		return layer[id].isMove();
	}

	public void isBGMoveStop() {
		layer[0].isMoveStop();
	}

	/**
	 * Here id is an object slot, mapped to layer id + 1 like the CG methods.
	 */
	public void isMoveStop(int id) {
		layer[id+1].isMoveStop();
	}

	public void setBGZoom(float x, int time, boolean anime) {
		layer[0].setZoom(x, time, anime);
	}

	public void setBGZoom(float x, int time, int xcen, int ycen, boolean anime) {
		layer[0].setZoom(x, time, xcen, ycen, anime);
	}

	public void setBGZoomEx(float zoom, float newzoom, int time, boolean anime) {
		layer[0].setZoomEx(zoom, newzoom, time, anime);
	}

	public boolean isBGZoom() {
		return layer[0].isZoom();
	}

	public boolean isZoom(int id) {
		return layer[id].isZoom();
	}

	public void isBGZoomStop() {
		layer[0].isZoomStop();
	}

	public void isZoomStop(int id) {
		layer[id+1].isZoomStop();
	}

	public void setBGAlpha(int x, int time, boolean anime) {
		layer[0].setAlpha(x, time, anime);
	}

	public void setBGAlphaEx(int alpha, int newalpha, int time, boolean anime) {
		layer[0].setAlphaEx(alpha, newalpha, time, anime);
	}

	public boolean isBGAlpha() {
		return layer[0].isAlpha();
	}

	public boolean isAlpha(int id) {
		return layer[id].isAlpha();
	}

	public void isBGAlphaStop() {
		layer[0].isAlphaStop();
	}

	public void isAlphaStop(int id) {
		layer[id+1].isAlphaStop();
	}

	// *******************************************************************
	// Object
	// *******************************************************************

	public boolean loadCGImage(int id, String filename) {
		// Object slots 0–5 map to layers 1–6, so ids outside that range go past the array's end.
		return layer[id+1].loadImage(filename);
	}

	public boolean loadCGImageEx(int id, String filename, int x, int y, int zoom, int alpha) {
		return layer[id+1].loadImageEx(filename, x, y, zoom, alpha);
	}

	public void reloadCGImage() {
		for (int i=0; i<6; i++) {
			reloadCGImage(i);
		}
	}

	public void reloadCGImage(int id) {
		layer[id+1].reloadImage();
	}

	public void clearCGImage() {
		for (int i=0; i<6; i++) {
			clearCGImage(i);
		}
	}

	public void clearCGImage(int id) {
		layer[id+1].clearImage();
	}

	public void destroyCGImage() {
		for (int i=0; i<6; i++) {
			destroyCGImage(i);
		}
	}

	public void destroyCGImage(int id) {
		layer[id+1].stopMove();
		layer[id+1].destroyImage();
	}

	public void setCGPos(int id, int x, int y) {
		layer[id+1].setXY(x, y);
		layer[id+1].setCenter(true);
	}

	public void addCGPos(int id, int x, int y) {
		layer[id+1].addXY(x, y);
		layer[id+1].setCenter(true);
	}

	/**
	 * drawBackBuffer draws lower values on top; the background is drawn first whatever value is
	 * set here.
	 */
	public void setCGPriority(int id, int priority) {
		layer[id+1].setPriority(priority);
	}

	public void setCGScale(int id, int scale) {
		layer[id+1].setScale(scale);
	}

	public void setCGOpacity(int id, int opacity) {
		layer[id+1].setAlpha(opacity);
	}

	public void setCGCenter(int id, int xpos, int ypos) {
		layer[id+1].setXcenter(xpos);
		layer[id+1].setYcenter(ypos);
	}

	public void setCGMove(int id, int x, int y, int time, boolean anime) {
		layer[id+1].setMove(x, y, time, anime);
	}

	public void setCGMove(int id, int x, int y, int time, int c_alpha, boolean anime) {
		layer[id+1].setMove(x, y, time, c_alpha, anime);
	}

	public void setCGMoveEx(int id, int x, int y, int newx, int newy, int time, boolean anime) {
		layer[id+1].setMoveEx(x, y, newx, newy, time, anime);
	}

	public boolean isCGMove(int id) {
		return layer[id+1].isMove();
	}

	public void setCGZoom(int id, float x, int time, boolean anime) {
		layer[id+1].setZoom(x, time, anime);
	}

	public void setCGZoom(int id, float x, int time, int xcen, int ycen, boolean anime) {
		layer[id+1].setZoom(x, time, xcen, ycen, anime);
	}

	public void setCGZoomEx(int id, float zoom, float newzoom, int time, boolean anime) {
		layer[id+1].setZoomEx(zoom, newzoom, time, anime);
	}

	public boolean isCGZoom(int id) {
		return layer[id+1].isZoom();
	}

	public void setCGAlpha(int id, int x, int time, boolean anime) {
		layer[id+1].setAlpha(x, time, anime);
	}

	public void setCGAlphaEx(int id, int alpha, int newalpha, int time, boolean anime) {
		layer[id+1].setAlphaEx(alpha, newalpha, time, anime);
	}

	public boolean isCGAlpha(int id) {
		return layer[id+1].isAlpha();
	}

	// *******************************************************************
	// Effect
	// *******************************************************************

	public void setWipeShake(int mode, int sh, int WipeShakeCountMax) {
		// The fields are static, so the settings apply to every later shake until this is called
		// again.
		TCanvasGamma.shakeMode = mode;
		TCanvasGamma.sh = sh;
		TCanvasGamma.WipeShakeCountMax = WipeShakeCountMax;
	}

	/**
	 * Starts a scripted transition; it then advances one step per tick until isWipe returns false.
	 */
	public void setWipe(int mode, String maskname, long time) {
		// When effects are off or skip is active, every wipe becomes mode 1, an instant copy of
		// the back buffer. A window fade-out and a scroll still end as they would have.
		if (!avg.globaldata.environment.getEffectMode() || avg.isSkip()) {
			if (mode == 4) avg.tMessage.meswin.setVisible(false);
			// With a 960-pixel background on a 480-pixel canvas, mode 23 sets y to −480 at once.
			if (mode == 23 || mode == 24) layer[0].setY(mode == 23 ? getBGScrollHeight() : 0);
			if (mode == 25 || mode == 26) layer[0].setX(mode == 25 ? getBGScrollWidth() : 0);
			mode = 1;
		}
		setWipe2(mode, maskname, time);
	}

	/**
	 * Stopping animations here keeps animeFlag false, so tick does not copy the whole new picture
	 * to the front before the wipe reveals it.
	 */
	public void setWipe2(int mode, String maskname, long time) {
		for (int i=0; i<7; i++) {
			layer[i].setImageData();
		}

		animationstop();

		wipe.mode = mode;
		// -1 because tick increments before reading, making the first step 0.
		wipe.counter = -1;
		wipe.time = time;
		wipeView.setVisibility(View.INVISIBLE);

		// Modes below 29 recompose with the new layers; shake modes reuse the current back buffer.
		if (wipe.mode < 29) {
			setRenewFlag();
		}

		if (wipe.mode != 1) {
			// Modes 19–22 are shorthand for built-in masks, all run as the tick-driven mask wipe
			// 27.
			if (wipe.mode == 19) {
				wipe.mode = 27;
				maskname = "maskcirclein";
			} else if (wipe.mode == 20) {
				wipe.mode = 27;
				maskname = "maskcircleout";
			} else if (wipe.mode == 21) {
				wipe.mode = 27;
				maskname = "maskrrotate";
			} else if (wipe.mode == 22) {
				wipe.mode = 27;
				maskname = "masklrotate";
			}

			// The overlay takes a copy of the current front, the old picture, fully opaque. The
			// front receives the new picture on the wipe's first tick.
			if (wipe.mode == 2 || maskname != null) {
				wipeView.setImage(imageFore);
				wipeView.setVisibility(View.VISIBLE);
				wipeView.setAlpha(255);
				if (maskname != null) {
					wipeView.makePixels();
					wipeView.setMask(maskname);
					wipe.time = time;
					// A zero time becomes 1 so the time-driven mask wipe never divides by zero.
					if (time == 0) wipe.time = 1;
				}
			}
		}
	}

	public boolean isWipe() {
		return wipe.mode != 0;
	}

	public void setIconMode(int mode) {
		iconView.setMode(mode);
	}

	/**
	 * Stacks the front bitmap, the message view and the select view's drawing cache into a
	 * canvas-sized JPEG. The select cache is cropped to the surface rectangle and scaled down to
	 * canvas size.
	 */
	public void makeScreenShot(String filename) {
		int width = tss.canvasWidth;
		int height = tss.canvasHeight;

		Bitmap offBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas offScreen = new Canvas(offBitmap);
		offScreen.drawBitmap(imageFore, null, new Rect(0, 0, width, height), null);

		avg.tMessage.renderMessageView(offScreen);

		// Turning the cache off and on again drops the old cache, so getDrawingCache rebuilds it
		// from the current state.
		avg.tSelect.setDrawingCacheEnabled(false);
		avg.tSelect.setDrawingCacheEnabled(true);
		Bitmap bitmap = avg.tSelect.getDrawingCache();

		offScreen.drawBitmap(bitmap,
				new Rect(avg.tScreenStatus.left, avg.tScreenStatus.top,
						avg.tScreenStatus.left + avg.tScreenStatus.surfaceWidth,
						avg.tScreenStatus.top + avg.tScreenStatus.surfaceHeight),
						new Rect(0, 0, width, height), null);

		avg.tstorage.putStorageJpeg(filename, offBitmap);
	}

	private static final int ThumbnailHeight = 72;

	/**
	 * The height is 72 pixels times magnification and the width keeps the surface's aspect ratio.
	 * An 800×600 surface at magnification 1 gives 800·72/600 = 96 by 72.
	 */
	public void makeThumbnail(String filename) {
		int width  = (int)(tss.surfaceWidth * ThumbnailHeight / tss.surfaceHeight * tss.magnification);
		int height = (int)(ThumbnailHeight * tss.magnification);

		Bitmap offBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas offScreen = new Canvas(offBitmap);
		offScreen.drawBitmap(imageFore, null, new Rect(0, 0, width, height), null);

		avg.tMessage.renderMessageView(offScreen);

		avg.tSelect.setDrawingCacheEnabled(false);
		avg.tSelect.setDrawingCacheEnabled(true);
		Bitmap bitmap = avg.tSelect.getDrawingCache();

		// If drawing the select overlay throws, the exception is dropped and the thumbnail is
		// saved without that overlay.
		try {
			offScreen.drawBitmap(bitmap,
					new Rect(avg.tScreenStatus.left, avg.tScreenStatus.top,
					avg.tScreenStatus.left + avg.tScreenStatus.surfaceWidth,
					avg.tScreenStatus.top + avg.tScreenStatus.surfaceHeight),
					new Rect(0, 0, width, height), null);
		} catch (Exception e) {
		}

		avg.tstorage.putStorageJpeg(filename, offBitmap);
	}

	public void clearStringArray() {
		stringarray.clear();
	}

	public void addStringArray(String string, int size, int x, int y, int c) {
		stringarray.add(new StringArray(string, size, x, y, c));
	}

	public void clearStringArrayMes() {
		stringarraymes.clear();
	}

	/**
	 * Keeps only the newest six lines: adding a seventh removes the oldest.
	 */
	public void addStringArrayMes(String string) {
		stringarraymes.add(string);
		if (stringarraymes.size() > 6) stringarraymes.remove(0);
	}

	/**
	 * Shows the skip icon for mode 1 or the auto icon for mode 2 in the surface's bottom-right
	 * corner; mode 0 hides it.
	 */
	private class IconView extends View {
		Avg avg;
		private Bitmap imageAuto, imageSkip;
		private int mode;

		public IconView(Context context) {
			super(context);
			avg = (Avg) context;
			avg.addContentView(this, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
			imageAuto = avg.tstorage.loadImage("icon_auto");
			imageSkip = avg.tstorage.loadImage("icon_skip");
			mode = 0;
			setVisibility(View.INVISIBLE);
		}

		private void setMode(int mode) {
			this.mode = mode;
			if (this.mode == 0) {
				setVisibility(View.INVISIBLE);
			} else {
				setVisibility(View.VISIBLE);
			}
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			Bitmap bitmap = null;
			BitmapDrawable b = null;
			if (mode == 1) {
				bitmap = imageSkip;
				b = new BitmapDrawable(bitmap);
			} else if (mode == 2) {
				bitmap = imageAuto;
				b = new BitmapDrawable(bitmap);
			}
			if (b != null) {
				b.setAntiAlias(true);
				// Icon size is scaled by magnification, and the icon is anchored so its
				// bottom-right corner meets the surface's.
				int wx = (int)(bitmap.getWidth() * avg.tScreenStatus.magnification);
				int wy = (int)(bitmap.getHeight() * avg.tScreenStatus.magnification);
				int x = avg.tScreenStatus.left + avg.tScreenStatus.surfaceWidth - wx;
				int y = avg.tScreenStatus.top + avg.tScreenStatus.surfaceHeight - wy;
				b.setBounds(x, y, x + wx, y + wy);
				b.draw(canvas);
			}
		}
	}

	/**
	 * Overlay holding a snapshot of the old picture; crossfades lower its whole alpha, and mask
	 * wipes clear it cell by cell.
	 */
	private class WipeView extends View {
		private int alpha;
		private Avg avg;
		private Bitmap image;
		private int[] pixelsImage;
		private byte[] pixelsMask = null;
		private Canvas canvas;
		private Paint paint;

		public WipeView(Context context) {
			super(context);
			avg = (Avg) context;
			avg.addContentView(this, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
			paint = new Paint();
			// Colour 0 is fully transparent; this paint is used only by renderMask.
			paint.setColor(0);
			image = Bitmap.createBitmap(tss.canvasWidth, tss.canvasHeight, Config.ARGB_8888);
			canvas = new Canvas(image);
			setVisibility(View.INVISIBLE);
		}

		/**
		 * Stored for onDraw to apply to the drawable; separate from the view's own alpha.
		 */
		private void setAlpha(int alpha) {
			this.alpha = alpha;
		}

		/**
		 * Copies into the overlay's own bitmap, so later drawing on the front leaves the snapshot
		 * unchanged.
		 */
		private void setImage(Bitmap image) {
			canvas.drawBitmap(image, 0.0f, 0.0f, null);
		}

		/**
		 * Reads the snapshot into a row-major ARGB array with stride canvasWidth for renderMask to
		 * edit.
		 */
		private void makePixels() {
			pixelsImage = new int[tss.canvasWidth * tss.canvasHeight];
			image.getPixels(pixelsImage, 0, tss.canvasWidth, 0, 0, tss.canvasWidth, tss.canvasHeight);
		}

		private void clearPixels() {
			pixelsImage = null;
		}

		/**
		 * The mask drawable is loaded by name and expected to be half the canvas width and height.
		 * Only its low 8 bits, the blue channel, are kept, halved into 0–127 so each value fits a
		 * signed byte, leaving -1 free as the done mark.
		 */
		private void setMask(String maskname) {
			Bitmap bmp = BitmapFactory.decodeResource(avg.getResources(),
					avg.getResources().getIdentifier(maskname, "drawable", avg.getPackageName()),
					bitmapoptions);
			int w = tss.canvasWidth / 2;
			int h = tss.canvasHeight / 2;
			int pixels[] = new int[w * h];
			bmp.getPixels(pixels, 0, w, 0, 0, bmp.getWidth(), bmp.getHeight());
			// Reused if still present; clearMask drops it after each mask wipe, so the next one
			// allocates afresh.
			if (pixelsMask == null) pixelsMask = new byte[w * h];
			for (int y=0; y<h; y++) {
				int index = y * w;
				for (int x=0; x<w; x++) {
					// A blue value of 200 becomes a mask value of 100.
					pixelsMask[index + x] = (byte) ((pixels[index + x] & 0xff) >> 1);
				}
			}
		}

		private void clearMask() {
			pixelsMask = null;
		}

		/**
		 * Each mask cell covers a 2×2 block of the snapshot: i0 is the upper row and i1 the row
		 * below. A cell starts fading once count reaches its value, with alpha = 255 − (count −
		 * m)·16. With m = 40, count 48 gives 127, and count 56 gives a negative alpha, which
		 * clears the block and marks the cell -1.
		 */
		private void renderMask(int count) {
			int mi = 0;
			int i0 = 0;
			int i1 = tss.canvasWidth;
			int width  = tss.canvasWidth / 2;
			int height = tss.canvasHeight / 2;
			for (int y=0; y<height; y++) {
				for (int x=0; x<width; x++) {
					int m = pixelsMask[mi];
					if (m >= 0 && m <= count) {
						int a = 255 - ((count - m) * 16);
						if (a <= 0) {
							pixelsMask[mi] = -1;
							pixelsImage[i0] = 0;
							pixelsImage[i0 + 1] = 0;
							pixelsImage[i1] = 0;
							pixelsImage[i1 + 1] = 0;
						} else {
							pixelsImage[i0] = (pixelsImage[i0] & 0x00ffffff) | (a << 24);
							pixelsImage[i0 + 1] = (pixelsImage[i0 + 1] & 0x00ffffff) | (a << 24);
							pixelsImage[i1] = (pixelsImage[i1] & 0x00ffffff) | (a << 24);
							pixelsImage[i1 + 1] = (pixelsImage[i1 + 1] & 0x00ffffff) | (a << 24);
						}
					}
					mi++;
					i0 += 2;
					i1 += 2;
				}
				// Each mask row uses two image rows, so both indexes skip one more full row.
				i0 += tss.canvasWidth;
				i1 += tss.canvasWidth;
			}
			image.setPixels(pixelsImage, 0, tss.canvasWidth, 0, 0, tss.canvasWidth, tss.canvasHeight);
			canvas.drawPoint(0.0f, 0.0f, paint);
		}

		/**
		 * Draws the snapshot scaled into the same surface rectangle as the main view, at the
		 * stored alpha.
		 */
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			BitmapDrawable b = new BitmapDrawable(image);
			b.setAntiAlias(true);
			b.setAlpha(alpha);
			b.setBounds(tss.left, tss.top, tss.left + tss.surfaceWidth, tss.top + tss.surfaceHeight);
			b.draw(canvas);
		}
	}

	/**
	 * Starts the given animation set on every layer and lets animations trigger redraws again.
	 */
	public void animationstart(long animationSet) {
		for (int i=0; i<7; i++) {
			layer[i].animeStart(animationSet);
		}
		animeWaitFlag = false;
	}

	public void animationstop() {
		for (int i=0; i<7; i++) {
			layer[i].stopAnime();
		}
	}

	/**
	 * tick stops treating running animations as a reason to redraw until animationstart clears
	 * this flag.
	 */
	public void animationWait() {
		animeWaitFlag = true;
	}

	/**
	 * mode 0 means no transition; counter counts ticks since the start, time is in milliseconds,
	 * and timerStart is the uptime when mode 28 began.
	 */
	private class WipeStatus {
		int mode;
		int counter;
		long time;
		long timerStart;
		int[] backpixels;
		int[] oldpixels;
	}

	/**
	 * One text line drawn at baseline (x, y) with text size `size` and colour c.
	 */
	private class StringArray {
		String string;
		int size, x, y, c;

		StringArray(String string, int size, int x, int y, int c) {
			this.string = string;
			this.size   = size;
			this.x      = x;
			this.y      = y;
			this.c      = c;
		}
	}

	/**
	 * For tags 0–3 it loads a parts layout per tag. An info file maps dress and difference keys,
	 * and face keys, to part names. getList turns a chosen combination into image paths with
	 * rectangles.
	 */
	public class ChrInfo {
		private int id;
		public int width = 640;
		public int height = 480;
		public List<Face> face;
		public Map<String, Dress> dress;
		public Map<String, List<ChrStatus>> status;

		public ChrInfo(int id) {
			this.id = id;

			status = new HashMap<String, List<ChrStatus>>();
			dress = new HashMap<String, Dress>();
			face = new ArrayList<Face>();

			List<String> text;
			// A tag whose layout file is missing gets no map entry, so getStatus returns null for
			// it. Only lines starting with '0' are kept, and an empty line would throw at charAt.
			for (int i=0; i<4; i++) {
				text = avg.tstorage.loadText(String.format("chr%02d_%d.txt", id, i));
				if (text != null) {
					List<ChrStatus> list = new ArrayList<ChrStatus>();
					for (int j=0; j<text.size(); j++) {
						String str = text.get(j);
						if (str.charAt(0) == '0') list.add(new ChrStatus(str));
					}
					status.put(i+"", list);
				}
			}

			// Tab-separated lines. For "dress" lines, field 1 is the dress name and field 2 is
			// either "base" or a difference entry. Paths are cut at slashes and the second segment
			// is kept when present: "a/b" gives "b", and "a/b/c" also gives "b".
			text = avg.tstorage.loadText(String.format("chr%02d_info.txt", id));
			for (int i=0; i<text.size(); i++) {
				String param[] = text.get(i).split("\t");
				if ("dress".equals(param[0])) {
					if (!dress.containsKey(param[1])) dress.put(param[1], new Dress());
					Dress d = dress.get(param[1]);
					if (param[2].equals("base")) {
						String[] p = param[3].split("/");
						d.addBase((p.length == 1) ? p[0] : p[1]);
					} else {
						// Difference lines take their key from field 3 and their path from field
						// 4; a field 4 equal to this literal adds nothing.
						if (!"ダミー".equals(param[4])) {
							String[] p = param[4].split("/");
							d.addDiff(param[3], (p.length == 1) ? p[0] : p[1]);
						}
					}
				} else if ("face".equals(param[0])) {
					// Face lines take their key from field 1 and their path from field 3.
					String[]p = param[3].split("/");
					face.add(new Face(param[1], (p.length == 1) ? p[0] : p[1]));
				}
			}
		}

		/**
		 * Collects the dress's base part and matching difference parts, then the parts for the
		 * matching face key. The list is sorted by descending layout index, so [2, 7, 5] becomes
		 * [7, 5, 2].
		 */
		public List<Status> getList(String tag, String dress, String diff, String face) {
			List<Status> list = new ArrayList<Status>();

			// An unknown dress ends up in this catch, so the list then holds only face entries. A
			// tag with no layout file, or a name that the layout lacks, adds no entry.
			try {
				List<String> temp = this.dress.get(dress).get(diff);
				for (int i=0; i<temp.size(); i++) {
					Status s = getStatus(tag, temp.get(i));
					if (s != null) list.add(s);
				}
			} catch (NullPointerException e) {}

			for (int i=0; i<this.face.size(); i++) {
				Face f = this.face.get(i);
				if (f.key.equals(face)) {
					Status s = getStatus(tag, f.file);
					if (s != null) list.add(s);
				}
			}

			for (int i=0; i<list.size()-1; i++) {
				for (int j=i+1; j<list.size(); j++) {
					// list.set returns the element it replaced, so this one line swaps entries i
					// and j.
					if (list.get(i).index < list.get(j).index)
						list.set(i, list.set(j, list.get(i)));
				}
			}

			return list;
		}

		/**
		 * Linear search by name in the tag's parts, where the first match wins. Character 3, tag
		 * "1" and layerId 12 give "chr/chr03_1_12.img". The index is the part's position among the
		 * kept lines.
		 */
		private Status getStatus(String tag, String name) {
			if (!status.containsKey(tag)) return null;
			int size = status.get(tag).size();

			for (int i=0; i<size; i++) {
				ChrStatus s = status.get(tag).get(i);
				if (s.name.equals(name))
					return new Status(
							String.format("chr/chr%02d_%d_%d.img", id,
							Integer.parseInt(tag), s.layerId), s.left, s.top,
							s.width, s.height, i);
			}
			return null;
		}

		/**
		 * A later base line replaces the earlier one, while difference entries accumulate and may
		 * share a key.
		 */
		public class Dress {
			String base = null;
			List<param> diff = new ArrayList<param>();

			public void addBase(String b) {
				base = b;
			}

			public void addDiff(String k, String f) {
				diff.add(new param(k, f));
			}

			/**
			 * Returns the base first, if any, then every difference whose key matches, in file
			 * order; an unmatched key still returns the base.
			 */
			public List<String> get(String d) {
				List<String> list = new ArrayList<String>();
				if (base != null) list.add(base);

				for (int i=0; i<diff.size(); i++) {
					if (diff.get(i).key.equals(d)) list.add(diff.get(i).file);
				}

				return list;
			}

			private class param {
				String key, file;

				public param(String k, String f) {
					key = k;
					file = f;
				}
			}
		}

		public class Face {
			String key, file;

			public Face(String k, String f) {
				key = k;
				file = f;
			}
		}

		public class ChrStatus {
			int layerType;
			String name;
			int left, top, width, height;
			int layerId;
			int groupLayerId = -1;

			/**
			 * Fields 2–5 are scaled by 0.8 and truncated: 100 becomes 80 and 123 becomes 98.
			 * Fields 6–8 are not read, field 9 is required, and field 10 is optional.
			 */
			public ChrStatus(String str) {
				String param[] = str.split("\t");
				layerType = Integer.parseInt(param[0]);
				name      = param[1];
				left      = (int)(Integer.parseInt(param[2]) * 0.8f);
				top       = (int)(Integer.parseInt(param[3]) * 0.8f);
				width     = (int)(Integer.parseInt(param[4]) * 0.8f);
				height    = (int)(Integer.parseInt(param[5]) * 0.8f);
				layerId   = Integer.parseInt(param[9]);
				if (param.length > 10) groupLayerId = Integer.parseInt(param[10]);
			}
		}

		/**
		 * name holds the built image path, and index is the layout position that getList sorts by.
		 */
		public class Status {
			String name;
			int x, y, w, h;
			int index;

			public Status(String name, int x, int y, int w, int h, int index) {
				this.name  = name;
				this.x     = x;
				this.y     = y;
				this.w     = w;
				this.h     = h;
				this.index = index;
			}
		}
	}
}
