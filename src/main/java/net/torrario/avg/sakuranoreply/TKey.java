/*
 * Turns touch input into one gesture status, canvas-space points and a key code, which other code
 * polls through the getters. The GestureDetector callbacks set the status as a gesture goes on.
 * onTouchEvent is fed each raw event after the detector, where it records the pointer count and
 * settles long presses and plain releases. clear resets all of this for the next gesture except
 * the key code, which only clearKeyCode resets.
 */
package net.torrario.avg.sakuranoreply;

import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class TKey extends GestureDetector.SimpleOnGestureListener{
	public final static int S_None         = 0;
	public final static int S_Down         = 1;
	public final static int S_ShowPress    = 2;
	public final static int S_LongPress    = 3;
	public final static int S_SingleTap    = 4;
	public final static int S_DoubleTap    = 5;
	public final static int S_LongTap      = 6;
	public final static int S_Fling        = 7;
	public final static int S_Move         = 8;
	public final static int S_LongMove     = 9;
	
	private int status,keycode;
	private boolean longPress;
	private TPoint downPoint,currentPoint,upPoint;
	private TScreenStatus tScreenStatus;
	private int maxcount;

	/**
	 * Subtracts the letterbox offset and divides by the magnification; the Kindle branch also
	 * subtracts barSize. Example: left=40 and magnification 2 map x=440 to 200.
	 */
	private TPoint screenToCanvasPoint(float x, float y) {
		return TCanvas.isKindle() ? new TPoint((int)((x-tScreenStatus.left)/tScreenStatus.magnification),
				(int)((y-tScreenStatus.top-tScreenStatus.barSize)/tScreenStatus.magnification))
				: new TPoint((int)((x-tScreenStatus.left)/tScreenStatus.magnification),
						(int)((y-tScreenStatus.top)/tScreenStatus.magnification));
	}
	
	public TKey(TScreenStatus tScreenStatus){
		this.tScreenStatus=tScreenStatus;
		maxcount=0;
	}
	
        /**
         * maxcount keeps the largest pointer count seen since clear. After a long press, a release
         * becomes a long tap with ENTER, and a move becomes LongMove, or Move when the status had
         * already changed.
         */
        public void onTouchEvent(MotionEvent event){
		int count;
		count=event.getPointerCount();
		if(maxcount<count){
			maxcount=count;
		}
		if(longPress){
			if(event.getAction()==MotionEvent.ACTION_UP){
				upPoint=screenToCanvasPoint(event.getX(),event.getY());
				status=S_LongTap;
				keycode=KeyEvent.KEYCODE_ENTER;
			}else if(event.getAction()==MotionEvent.ACTION_MOVE){
				currentPoint=screenToCanvasPoint(event.getX(),event.getY());
				if(status==S_LongPress || status==S_LongMove){
					status=S_LongMove;
				}else{
					status=S_Move;
				}
			}
		}else{
			if(event.getAction()==MotionEvent.ACTION_UP){
				// The detector handles this UP first. A release it already reported as a fling or
				// a double tap, or that ends a scroll, stays so; any other becomes a single tap.
				if(status!=S_Fling && status!=S_DoubleTap && status!=S_Move){
					upPoint=screenToCanvasPoint(event.getX(),event.getY());
					status=S_SingleTap;
					keycode=KeyEvent.KEYCODE_DPAD_CENTER;
				}
			}
		}
        }
        
        /**
         * Starts a new gesture. longPress and upPoint are reset so a previous long press does not
         * carry over.
         */
        @Override
        public boolean onDown(MotionEvent e) {
        	downPoint=screenToCanvasPoint(e.getX(),e.getY());
        	currentPoint=screenToCanvasPoint(e.getX(),e.getY());
        	upPoint=null;
        	longPress=false;
        	status=S_Down;
            return super.onDown(e);
        }
        
        @Override
        public void onShowPress(MotionEvent e) {
        	status=S_ShowPress;
            super.onShowPress(e);
        }
        
        /**
         * Upgrades the status only from ShowPress. A tap released before show-press keeps Down
         * here and is turned into SingleTap by onTouchEvent.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
        		upPoint=screenToCanvasPoint(e.getX(),e.getY());
        	if(status==S_ShowPress){
        		status=S_SingleTap;
        	}
        	keycode=KeyEvent.KEYCODE_DPAD_CENTER;
            return super.onSingleTapUp(e);
        }
        
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e){
        	return super.onSingleTapConfirmed(e);
        }
        
        @Override
        public void onLongPress(MotionEvent e) {
        	upPoint=screenToCanvasPoint(e.getX(),e.getY());
            longPress=true;
            status=S_LongPress;
            super.onLongPress(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }

        /**
         * Only the second tap's release records the double tap.
         */
        @Override
        public boolean onDoubleTapEvent(MotionEvent e){
        	if(e.getAction()==MotionEvent.ACTION_UP){
                upPoint=screenToCanvasPoint(e.getX(),e.getY());
                status=S_DoubleTap;
                keycode=KeyEvent.KEYCODE_DPAD_CENTER;
        	}
        	return super.onDoubleTapEvent(e);
        }
        
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        	currentPoint=screenToCanvasPoint(e2.getX(),e2.getY());
            status=S_Move;
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
         
        /**
         * Uses the dominant axis. The threshold is 32 canvas pixels, scaled to screen pixels, so
         * magnification 1.5 gives 48. The sign of the velocity picks the direction. A shorter
         * fling falls back to Down, so onTouchEvent turns the release into a single tap.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        	status=S_Fling;
        	float e1x=e1.getX();
        	float e1y=e1.getY();
        	float e2x=e2.getX();
        	float e2y=e2.getY();
        	float abs=e2x>=e1x ? e2x-e1x : e1x-e2x;
        	float ord=e2y>=e1y ? e2y-e1y : e1y-e2y;
        	if(abs>ord){
        		if(abs>32.0f*tScreenStatus.magnification){
        			if(velocityX<0){
        				keycode=KeyEvent.KEYCODE_DPAD_LEFT;
        			}else{
        				keycode=KeyEvent.KEYCODE_DPAD_RIGHT;
        			}
        		}else{
        			// too short to count as a fling: treat as a tap
        			status=S_Down;
        			keycode=KeyEvent.KEYCODE_DPAD_CENTER;
        			upPoint=screenToCanvasPoint(e2.getX(),e2.getY());
        		}
        	}else{
        		if(ord>32.0f*tScreenStatus.magnification){
        			if(velocityY<0){
        				keycode=KeyEvent.KEYCODE_DPAD_UP;
        			}else{
        				keycode=KeyEvent.KEYCODE_DPAD_DOWN;
        			}
        		}else{
        			status=S_Down;
        			keycode=KeyEvent.KEYCODE_DPAD_CENTER;
        			upPoint=screenToCanvasPoint(e2.getX(),e2.getY());
        		}
        	}
			return super.onFling(e1, e2, velocityX, velocityY);
        }
        
        /**
         * keycode is not reset here; use clearKeyCode.
         */
        public void clear(){
            status=S_None;
            downPoint=null;
            currentPoint=null;
            upPoint=null;
            maxcount=0;
        }
        
        public int getStatus(){
            return status;
        }
        
        public TPoint getDownPoint(){
            return downPoint;
        }
        
        public TPoint getCurrentPoint(){
            return currentPoint;
        }
        
        public TPoint getUpPoint(){
            return upPoint;
        }
        
        public int getMaxCount(){
        	return maxcount;
        }
        
        public void setKeyCode(int c){
        	keycode=c;
        }
        
        /**
         * -1 means no key is pending.
         */
        public void clearKeyCode(){
        	keycode=-1;
        }
        
        public int getKeyCode(){
        	return keycode;
        }
}
