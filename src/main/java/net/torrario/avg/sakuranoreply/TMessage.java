/*
 * Drives a text window for scripted messages and draws it into an offscreen bitmap shown by an
 * ImageView laid over the activity. TMessage moves the activity between phase 58, where
 * tickMessage reveals text one character at a time, and phase 59, where tickMessageWait waits for
 * the confirm key, skip, auto-advance or the end of a voice before advancing the script. The inner
 * Message class reads layout numbers from an XML resource, loads frame, name-plate and face
 * bitmaps for the current mode, and draws characters into a text bitmap. Its render method layers
 * frame, face, text, name plate and an animated key-wait mark into imageBase, and
 * renderMessageView copies the view's drawing cache onto a target canvas. Reveal and auto-advance
 * timings come from the speed settings in globaldata, while mode, font size and face state are
 * mirrored into the script object in activity.localdata.
 */
package net.torrario.avg.sakuranoreply;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds the reveal counter and timers between ticks; all calls reach the single Message built in
 * the constructor.
 */
public class TMessage {
	
	private Context context;
	/**
	 * The same object as context, cast to Avg, so the constructor requires an Avg and throws
	 * ClassCastException for any other Context.
	 */
	private Avg activity;
	private GlobalData globaldata;
	private TScreenStatus tScreenStatus;
	
	
	public Message meswin;
	/**
	 * Time in milliseconds at which the text finished appearing; tickMessageWait measures the
	 * auto-advance delay from it.
	 */
	private long autoTimer;
	
	/**
	 * When false, tickMessageWait advances on its first call instead of waiting for input.
	 */
	private boolean messageWait;
	/**
	 * Ticks left before the next character is drawn; reaching zero or below triggers a draw.
	 */
	private int messageWaitCounter;
	
	TMessage(Context context, TScreenStatus tScreenStatus) {
		this.context = context;
		this.activity = (Avg)context;
		this.globaldata = activity.globaldata;
		// Must be assigned before the Message is built, because the Message constructor reads
		// tScreenStatus for the canvas size.
		this.tScreenStatus = tScreenStatus;
		meswin = new Message(context);
	}

	/**
	 * With skip on or message speed 2, the whole text is drawn at once and the wait phase starts
	 * right away; otherwise the gradual reveal phase starts.
	 */
	public void startMessage(boolean wait) {
		
		messageWait = wait;
		// Speed 0 gives 2 ticks per character, speed 1 gives 1, and speed 2 gives 0, which the
		// branch below handles by flashing everything.
		messageWaitCounter = 2 - globaldata.environment.getMessageSpeed();
		
		if(activity.isSkip() || globaldata.environment.getMessageSpeed() == 2) {
			meswin.setVisible(true);
			meswin.flashChar();
			autoTimer = System.currentTimeMillis();
			activity.setPhase(59);				
		} else {
			activity.setPhase(58);
		}
		
	}
	
	/**
	 * Resumes the gradual reveal with a fresh counter, keeping messageWait and window visibility
	 * as they are.
	 */
	public void restartMessage() {
		
		messageWaitCounter = 2 - globaldata.environment.getMessageSpeed();
		activity.setPhase(58);
		
	}
	
	
	/**
	 * Called once per frame during the reveal phase; the confirm key or skip finishes the text
	 * immediately, otherwise characters appear as the counter runs out.
	 */
	public void tickMessage(TKey tKey) {
				
		
		if(tKey.getKeyCode() == 23 || activity.isSkip()) {
			if(tKey.getKeyCode() == 23) {
				// Consumes the key press here so it is handled once, by the branch that completes
				// the text.
				tKey.clear();
				tKey.clearKeyCode();			
			}
			messageWaitCounter = 0;
			meswin.flashChar();
			autoTimer = System.currentTimeMillis();
			activity.setPhase(59);
		} else {
			// Message.tick returns the drawn character's wait, or -1 when no character is left,
			// which ends the reveal and starts the timer for auto mode.
			if(--messageWaitCounter <= 0) {
				int wait = meswin.tick();
				if(wait == -1) {
					autoTimer = System.currentTimeMillis();
					activity.setPhase(59);					
				}
				// The character's wait scales the delay: speed 0 with wait 3 gives 2 × 4 = 8
				// ticks, speed 1 with wait 0 gives 1 tick, and speed 2 gives 0, so the next tick
				// draws again.
				messageWaitCounter = (2 - globaldata.environment.getMessageSpeed()) * (wait + 1);
			}
		}
		
		
	}
	
	/**
	 * Called once per frame while the finished text is shown; auto mode and the second check can
	 * each advance the script.
	 */
	public void tickMessageWait(TKey tKey) {

		if(activity.isAuto()) {
			// Auto speed 0 waits 2000 ms, speed 1 waits 1000 ms and speed 2 waits 0 ms after
			// autoTimer, and the advance is still held back while a voice plays.
			if(autoTimer + (2 - globaldata.environment.getAutoSpeed()) * 1000 < System.currentTimeMillis()) {
				if(!activity.tmediaplayer.isPlayingVoice()){				
					activity.localdata.script.setVoice(null);
					activity.setInitScriptTick();
				}
			}
		}
		
		// Advances on the confirm key, under skip, or at once when the message was started with
		// wait false.
		if(tKey.getKeyCode() == 23 || activity.isSkip() || !messageWait){
			
			if(tKey.getKeyCode() == 23){
				tKey.clear();
				tKey.clearKeyCode();
			}
			
			//音声カット
			if(activity.tmediaplayer.isPlayingVoice() && activity.globaldata.environment.getVoiceCut()) {
				// With the voice-cut setting on, a voice still playing is stopped when the player
				// moves on.
				activity.tmediaplayer.stopVoice(false);
			}

			
			// Hides the key-wait mark before the script continues.
			meswin.setKeyWait(false);
			activity.localdata.script.setVoice(null);
			activity.setInitScriptTick();
			
			// Under skip, sets the activity's nowait flag as well.
			if(activity.isSkip()) activity.nowait = true;
		}

	}
	
	/**
	 * Hides the window only when it is shown, so setVisible requests a canvas renew only on a real
	 * change.
	 */
	public void startMessageWindowOff() {
		if (meswin.getVisible()) {
			meswin.setVisible(false);
		}
	}
	
	/**
	 * Shows the window again.
	 */
	public void tickMessageWindowOff(int key) {
		meswin.setVisible(true);
	}
	
	/**
	 * Draws the window onto another canvas by scaling the surface area of the ImageView's drawing
	 * cache to the whole canvas.
	 */
	public void renderMessageView(Canvas canvas) {
		// MessageView
		if (meswin.getVisible()) {
			// Turning the cache off discards the old bitmap, so getDrawingCache after turning it
			// on builds one from the current imageBase contents.
			meswin.imageView.setDrawingCacheEnabled(false);
			meswin.imageView.setDrawingCacheEnabled(true);
			Bitmap bitmap = meswin.imageView.getDrawingCache();
			// getDrawingCache can return null, for example before the view has been laid out, and
			// then nothing is drawn.
			if (bitmap != null) {
				int left = activity.tScreenStatus.left;
				int top = activity.tScreenStatus.top;
				int right = activity.tScreenStatus.left + activity.tScreenStatus.surfaceWidth;
				int bottom = activity.tScreenStatus.top + activity.tScreenStatus.surfaceHeight;
				// The source rectangle is the surface region placed at tScreenStatus.left and top,
				// sized surfaceWidth by surfaceHeight.
				Rect messageFrom = new Rect(left, top, right, bottom);

				int canvasWidth = canvas.getWidth();
				int canvasHeight = canvas.getHeight();
				Rect messageTo = new Rect(0, 0, canvasWidth, canvasHeight);
				canvas.drawBitmap(bitmap, messageFrom, messageTo, null);
			}
		}
	}
	

	/**
	 * One message window: loads layout and images, keeps the pen position, draws characters into
	 * stringimage and composes everything into imageBase.
	 */
	class Message {
		/**
		 * Window modes place a frame at the bottom with a name plate; novel modes place a frame at
		 * the origin without one, and modes 2 and 3 use the alternate offsets.
		 */
		public static final int ModeWindow = 0;
		public static final int ModeNovel = 1;
		public static final int ModeWindow2 = 2;
		public static final int ModeNovel2 = 3;
		private Avg avg;
		/**
		 * Starts at -1 so the first setMode call always takes the mode-change path and loads
		 * bitmaps.
		 */
		private int mode;
		/**
		 * Animation counter for the key-wait mark; the frame shown is keywaitcount / 8.
		 */
		private int keywaitcount;
		private int frameType;
		private boolean visible;
		private TString string;
		private Bitmap frameimage;
		public Bitmap faceimage;
		private Bitmap keywaitimage;
		private Bitmap stringimage;
		private Canvas stringcanvas;
		private Bitmap nameimage;
		private Canvas namecanvas;
		private Bitmap nameimagel;
		private Bitmap nameimagec;
		private Bitmap nameimager;
		private Bitmap exstringimage;
		private ImageView imageView;
		private Bitmap imageBase;
		private Canvas canvasBase;
		/**
		 * Characters drawn since setString, which reputChar redraws; flashChar sets it to
		 * Integer.MAX_VALUE.
		 */
		private int fcnt;
		/**
		 * Pen position for the next character inside stringimage, reset to messagex and messagey
		 * on a new window-mode string.
		 */
		private int fx;
		private int fy;
		/**
		 * Pen position after the last drawn character; novel modes place the key-wait mark after
		 * it.
		 */
		private int lastfx;
		private int lastfy;
		/**
		 * Set once every character is drawn; together with keywait it shows the key-wait mark.
		 */
		private boolean messagefinish;
		private boolean keywait;
		/**
		 * Shows the key-wait mark whether or not the text is finished, and even when the window is
		 * hidden.
		 */
		private boolean keywaitEx;
		
		//フォント設定
		private int fontSize = 24;					//表示フォントサイズ
		private int fontSizeDefault = 24;			//デフォルトフォントサイズ
		private int nameFontSize = 24;

		private int fontPitchX = 24;				//表示する文字の幅
		private int fontPitchY = 26;				//表示する文字の高さ
		private int WinPitchX = 24;				//表示する文字の幅
		private int WinPitchY = 26;				//表示する文字の高さ
		private int NovelPitchX = 24;				//表示する文字の幅
		private int NovelPitchY = 26;				//表示する文字の高さ
		private int fontPitchXAd = 0; 			//表示する文字間のスペース
		private int fontPitchYAd = 2; 			//表示する文字間のスペース
		private int WinPitchXAd = 0; 				//WinMode文字間のスペース
		private int WinPitchYAd = 2; 				//WinMode文字間のスペース
		private int NovelPitchXAd = 0; 			//NovelMode文字間のスペース
		private int NovelPitchYAd = 2; 			//NovelMode文字間のスペース
		private int messagewidth;					//１行の幅
		private int messagex;						//窓の位置補正
		private int messagey;						//窓の位置補正
		private int messageLength;					// 行の文字数
		private int windowx;
		private int windowy;
		private int windowwidth;					//窓のサイズ
		private int windowheight;					//窓のサイズ
		/**
		 * Fields ending in 1 hold the first-variant XML values, those ending in 2 the alternates,
		 * and the unsuffixed copies are the active values setMode chooses.
		 */
		private int winMessagex1;
		private int winMessagey1;
		private int winMessagex;
		private int winMessagey;
		private int winMessagex2;
		private int winMessagey2;
		private int novelMessagex1;
		private int novelMessagey1;
		private int novelMessagex;
		private int novelMessagey;
		private int novelMessagex2;
		private int novelMessagey2;
		private int winMessageLength;				// 行の文字数
		private int winLineCount;					//行数
		private int novelMessageLength;			// 行の文字数
		private int nameOffsetX1;					//名前窓の位置補正
		private int nameOffsetY1;					//名前窓の位置補正
		private int nameOffsetX;					//名前窓の位置補正
		private int nameOffsetY;					//名前窓の位置補正
		private int nameOffsetX2;					//名前窓の位置補正
		private int nameOffsetY2;					//名前窓の位置補正
		private int nameStringOffsetX1;					//名前窓の位置補正
		private int nameStringOffsetY1;					//名前窓の位置補正
		private int nameStringOffsetX;					//名前窓の位置補正
		private int nameStringOffsetY;					//名前窓の位置補正
		private int nameStringOffsetX2;					//名前窓の位置補正
		private int nameStringOffsetY2;					//名前窓の位置補正
		private int waitx1;						//ウェイトの位置補正
		private int waity1;						//ウェイトの位置補正
		private int waitx;						//ウェイトの位置補正
		private int waity;						//ウェイトの位置補正
		private int waitx2;						//ウェイトの位置補正
		private int waity2;						//ウェイトの位置補正
		private int waitWidth;					//ウェイトの幅
		private int waitHeight;					//ウェイトの高さ
		private int namewidth;
		private int exOffsetY;
		public int faceDefaultX;
		public int faceDefaultY;
		private Paint textPaint;
		private Paint textPaint2;
		private Paint.FontMetrics fontMetrics;
			
				
				/**
				 * Reads the layout resource, derives pitch adjustments, sets window mode, then
				 * creates the overlay view, the paints and the key-wait image.
				 */
				public Message(Context context) {
			avg = (Avg)context;
			
			//Message設定ファイル読込
			XmlResourceParser xpp = context.getResources().getXml(R.xml.xml_meswin);
			
			// Each start tag is matched by name and its text parsed as an int; unknown tags are
			// ignored and missing ones keep their defaults, which for most fields is 0.
			try {
				
				int eventType = xpp.getEventType();

				// An IOException or XmlPullParserException ends parsing with whatever values were
				// read so far, while a NumberFormatException from bad text is not caught here.
				while (eventType != XmlPullParser.END_DOCUMENT) {
					
					if (eventType == XmlPullParser.START_TAG) {
						if(xpp.getName().equals("FontSize")){
							fontSizeDefault = Integer.parseInt(xpp.nextText());
						}else if(xpp.getName().equals("WinOffsetX")){
							winMessagex1 = Integer.parseInt(xpp.nextText());
							winMessagex = winMessagex1;
				        }else if(xpp.getName().equals("WinOffsetY")){
				        	winMessagey1 = Integer.parseInt(xpp.nextText());
				        	winMessagey = winMessagey1;
				        }else if(xpp.getName().equals("WinOffsetX2")){
				        	winMessagex2 = Integer.parseInt(xpp.nextText());
				        }else if(xpp.getName().equals("WinOffsetY2")){
				        	winMessagey2 = Integer.parseInt(xpp.nextText());
				        }else if(xpp.getName().equals("NovelOffsetX")){
							novelMessagex1 = Integer.parseInt(xpp.nextText());
							novelMessagex = novelMessagex1;
				        }else if(xpp.getName().equals("NovelOffsetY")){
				        	novelMessagey1 = Integer.parseInt(xpp.nextText());
				        	novelMessagey = novelMessagey1;
				        }else if(xpp.getName().equals("NovelOffsetX2")){
				        	novelMessagex2 = Integer.parseInt(xpp.nextText());
				        }else if(xpp.getName().equals("NovelOffsetY2")){
				        	novelMessagey2 = Integer.parseInt(xpp.nextText());
				        }else if(xpp.getName().equals("WinPitchX")){
				        	WinPitchX = Integer.parseInt(xpp.nextText());
				        }else if(xpp.getName().equals("WinPitchY")){
				        	WinPitchY = Integer.parseInt(xpp.nextText());
				        }else if(xpp.getName().equals("NovelPitchX")){
				        	NovelPitchX = Integer.parseInt(xpp.nextText());
				        }else if(xpp.getName().equals("NovelPitchY")){
				        	NovelPitchY = Integer.parseInt(xpp.nextText());
				        }else if(xpp.getName().equals("WinLength")){
				        	winMessageLength = Integer.parseInt(xpp.nextText());
				        }else if(xpp.getName().equals("WinLineCount")){
				        	winLineCount = Integer.parseInt(xpp.nextText());
				        }
				        else if(xpp.getName().equals("NovelLength")){
				        	novelMessageLength = Integer.parseInt(xpp.nextText());
				        }else  if(xpp.getName().equals("NameFontSize")){
					        nameFontSize = Integer.parseInt(xpp.nextText());
					    }else if(xpp.getName().equals("NameOffsetX")){
					    	nameOffsetX1 = Integer.parseInt(xpp.nextText());
					    	nameOffsetX = nameOffsetX1;
					    }else if(xpp.getName().equals("NameOffsetY")){
							nameOffsetY1 = Integer.parseInt(xpp.nextText());
							nameOffsetY = nameOffsetY1;
						}else if(xpp.getName().equals("NameOffsetX2")){
							nameOffsetX2 = Integer.parseInt(xpp.nextText());
						}else if(xpp.getName().equals("NameOffsetY2")){
							nameOffsetY2 = Integer.parseInt(xpp.nextText());
						}else if(xpp.getName().equals("NameStringOffsetX")){
							nameStringOffsetX1 = Integer.parseInt(xpp.nextText());
							nameStringOffsetX = nameStringOffsetX1;
						}else if(xpp.getName().equals("NameStringOffsetY")){
							nameStringOffsetY1 = Integer.parseInt(xpp.nextText());
							nameStringOffsetY = nameStringOffsetY1;
						}else if(xpp.getName().equals("NameStringOffsetX2")){
							nameStringOffsetX2 = Integer.parseInt(xpp.nextText());
						}else if(xpp.getName().equals("NameStringOffsetY2")){
							nameStringOffsetY2 = Integer.parseInt(xpp.nextText());
					    }else if(xpp.getName().equals("WaitX")){
							waitx1 = Integer.parseInt(xpp.nextText());
							waitx = waitx1;
						}else if(xpp.getName().equals("WaitY")){
							waity1 = Integer.parseInt(xpp.nextText());
							waity = waity1;
						}else if(xpp.getName().equals("WaitX2")){
							waitx2 = Integer.parseInt(xpp.nextText());
						}else if(xpp.getName().equals("WaitY2")){
							waity2 = Integer.parseInt(xpp.nextText());
						}else if(xpp.getName().equals("WaitWidth")){
							waitWidth = Integer.parseInt(xpp.nextText());
					    }else if(xpp.getName().equals("WaitHeight")){
							waitHeight = Integer.parseInt(xpp.nextText());
					    }else if(xpp.getName().equals("ExWinOffsety")){
							exOffsetY = Integer.parseInt(xpp.nextText());
					    }
					    else if(xpp.getName().equals("FaceX")){
					    	faceDefaultX = Integer.parseInt(xpp.nextText());
					    }else if(xpp.getName().equals("FaceY")){
					    	faceDefaultY = Integer.parseInt(xpp.nextText());
					    }
						
					}
					eventType = xpp.next();
				}
			} catch (IOException e1) {
			} catch (XmlPullParserException e) {
			} finally {
				xpp.close();
			}
			// The pitch adjustments depend on fontSizeDefault, so they can only be derived after
			// parsing; for example NovelPitchY 30 with FontSize 24 gives NovelPitchYAd 6.
			fontSize = fontSizeDefault;
			avg.localdata.script.setFontSizeDefault(fontSizeDefault);
			
			WinPitchXAd = WinPitchX - fontSizeDefault;
			WinPitchYAd = WinPitchY - fontSizeDefault;
			NovelPitchXAd = NovelPitchX - fontSizeDefault;
			NovelPitchYAd = NovelPitchY - fontSizeDefault;
			
			avg.localdata.script.setFontSize(fontSize);
			
			// imageView is still null when setMode runs here, which is why setMode checks it
			// before setting alpha.
			mode = -1;
			frameType = 0;
			
			setMode(ModeWindow);
			
			// The view fills its parent and shows imageBase, a canvas-sized ARGB_8888 bitmap that
			// render redraws.
			imageView = new ImageView(avg);
			avg.addContentView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
			
			imageBase = Bitmap.createBitmap(tScreenStatus.canvasWidth, tScreenStatus.canvasHeight,
					Bitmap.Config.ARGB_8888);
			canvasBase = new Canvas(imageBase);
			imageView.setImageBitmap(imageBase);
			
			//文字セットアップ
			textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// textPaint fills each glyph; textPaint2 below strokes it 5 pixels wide at alpha 160
			// in a fixed color, drawn first so it forms an outline.
			textPaint.setTextSize(fontSize);
			textPaint.setColor(0xFFFFFFFF);
			textPaint.setTypeface(Typeface.create(TCanvas.getFontFamily(), TCanvas.getFontStyle()));

			textPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint2.setTextSize(fontSize);
			textPaint2.setColor(0xFF6B59A0);
			textPaint2.setAntiAlias(true);
			textPaint2.setStrokeWidth(5);
			textPaint2.setAlpha(160);
			textPaint2.setTypeface(Typeface.create(TCanvas.getFontFamily(), TCanvas.getFontStyle()));
			textPaint2.setStyle(Paint.Style.STROKE);

			// drawChar uses these metrics to turn a top-left y into a baseline; they are refreshed
			// whenever the text size changes.
			fontMetrics = textPaint.getFontMetrics();
	
			
			BitmapFactory.Options bitmapoptions = new BitmapFactory.Options();
			// Decoded without density scaling so the sheet's pixel width divides into frames of
			// waitWidth.
			bitmapoptions.inScaled = false;
			bitmapoptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
			keywaitimage = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.keywait, bitmapoptions);
	
			// The window starts hidden until setString or setVisible(true).
			visible = false;
			imageView.setVisibility(View.INVISIBLE);
						
			namewidth = 0;
		}
		
				/**
				 * Asks the canvas to renew only on a change from shown to hidden; the view's
				 * visibility always follows the flag.
				 */
				public void setVisible(boolean visible) {
			if (this.visible != visible && visible == false) {
				avg.tcanvas.setRenewFlag();
			}
			this.visible = visible;
			imageView.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
		}
		
				/**
				 * On a change, renders the current content and makes the view visible so the wipe
				 * has something to show, then starts wipe 3 when showing or wipe 4 when hiding.
				 */
				public void fadeVisible(boolean visible) {
			if (this.visible != visible) {
				render();
				avg.tcanvas.setRenewFlag();
				
				this.visible = true;
				imageView.setVisibility(View.VISIBLE);
				// Last, so that a fade-out made instant (skip, effects off) hides the window.
				avg.tcanvas.setWipe((visible?3:4), null, 0L);
			}
		}
		
				public boolean getVisible() {
			return visible;
		}
		
				/**
				 * Reloads images only when the mode changes or, with the same mode, when the
				 * script's frame type differs; otherwise returns at once, though messagefinish is
				 * cleared either way.
				 */
				public void setMode(int mode) {
			messagefinish = false;
			if (this.mode != mode) {
				this.mode = mode;
				avg.localdata.script.setMessageMode(mode);
			} else if (frameType != avg.localdata.script.getFrameType()) {
				frameType = avg.localdata.script.getFrameType();
			} else {
				return;
			}
			if (imageView != null) {
				imageView.setAlpha(255);
			}
			// Window modes take the frame and the three name-plate pieces from the script's frame
			// image names, index 0 for the frame and 1 to 3 for left, center and right;
			// ModeWindow2 uses a fixed frame name.
			if(mode == ModeWindow || mode == ModeWindow2){
							
				if(mode == ModeWindow2){
					winMessagex = winMessagex2;
					winMessagey = winMessagey2;
					nameOffsetX = nameOffsetX2;
					nameOffsetY = nameOffsetY2;
					nameStringOffsetX = nameStringOffsetX2;
					nameStringOffsetY = nameStringOffsetY2;
					waitx = waitx2;
					waity = waity2;
				}else{
					winMessagex = winMessagex1;
					winMessagey = winMessagey1;
					nameOffsetX = nameOffsetX1;
					nameOffsetY = nameOffsetY1;
					nameStringOffsetX = nameStringOffsetX1;
					nameStringOffsetY = nameStringOffsetY1;
					waitx = waitx1;
					waity = waity1;
				}
				fx = messagex = winMessagex;
				fy = messagey = winMessagey;
				messageLength = winMessageLength;
			
				BitmapFactory.Options bitmapoptions = new BitmapFactory.Options();
				bitmapoptions.inScaled = false;
				bitmapoptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
				//フレーム画像読込
				String[] filenames = avg.localdata.script.getFrameImage();
				
				int id;
				if(mode == ModeWindow2){
					id = context.getResources().getIdentifier("meswin_center", "drawable", context.getPackageName());
				}else{
					id = context.getResources().getIdentifier(filenames[0], "drawable", context.getPackageName());
				}
					frameimage = BitmapFactory.decodeResource(context.getResources(),
						id, bitmapoptions);
					//名前ウインドウ画像読込
					id = context.getResources().getIdentifier(filenames[1], "drawable", context.getPackageName());
					nameimagel = BitmapFactory.decodeResource(context.getResources(),
							id, bitmapoptions);
					id = context.getResources().getIdentifier(filenames[2], "drawable", context.getPackageName());
					nameimagec = BitmapFactory.decodeResource(context.getResources(),
							id, bitmapoptions);
					id = context.getResources().getIdentifier(filenames[3], "drawable", context.getPackageName());
					nameimager = BitmapFactory.decodeResource(context.getResources(),
							id, bitmapoptions);
					windowwidth = frameimage.getWidth();
					windowheight = frameimage.getHeight();
					// Centers the frame horizontally and puts it at the bottom: an 800 by 480
					// canvas with a 760 by 160 frame gives windowx 20 and windowy 320.
					windowx = (tScreenStatus.canvasWidth - windowwidth) / 2;
					windowy = tScreenStatus.canvasHeight - windowheight;
				
					fontPitchX = WinPitchX;
					fontPitchY = WinPitchY;
					fontPitchXAd = WinPitchXAd;
					
					// For example a pitch of 24 with adjustment 0 and 30 characters per line gives
					// 720.
					messagewidth = (fontPitchX + fontPitchXAd) * messageLength;
				
				//文字画像格納ビットマップ生成
					try {
						// If the ARGB_8888 text bitmap cannot be allocated, an ARGB_4444 one is
						// tried, which uses half the memory.
						stringimage = Bitmap.createBitmap(windowwidth, windowheight,
								Bitmap.Config.ARGB_8888);
				} catch (OutOfMemoryError e) {
					stringimage = Bitmap.createBitmap(windowwidth, windowheight,
							Bitmap.Config.ARGB_4444);
				}
				stringimage.eraseColor(0);
				stringcanvas = new Canvas(stringimage);  
					//名前文字画像格納ビットマップ生成
					nameimage = Bitmap.createBitmap(windowwidth, nameFontSize * 3 / 2,
							Bitmap.Config.ARGB_8888);
					// The name bitmap is nameFontSize × 3 / 2 pixels tall, 36 for size 24.
					nameimage.eraseColor(0);
					namecanvas = new Canvas(nameimage);
			}else if (mode == ModeNovel || mode == ModeNovel2) {
				if(mode == ModeNovel2){
					novelMessagex = novelMessagex2;
					novelMessagey = novelMessagey2;
				}else{
					novelMessagex = novelMessagex1;
					novelMessagey = novelMessagey1;
				}
				fx = messagex = novelMessagex;
				fy = messagey = novelMessagey;
				messageLength = novelMessageLength;

				BitmapFactory.Options bitmapoptions = new BitmapFactory.Options();
				bitmapoptions.inScaled = false;
				bitmapoptions.inPurgeable = true;
				bitmapoptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
				//フレーム画像読込

				int id = context.getResources().getIdentifier((mode == ModeNovel2 ? "novel_right" : "novel_center"), "drawable", context.getPackageName());
				// On OutOfMemoryError, collects garbage and decodes again as ARGB_4444.
				try {
					frameimage = BitmapFactory.decodeResource(context.getResources(),
						id, bitmapoptions);
				} catch (OutOfMemoryError e) {
					System.gc();
					bitmapoptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
					frameimage = BitmapFactory.decodeResource(context.getResources(),
						id, bitmapoptions);
				}

				nameimagel = null;
				nameimager = null;
				nameimagec = null;
				
				windowwidth = frameimage.getWidth();
				windowheight = frameimage.getHeight();
				windowx = 0;
				windowy = 0;
			
				fontPitchX = NovelPitchX;
				fontPitchY = NovelPitchY;
				fontPitchXAd = NovelPitchXAd;
				
				messagewidth = (fontPitchX + fontPitchXAd) * messageLength;
				
				//文字画像格納ビットマップ生成
				try {
					stringimage = Bitmap.createBitmap(windowwidth, windowheight,
							Bitmap.Config.ARGB_8888);
				} catch (OutOfMemoryError e) {
					System.gc();
					stringimage = Bitmap.createBitmap(windowwidth, windowheight,
							Bitmap.Config.ARGB_4444);
				}
				stringimage.eraseColor(0);
				stringcanvas = new Canvas(stringimage);
				nameimage = null;
				namecanvas = null;
			}
		}
		
				public int getMode() {
			return mode;
		}
		
				public void render() {
			render(0, 0);
		}
		
				/**
				 * vx and vy shift every layer by the same amount; imageBase is cleared first, so
				 * each call redraws the whole window.
				 */
				public void render(int vx, int vy) {
			Canvas canvas = canvasBase;
			
			imageBase.eraseColor(0);
			if (visible) {
				// ウインドウ
				TF.DrawBitmap(canvas, frameimage, windowx + vx, windowy + vy);
				
				// A face dropped while hidden is rebuilt from the name and position kept in the
				// script, unless that name is "clear".
				if (faceimage == null && !"clear".equals(avg.localdata.script.getFaceFileName())) {
					setFaceWindow(avg.localdata.script.getFaceFileName(), avg.localdata.script.getFaceX() + vx, avg.localdata.script.getFaceY() + vy);
				}
				// 表情画像
				if (faceimage != null) {
					TF.DrawBitmap(canvas, faceimage, avg.localdata.script
						.getFaceX() + vx, avg.localdata.script.getFaceY() + vy);
				}

				// 文字列
				TF.DrawBitmap(canvas, stringimage, windowx + vx, windowy + vy);

				// The name plate is drawn only when the current string has a name width above 0.
				if (mode == ModeWindow || mode == ModeWindow2) {
					// 名前
					if(namewidth>0)
					{
						// The plate sits above the frame: its top is the frame top minus the left
						// piece's height, moved by the name offsets.
						int imgl = windowx + nameOffsetX + vx ;
						int imgt = windowy - nameimagel.getHeight() + nameOffsetY + vy ;
						// 名前-左
						TF.DrawBitmap(canvas, nameimagel, imgl, imgt);
						// The center piece is stretched to namewidth; with a left piece 20 wide
						// and namewidth 100, the center spans 20 to 120 from the plate's left edge
						// and the right piece starts at 120.
						imgl += nameimagel.getWidth();
						// 名前-中
						canvas.drawBitmap(nameimagec, new Rect(0, 0, nameimagec
							.getWidth(), nameimagec.getHeight()), new Rect(imgl,
							imgt, imgl + namewidth, imgt + nameimagec.getHeight()),
							null);
						// 名前-文字
						TF.DrawBitmap(canvas, nameimage, imgl + nameStringOffsetX, imgt + nameStringOffsetY);
						imgl += namewidth;
						// 名前-右
						TF.DrawBitmap(canvas, nameimager, imgl, imgt);
					}
				}
				// Key Waitマーク
				int imgl = 0;
				int imgt = 0;
				// Window modes pin the mark to the frame's bottom-right corner, inset by waitx and
				// waity; novel modes put it 8 pixels after the last character, bottom-aligned to
				// the font size.
				if ((messagefinish && keywait)|| keywaitEx){
					int rl = waitWidth;
					int rt = waitHeight;
					imgl = vx;
					imgt = vy;
					
					// The key-wait image is a horizontal strip of frames each waitWidth wide; a
					// 96-pixel strip with waitWidth 32 has 3 frames.
					int cwimgcnt = keywaitimage.getWidth() / waitWidth;
					// Each frame stays for 8 renders; with 3 frames the counter runs 0 to 23 and
					// then wraps to 0.
					int cwpos = keywaitcount / 8;
					
					if (mode == ModeWindow || mode == ModeWindow2) {
						imgl = windowx + windowwidth - rl - waitx + vx;
						imgt = windowy + windowheight - rt - waity + vy;
					} else if (mode == ModeNovel || mode == ModeNovel2) {
						imgl = lastfx + 8 + vx;
						imgt = lastfy + fontSize - keywaitimage.getHeight() + vy;
					}
					
					canvas.drawBitmap(keywaitimage, new Rect(rl * cwpos, 0, rl
							* cwpos + rl, rt), new Rect(imgl, imgt, imgl + rl,
							imgt + rt), null);
					
					if (keywaitcount >= ((cwimgcnt * 8) - 1)) {
						keywaitcount = 0;
					} else {
						keywaitcount++;
					}
					
					avg.tcanvas.invalidate();
					imageView.invalidate();
				}
			}else{
				// While hidden, keywaitEx still shows the mark at the window-mode position, making
				// the view visible just for it; otherwise the view is hidden and the face bitmap
				// is released.
				if(keywaitEx){
					
					if(imageView.getVisibility() == View.INVISIBLE) {
						imageView.setVisibility(View.VISIBLE);
					}
					
					int rl = waitWidth;
					int rt = waitHeight;
					
					int cwimgcnt = keywaitimage.getWidth() / waitWidth;
					int cwpos = keywaitcount / 8;
					
					int imgl = windowx + windowwidth - rl - waitx;
					int imgt = windowy + windowheight - rt - waity;
				
					canvas.drawBitmap(keywaitimage, new Rect(rl * cwpos, 0, rl
							* cwpos + rl, rt), new Rect(imgl, imgt, imgl + rl,
							imgt + rt), null);
					
					if (keywaitcount >= ((cwimgcnt * 8) - 1)) {
						keywaitcount = 0;
					} else {
						keywaitcount++;
					}				
					
					avg.tcanvas.invalidate();
					imageView.invalidate();
				}else {
					if (imageView.getVisibility() == View.VISIBLE){
						imageView.setVisibility(View.INVISIBLE);				
					}
				}
				
				//顔画像破棄
				faceimage = null;
			}
		}
		
				public void setAlpha(int alpha) {
			imageView.setAlpha(alpha);
		}
		
				/**
				 * Draws the next character, or a name run, and marks the text finished when
				 * putChar reports -1.
				 */
				public int tick() {
			int wait = putChar();
			if (wait == -1) {
				messagefinish = true;
			}
			return wait;
		}
		
				/**
				 * Lays out the name at the name font size, resets reveal state and shows the
				 * window, then rebuilds the string at the display font size for the body text.
				 */
				public void setString(String str) {
			setNameFontSize(nameFontSize);
			//名前文字配置
			string = new TString(str, nameFontSize, textPaint);
			
			//色々初期化
			fcnt = 0;
			messagefinish = false;
			keywaitcount = 0;
			setVisible(true);
			String nameStr;
			// Window modes start each string on a cleared text bitmap and redraw the name; novel
			// modes keep the earlier text and pen, so lines accumulate until clearString.
			if(mode == ModeWindow || mode == ModeWindow2){
				fx = messagex;
				fy = messagey;
				
				stringimage.eraseColor(0);
				// 名前処理
				
				namewidth = string.getNameWidth(true);
				nameimage.eraseColor(0);
				nameStr = string.getName();

				drawChars(namecanvas, nameStr, 0, 0, 0xFFFFFF80);
			}else if(mode == ModeNovel || mode == ModeNovel2){
				string.setDefaultStringIndex();
			}
			
			//フォント設定
			if(fontSize != avg.localdata.script.getFontSize()){
				setFontSize(avg.localdata.script.getFontSize());
			}else{
				setFontSize(fontSize);
			}
			string = new TString(str, fontSize, textPaint);	
		}
		
				/**
				 * Stores the size in the script and updates both paints and the metrics;
				 * messagewidth depends only on pitch and line length, not on the font size.
				 */
				public void setFontSize(int fontSize) {
			if (fontSize == 0) {
				this.fontSize = fontSizeDefault;
			} else{
				this.fontSize = fontSize;
			}
			avg.localdata.script.setFontSize(this.fontSize);

			textPaint.setTextSize(this.fontSize);
			textPaint2.setTextSize(this.fontSize);
			fontMetrics = textPaint.getFontMetrics();
			
			messagewidth = (fontPitchX + fontPitchXAd) * messageLength;
		}
		
		/**
		 * Changes only the paints and metrics, leaving the stored fontSize and the script value as
		 * they were.
		 */
		public void setNameFontSize(int fontSize) {
			textPaint.setTextSize(fontSize);
			textPaint2.setTextSize(fontSize);
			fontMetrics = textPaint.getFontMetrics();

			messagewidth = (fontPitchX + fontPitchXAd) * messageLength;
		}
		
				/**
				 * Any name other than "clear" is stored and built at the XML default position;
				 * "clear" stores that marker so render does not rebuild a face.
				 */
				public void setFaceWindow(String faceFileName) {
			if (!"clear".equals(faceFileName)) {
				avg.localdata.script.setFaceFileName(faceFileName);
				faceimage = makeFace(faceFileName);
				avg.localdata.script.setFaceX(faceDefaultX);
				avg.localdata.script.setFaceY(faceDefaultY);
			} else {
				avg.localdata.script.setFaceFileName("clear");
				faceimage = null;
			}
		}
		
				/**
				 * Unlike the one-argument form, keeps the given position and builds the face
				 * without checking for "clear".
				 */
				public void setFaceWindow(String faceFileName, int x, int y) {
			avg.localdata.script.setFaceFileName(faceFileName);
			avg.localdata.script.setFaceX(x);
			avg.localdata.script.setFaceY(y);
			faceimage = makeFace(faceFileName);
		}
		
				
		/**
		 * The name is comma-separated: the first field indexes chrInfo, and fields two to five
		 * select the parts, so at least five fields are needed.
		 */
		private Bitmap makeFace(String faceFileName) {
			String[] param = faceFileName.split(",");
			int chrid = Integer.parseInt(param[0]);
			
			int chrWidth = avg.tcanvas.chrInfo[chrid].width;
			int chrHeight = avg.tcanvas.chrInfo[chrid].height;
			// The bounds start at the character center, so the box always contains it before the
			// parts widen it.
			int mx1 = chrWidth / 2;
			int mx2 = chrWidth / 2;
			int my1 = chrHeight / 2;
			int my2 = chrHeight / 2;
			
			List<TCanvasGamma.ChrInfo.Status> list = avg.tcanvas.chrInfo[chrid].getList(param[1], param[2], param[3], param[4]);
			for (int i = 0; i < list.size(); i++) {
				TCanvasGamma.ChrInfo.Status status = list.get(i);
				if (status.x < mx1) mx1 = status.x;
				if (status.x + status.w > mx2) mx2 = status.x + status.w;
				if (status.y < my1) my1 = status.y;
				if (status.y + status.h > my2) my2 = status.y + status.h;
			}
			// The face box is made symmetric about the character center, using the larger distance
			// to either side. For example, width 400 with parts spanning 150..280 gives distances
			// 50 and 80, so faceWidth is 160, ox is 120, and a part at x 150 lands at 30.
			int mxl = chrWidth / 2 - mx1 > mx2 - chrWidth / 2 ? chrWidth / 2 - mx1 : mx2 - chrWidth / 2 ;
			int myl = chrHeight / 2 - my1 > my2 - chrHeight / 2 ? chrHeight / 2 - my1 : my2 - chrHeight / 2 ;

			int faceWidth = mxl * 2; 
			int faceHeight = myl * 2; 
			
			// ox and oy move part coordinates from the character's space into the smaller face
			// bitmap.
			int ox = (avg.tcanvas.chrInfo[chrid].width - faceWidth) / 2;
			int oy = (avg.tcanvas.chrInfo[chrid].height - faceHeight) / 2;
			Bitmap bitmap;
			try {
				bitmap = Bitmap.createBitmap(faceWidth, faceHeight, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				System.gc();
				bitmap = Bitmap.createBitmap(faceWidth, faceHeight, Bitmap.Config.ARGB_4444);
			}
			Canvas canvas = new Canvas(bitmap);
			for (int i = 0; i < list.size(); i++) {
				TCanvasGamma.ChrInfo.Status status = list.get(i);
				canvas.drawBitmap(avg.tstorage.loadImage(status.name), status.x - ox, status.y - oy, null);
			}
			return bitmap;
		}
		
		/**
		 * Moves the pen to the line start, one line pitch down: fontPitchY 26 plus fontPitchYAd 2
		 * moves it 28 pixels.
		 */
		public void setCR() {
			fx = messagex;
			fy = fy + (fontPitchY + fontPitchYAd);
		}
		
		public void setKeyWait(boolean keywait) {
			this.keywait = keywait;
		}
		
				public void setKeyWaitEx(boolean keywaitEx) {
			this.keywaitEx = keywaitEx;
		}
		
				/**
				 * Shows the key-wait mark on the next render without drawing any more characters.
				 */
				public void setKeyWait2() {
			messagefinish = true;
			keywait = true;
		}
		
				/**
				 * Empties the text area and name plate and returns the pen to the start, asking
				 * both views to redraw.
				 */
				public void clearString() {
			string = null;
			fx = messagex;
			fy = messagey;
			namewidth = 0;
			stringimage.eraseColor(0);
			avg.tcanvas.invalidate();
			imageView.invalidate();
		}
		
				/**
				 * A newline moves the pen and the loop continues; a '\0' or the end of the string
				 * stops and returns -1 unless a name character was drawn before it in this call.
				 */
				public int putChar() {
			int wtime = -1;
			if (string != null) {
				while (string != null) {
					TCharacter c = string.getCharacter(textPaint);
					if (c != null && c.character == '\n') {
						fx = messagex;
						fy = fy + (fontPitchY + fontPitchYAd);
						continue;
					}
					if (c != null && c.character != '\0') {
						//表示パート
						if(!"".equals(c.excharacter)){
							BitmapFactory.Options bitmapoptions = new BitmapFactory.Options();
							bitmapoptions.inScaled = false;
							bitmapoptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
							int id = 0;
							switch(c.character){
							case '―':
								id = context.getResources().getIdentifier(c.excharacter, "drawable", context.getPackageName());
								exstringimage = BitmapFactory.decodeResource(context.getResources(),
										id, bitmapoptions);
								break;
							case '…':
								id = context.getResources().getIdentifier(c.excharacter, "drawable", context.getPackageName());
								exstringimage = BitmapFactory.decodeResource(context.getResources(),
										id, bitmapoptions);
								break;
							case '～':
								id = context.getResources().getIdentifier(c.excharacter, "drawable", context.getPackageName());
								exstringimage = BitmapFactory.decodeResource(context.getResources(),
									id, bitmapoptions);
								break;
							case '▼':
								id = context.getResources().getIdentifier(c.excharacter, "drawable", context.getPackageName());
								exstringimage = BitmapFactory.decodeResource(context.getResources(),
									id, bitmapoptions);
								break;
							case '○':
								id = context.getResources().getIdentifier(c.excharacter, "drawable", context.getPackageName());
								exstringimage = BitmapFactory.decodeResource(context.getResources(),
									id, bitmapoptions);
								break;
							case '外':
								id = context.getResources().getIdentifier(c.excharacter, "drawable", context.getPackageName());
								exstringimage = BitmapFactory.decodeResource(context.getResources(),
									id, bitmapoptions);
								break;
							default:
								break;
							}
							stringcanvas.drawBitmap(exstringimage,
									fx - 1, fy - 1 + exOffsetY, null);
							c.excharacter = "";
						}else{
							drawChar(stringcanvas, c.character, fx, fy, c.color);
						}
						avg.tcanvas.invalidate();
						imageView.invalidate();

						// The wait of the last drawn character is returned, so tickMessage can
						// scale the delay.
						wtime = c.wait;
						fx = fx + c.pitch;
						lastfx = fx;
						lastfy = fy;
						fcnt++;
						// Name characters do not stop the loop, so a whole name run appears in one
						// tick; a body character stops after one.
						if (!c.isName) {
							break;
						}
					}else{
						break;
					}
				}
			}
			return wtime;
		}
		
				/**
				 * Draws up to count characters; newlines move the pen without counting, and the
				 * loop ends early when the string runs out.
				 */
				public void putChar(int count) {
			if (string != null && count > 0) {
				// Puts up to count characters.
				int cnt = 0;
				while (string != null) {
					TCharacter c = string.getCharacter(textPaint);
					if (c != null && c.character == '\n') {
						fx = messagex;
						fy = fy + (fontPitchY + fontPitchYAd);
						continue;
					}
					if (c != null) {
						//表示パート
						if(c.excharacter != ""){
							BitmapFactory.Options bitmapoptions = new BitmapFactory.Options();
							bitmapoptions.inScaled = false;
							bitmapoptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
							int id = 0;
							switch(c.character){
							case '―':
								id = context.getResources().getIdentifier(c.excharacter, "drawable", context.getPackageName());
								exstringimage = BitmapFactory.decodeResource(context.getResources(),
										id, bitmapoptions);
								break;
							case '…':
								id = context.getResources().getIdentifier(c.excharacter, "drawable", context.getPackageName());
								exstringimage = BitmapFactory.decodeResource(context.getResources(),
										id, bitmapoptions);
								break;
							case '～':
								id = context.getResources().getIdentifier(c.excharacter, "drawable", context.getPackageName());
								exstringimage = BitmapFactory.decodeResource(context.getResources(),
									id, bitmapoptions);
								break;
							case '▼':
								id = context.getResources().getIdentifier(c.excharacter, "drawable", context.getPackageName());
								exstringimage = BitmapFactory.decodeResource(context.getResources(),
									id, bitmapoptions);
								break;
							case '○':
								id = context.getResources().getIdentifier(c.excharacter, "drawable", context.getPackageName());
								exstringimage = BitmapFactory.decodeResource(context.getResources(),
									id, bitmapoptions);
								break;
							case '外':
								id = context.getResources().getIdentifier(c.excharacter, "drawable", context.getPackageName());
								exstringimage = BitmapFactory.decodeResource(context.getResources(),
									id, bitmapoptions);
								break;
							default:
								break;
							}
							stringcanvas.drawBitmap(exstringimage,
									fx - 1, fy - 1 + exOffsetY, null);
							c.excharacter = "";
						}else{
							drawChar(stringcanvas, c.character, fx, fy, c.color);
						}
						avg.tcanvas.invalidate();
						imageView.invalidate();
						
						fx = fx + c.pitch;
						lastfx = fx;
						lastfy = fy;
						cnt++;
						if (cnt >= count) {
							break;
						}
					}else{
						break;
					}
				}
			}
		}
		
				/**
				 * Draws as many characters as were put since setString, all of them after
				 * flashChar.
				 */
				public void reputChar() {
			putChar(fcnt);
		}
		
				public void flashChar() {
			// Keeps reputChar consistent with a fully shown string.
			fcnt = Integer.MAX_VALUE;
			// A count of Integer.MAX_VALUE is never reached, so the loop draws every remaining
			// character until the string returns null.
			putChar(Integer.MAX_VALUE);
			messagefinish = true;
		}
		
		public int drawChars(Canvas canvas, String str, int x, int y, int baseColor) {
			return drawChars(canvas, str, x, y, baseColor, 0);
		}
				/**
				 * Draws a string whose inline colors TString resolves, starting from baseColor,
				 * and returns the color of the last character, or baseColor for an empty string.
				 */
				public int drawChars(Canvas canvas,String str, int x, int y, int baseColor, int family) {
			TString tempstring = new TString(str, baseColor, fontSize, textPaint);
			int bx = x;
			int color = baseColor;
			while (true) {
				TCharacter c = tempstring.getCharacter(textPaint);
				if (c == null) {
					break;
				}
				// A newline returns to the starting x and moves down one line pitch.
				if (c.character == '\n') {
					x = bx;
					y += fontPitchY + fontPitchYAd;
					continue;
				}
				color = c.color;
				drawChar(canvas, c.character, x, y, color, family);
				x = x + c.pitch;
			}
			return color;
		}
		
				public int centeringChars(Canvas canvas, String str, int x, int y, int baseColor) {
			return centeringChars(canvas, str, x, y, baseColor, 0);
		}
		/**
		 * Measures the total pitch first with a separate TString, then draws starting half of it
		 * to the left: a total of 120 starts at x - 60.
		 */
		public int centeringChars(Canvas canvas, String str, int x, int y, int baseColor, int family) {
			int pitch = 0;
			TString tempstring = new TString(str, fontSize, textPaint);
			while (true) {
				TCharacter c = tempstring.getCharacter(textPaint);
				if (c == null) {
					break;
				}
				pitch += c.pitch;
			}
			return drawChars(canvas, str, x - pitch / 2, y, baseColor, family);
		}
				
		public void drawChar(Canvas canvas, char character, int x, int y, int color) {
			drawChar(canvas, character, x, y, color, 0);
		}
			
				/**
				 * Takes y as the top of the text line and draws the outline first, then the fill
				 * in the given color.
				 */
				public void drawChar(Canvas canvas, char character, int x, int y, int color, int family){
			// fontMetrics.top is negative, so a top of -22 puts the baseline 22 pixels below y.
			y = (int)(y - fontMetrics.top);
			// When TCanvas.kindle is set, the baseline moves down again by the font's bottom
			// metric plus 0.5, truncated to an int.
			if(TCanvas.kindle) y = (int)(y + (fontMetrics.bottom + 0.5F));
			char[] ch = {character};
			
			textPaint.setColor(color);
			canvas.drawText(ch, 0, 1, x, y, textPaint2);
			canvas.drawText(ch, 0, 1, x, y, textPaint);
		}
		
		/**
		 * The line count read from the XML WinLineCount tag, or 0 when that tag is absent.
		 */
		public int getWindowLineCount(){
			return this.winLineCount;
		}
	}
	
}
