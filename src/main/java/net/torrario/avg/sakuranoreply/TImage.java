/*
 * Holds one layer's bitmap and draws it with timed move, fade and zoom. The load methods build the
 * Bitmap and its BitmapDrawable together and record file name, fill color, alpha, scale and center
 * in the stored slot. Setters write that slot, and some raise setm, seta or setz. setImageData
 * copies the slot into the render fields, and render interpolates and draws them. Each animation
 * kind has a state byte: 0 idle, 1 running between absolute uptimes, and 2 reserved, where the end
 * time holds only a duration until animeStart adds a start time.
 */
package net.torrario.avg.sakuranoreply;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;

import java.util.List;

/**
 * One drawable layer. Position, alpha, scale, center, file name and visibility are kept in
 * avg.localdata.image[index]; the fields here are render-time copies refreshed by setImageData and
 * animeStart. setX/setY/addX/addY move the copy too, so a scroll shows while it runs.
 */
public class TImage {
    /**
     * In render, slot 0 is placed by its top-left corner relative to the canvas. Every other index
     * is placed by its center relative to the canvas center.
     */
    public final static int BGIndex=0;
    public final static int CGIndex=1;
	
    /**
     * x, y are the offset of the image center from the canvas center (the background's: of its
     * top-left corner from the canvas's). scale is a percentage (100 = unscaled). opacity is 0..255.
     */
    private int x,y,opacity,xcenter,ycenter;
    private float scale;
    private boolean visible;
    /**
     * setXY, setAlpha(int) and setScale raise these. The next setImageData then ends a running
     * move, fade or zoom of that kind, so an instant value overrides an animation in flight.
     */
    private boolean setm,seta,setz;
    /**
     * Fade: start and target opacity, start and end uptime in ms, and the state byte alpha. While
     * reserved (state 2), ttime_a holds only the duration.
     */
    private int talpha,salpha;
    private long ttime_a,stime_a;
    private byte alpha;
    /**
     * Zoom uses the same layout as the fade, with percentages; 150 means one and a half times the
     * size.
     */
    private float tzoom,szoom;
    private long ttime_z,stime_z;
    private byte zoom;
    /**
     * Move: target and start offsets, end and start times, and the state byte.
     */
    private int tx,ty,sx,sy;
    private long ttime,stime;
    private byte move;
    private int index;
	
    private Avg avg;
    private Bitmap image;
    private BitmapDrawable drawable;
    private int[] yoffset={
        600,510,510,290,400,500,500,500,550,320,450,480,450,400,410,375,360,410,320,320,350,300,480,500};
	
    /**
     * The context is cast to Avg, so it must be that activity. initialize overwrites the slot at
     * this index with defaults.
     */
    public TImage(Context context,int index){
        avg=(Avg)context;
        this.index=index;
        initialize(this.index);
    }
	
    /**
     * index must be a valid index into avg.localdata.image. The stored slot is reset along with
     * the fields.
     */
    private void initialize(int index){
        image=null;
        drawable=null;
        x=y=0;
        scale=100;
        opacity=255;
        avg.localdata.image[index].setFileName(null);
        avg.localdata.image[index].setVisible(false);
        avg.localdata.image[index].setXY(x,y);
        avg.localdata.image[index].setAlpha(opacity);
        avg.localdata.image[index].setScale(scale);
		
        // All three animation states go back to idle, so no old timeline survives a destroyImage.
        alpha=0;
        zoom=0;
        move=0;
		
        seta=setz=setm=false;
        visible=false;
    }
	
    public void setVisible(boolean flag){
        avg.localdata.image[index].setVisible(flag);
    }
	
    public boolean getVisible(){
        return avg.localdata.image[index].getVisible();
    }
	
    public void reloadImage(){
        // The slot values are read before loadImage because loadImage resets alpha to 255, scale
        // to 100 and center to the bitmap middle. The saved values are written back afterwards.
        String filename=avg.localdata.image[index].getFileName();
        scale=avg.localdata.image[index].getScale();
        opacity=avg.localdata.image[index].getAlpha();
        xcenter=avg.localdata.image[index].getXcenter();
        ycenter=avg.localdata.image[index].getYcenter();
        if (filename!=null){
            loadImage(filename);
            avg.localdata.image[index].setAlpha(opacity);
            avg.localdata.image[index].setScale(scale);
            avg.localdata.image[index].setXcenter(xcenter);
            avg.localdata.image[index].setYcenter(ycenter);
        }else{
            int color=avg.localdata.image[index].getColor();
            // Color 0 marks a slot with neither a file nor a fill, so nothing is loaded and the
            // current bitmap stays.
            if (color!=0){
                loadImageColor(color);
            }
        }
    }
	
    /**
     * On success, the slot's alpha is reset to 255, scale to 100 and center to the bitmap middle;
     * for example, a 400x600 bitmap gives center 200,300. On failure, loadImageSub leaves a white
     * placeholder, but the slot records no file and the color black, so a later reloadImage
     * rebuilds it as a black fill. The layer is marked visible and true is returned in both cases.
     */
    public boolean loadImage(String filename){
        if(loadImageSub(filename)){
            avg.localdata.image[index].setFileName(filename);
            avg.localdata.image[index].setColor(0);
            avg.localdata.image[index].setAlpha(255);
            avg.localdata.image[index].setScale(100.0f);
            avg.localdata.image[index].setXcenter(image.getWidth()/2);
            avg.localdata.image[index].setYcenter(image.getHeight()/2);
        }else{
            avg.localdata.image[index].setFileName(null);
            avg.localdata.image[index].setColor(Color.BLACK);
        }
        setVisible(true);
        return true;
    }
	
    /**
     * Same as loadImage, but alpha na and scale nz (a percentage) come from the caller. The
     * position is set only on success, through setXY, which raises setm, so the next setImageData
     * stops a running move.
     */
    public boolean loadImageEx(String filename,int nx,int ny,int nz,int na){
        if(loadImageSub(filename)){
            avg.localdata.image[index].setFileName(filename);
            avg.localdata.image[index].setColor(0);
            avg.localdata.image[index].setAlpha(na);
            avg.localdata.image[index].setScale(nz);
            avg.localdata.image[index].setXcenter(image.getWidth()/2);
            avg.localdata.image[index].setYcenter(image.getHeight()/2);
            setXY(nx, ny);
        }else{
            avg.localdata.image[index].setFileName(null);
            avg.localdata.image[index].setColor(Color.BLACK);
        }
        setVisible(true);
        return true;
    }
	
    /**
     * A bitmap that is already canvas-sized ARGB_4444 is reused and repainted; the existing
     * drawable already wraps it, because image and drawable are always assigned together.
     * Otherwise a new bitmap is allocated, with one retry as RGB_565 after an OutOfMemoryError.
     * RGB_565 has no alpha channel, so a translucent color shows opaque there. A second
     * OutOfMemoryError is not caught.
     */
    public boolean loadImageColor(int color){
        avg.localdata.image[index].setFileName(null);
        avg.localdata.image[index].setColor(color);
        avg.localdata.image[index].setVisible(true);
        if (image != null && image.getWidth() == avg.tScreenStatus.canvasWidth
                && image.getHeight() == avg.tScreenStatus.canvasHeight
                && image.getConfig() == Bitmap.Config.ARGB_4444) {
            image.eraseColor(color);
        } else {
            imageRecycle();
            try {
                image=Bitmap.createBitmap(avg.tScreenStatus.canvasWidth, avg.tScreenStatus.canvasHeight, Bitmap.Config.ARGB_4444);
            } catch (OutOfMemoryError err) {
                System.gc();
                image=Bitmap.createBitmap(avg.tScreenStatus.canvasWidth, avg.tScreenStatus.canvasHeight, Bitmap.Config.RGB_565);
            }
            image.eraseColor(color);
            drawable=new BitmapDrawable(image);
        }
		
        return true;
    }
	
    /**
     * The old bitmap is recycled first, so image and drawable are null if loading throws. filename
     * must have at least three characters because charAt(2) is read. Returns false when the
     * plain-file load yields null.
     */
    public boolean loadImageSub(String filename){
        boolean ans=true;
        String data[];
        imageRecycle();
        if(filename.charAt(2)==','){
            // composite character image: "id,part1,part2,part3,part4"
            int x0,x1,y0,y1,width,height,ox,oy,id;
            data=filename.split(",");
            id=Integer.parseInt(data[0]);
            width=avg.tcanvas.chrInfo[id].width;
            height=avg.tcanvas.chrInfo[id].height;
            // The bounding box starts as a zero-size box at the character's center, so the result
            // always contains that center.
            x0=width/2;
            x1=width/2;
            y0=height/2;
            y1=height/2;
            List<TCanvasGamma.ChrInfo.Status> list = avg.tcanvas.chrInfo[id].getList(data[1], data[2], data[3], data[4]);
            // Grows the box to cover each part's rectangle.
            for (int i=0; i<list.size(); i++) {
                TCanvasGamma.ChrInfo.Status s = list.get(i);
                if (s.x < x0) {
                    x0 = s.x;
                }
                if (s.x + s.w > x1) {
                    x1 = s.x + s.w;
                }
                if (s.y < y0) {
                    y0 = s.y;
                }
                if (s.y + s.h > y1) {
                    y1 = s.y + s.h;
                }
            }
            // Doubles the larger extent on either side of the center, so the bitmap stays
            // symmetric about the character center. Example: width 400 (center 200) with parts
            // spanning x 50 to 300 gives extents 150 and 100, so width becomes 300. Then
            // ox=(400-300)/2=50, and a part at x=50 is drawn at 0.
            width=(width/2-x0 > x1-width/2 ? width/2-x0 : x1-width/2)*2;
            height=(height/2-y0 > y1-height/2 ? height/2-y0 : y1-height/2)*2;
            ox=(avg.tcanvas.chrInfo[id].width-width)/2;
            oy=(avg.tcanvas.chrInfo[id].height-height)/2;
            Canvas canvas;
            try {
                // Tries ARGB_8888 first; after an OutOfMemoryError and a gc, it retries as
                // ARGB_4444.
                image=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                canvas=new Canvas(image);
            } catch (OutOfMemoryError err) {
                System.gc();
                image=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                canvas=new Canvas(image);
            }
            for (int i=0; i<list.size(); i++) {
                TCanvasGamma.ChrInfo.Status s=list.get(i);
                // Parts are drawn in list order, so later parts cover earlier ones.
                canvas.drawBitmap(avg.tstorage.loadImage(s.name), s.x-ox, s.y-oy, null);
            }
        }else{
            image=avg.tstorage.loadImage(filename);
        }
        // Only the plain-file path can reach here with null, because createBitmap returns a bitmap
        // or throws. The white canvas-sized placeholder keeps render supplied with a bitmap.
        if(image==null){
            image=Bitmap.createBitmap(avg.tScreenStatus.canvasWidth, avg.tScreenStatus.canvasHeight, Bitmap.Config.ARGB_4444);
            image.eraseColor(Color.WHITE);
            ans=false;
        }
        drawable=new BitmapDrawable(image);
        return ans;
    }
	
    /**
     * Frees the bitmaps and resets both the render fields and the stored slot, which leaves it
     * hidden with no file.
     */
    public void destroyImage(){
        imageRecycle();
        initialize(index);
    }
	
    /**
     * Call this before render: the render fields are filled only here and in the setters that
     * update them directly. A hidden slot with a bitmap is destroyed first, so clearImage or
     * setVisible(false) take effect here. The visible field is set true only here and false only
     * in initialize.
     */
    public void setImageData(){
        if (!getVisible()) {
            if (image != null) {
                destroyImage();
            }
        }
        if (image != null) {
            x = getX();
            y = getY();
            scale = getScale();
            opacity = getAlpha();
            xcenter = getXcenter();
            ycenter = getYcenter();
            // A setter used since the last call cancels a running animation of that kind. Render
            // then shows the slot value just copied.
            if (move == 1 && setm) {
                move = 0;
            }
            if (zoom == 1 && setz) {
                zoom = 0;
            }
            if (alpha == 1 && seta) {
                alpha = 0;
            }
            seta = setz = setm = false;
            visible = true;
        }
    }
	
    /**
     * Works out position, opacity and scale from the animation states at the given time, grows the
     * bounds around the stored center, converts them to canvas coordinates and draws. time must be
     * on the SystemClock.uptimeMillis clock that setMove and the other animation setters use.
     */
    public void render(Canvas canvas,long time) {
        if (visible && image != null) {
            int w = image.getWidth();
            int h = image.getHeight();

            int x0 = 0, y0 = 0;
            int a_alpha = opacity;
            float a_scale = scale;

            // x0,y0,x1,y1を求める
            if (move == 1) {
                // Linear interpolation: for example, sx=0 and tx=100 over 1000 ms, 250 ms in,
                // gives x0=25. Once time reaches ttime, the state turns idle and the code below
                // uses x,y, which setMove has already set to the target.
                if (time < ttime) {
                    double total = ttime-stime;
                    double current = time-stime;
                    x0 = (int) Math.round(sx+(tx-sx)*current/total);
                    y0 = (int) Math.round(sy+(ty-sy)*current/total);
                } else {
                    move = 0;
                }
            }
            if (move == 0) {
                x0 = x;
                y0 = y;
            }
            // A reserved move is drawn at its start until animeStart.
            if (move == 2) {
                x0 = sx;
                y0 = sy;
            }
            int x1 = x0 + w;
            int y1 = y0 + h;

            // a_alphaを求める
            if (alpha == 1) {
                if (time < ttime_a) {
                    // The product and quotient are computed as long integers, so the step is
                    // truncated before 0.5 is added. For example, 0 to 255 over 1000 ms, 10 ms in,
                    // gives 2550/1000 = 2. A reserved fade keeps the old opacity, because the
                    // reserved branch of setAlpha does not change opacity.
                    a_alpha = (int)((salpha+(talpha-salpha)*(time-stime_a)/(ttime_a-stime_a))+0.5);
                } else {
                    alpha = 0;
                }
            }
            if (alpha == 0) {
                a_alpha = opacity;
            }

            // a_scaleを求める
            if (zoom == 1) {
                if (time < ttime_z) {
                    // Float arithmetic: for example, 100 to 200 over 500 ms, 250 ms in, gives 150.
                    float zoom1=(tzoom-szoom)*(float)(time-stime_z);
                    float zoom2=(float)(ttime_z-stime_z);
                    a_scale = szoom + zoom1/zoom2;
                } else {
                    zoom = 0;
                }
            }
            if (zoom == 0) {
                a_scale = scale;
            }
            // The growth is split by the center's position. Example: w=200 at scale 150 gives
            // zoomw=100; xcenter=100 puts 50 on each side, while xcenter=0 puts all of it on the
            // right, so the left edge stays put.
            if (a_scale != 100.0) {
                float zoomw = (int)(w*a_scale/100.0f - w);
                float zoomh = (int)(h*a_scale/100.0f - h);
                float left = xcenter / (float) w * zoomw;
                float right= (w-xcenter) / (float) w * zoomw;
                float top  = ycenter / (float) h * zoomh;
                float bottom=(h-ycenter) / (float) h * zoomh;
                x0 = (int)(x0 - left);
                x1 = (int)(x1 + right);
                y0 = (int)(y0 - top);
                y1 = (int)(y1 + bottom);
            }

            // Converts center-relative coords to canvas coords. Example: canvas 800 wide, w=200,
            // x=0 gives x0=300 and x1=500. The background's x, y is its top-left corner, as the
            // scroll wipes take it (0 down to canvas size minus image size).
            int cw = index == BGIndex ? w / 2 : avg.tScreenStatus.canvasWidth / 2;
            int ch = index == BGIndex ? h / 2 : avg.tScreenStatus.canvasHeight / 2;
            x0 = x0 - w / 2+ cw;
            x1 = x1 - w / 2+ cw;
            y0 = y0 - h / 2+ ch;
            y1 = y1 - h / 2+ ch;

            // A fully transparent layer is not drawn.
            if (a_alpha != 0) {
                drawable.setBounds(x0, y0, x1, y1);
                drawable.setAlpha(a_alpha);
                drawable.draw(canvas);
            }
        }
    }
	
    /**
     * Writes only the slot, so the change shows after the next setImageData, which also cancels a
     * running move because of setm.
     */
    public void setXY(int x,int y){
        avg.localdata.image[index].setXY(x, y);
        setm = true;
    }
	
    /**
     * Updates the render copy at once without raising setm, so a running move is not cancelled.
     * setMove relies on this to store its target.
     */
    public void setX(int x){
        avg.localdata.image[index].setX(x);
        this.x = x;
    }
	
    public void setY(int y){
        avg.localdata.image[index].setY(y);
        this.y = y;
    }
	
    /**
     * Slot only and no flag, so the change shows after the next setImageData.
     */
    public void addXY(int nx,int ny){
        avg.localdata.image[index].addXY(nx, ny);
    }
	
    /**
     * Copies the new slot total back into the render field, so a scroll moves on screen right
     * away.
     */
    public void addX(int x){
        avg.localdata.image[index].addX(x);
        this.x = getX();
    }
	
    public void addY(int y){
        avg.localdata.image[index].addY(y);
        this.y = getY();
    }
	
    public int getX(){
        return avg.localdata.image[index].getX();
    }
	
    public int getY(){
        return avg.localdata.image[index].getY();
    }
	
    public void setCenter(boolean flag){
        avg.localdata.image[index].setCenter(flag);
    }
	
    /**
     * Requires a loaded bitmap; image is null after destroyImage.
     */
    public int getWidth(){
        return image.getWidth();
    }
	
    public int getHeight(){
        return image.getHeight();
    }
	
    /**
     * scale is a percentage; setz makes the next setImageData end a running zoom.
     */
    public void setScale(float scale){
        avg.localdata.image[index].setScale(scale);
        setz=true;
    }
	
    public float getScale(){
        return avg.localdata.image[index].getScale();
    }
	
    public void setAlpha(int alpha){
        avg.localdata.image[index].setAlpha(alpha);
        seta=true;
    }
	
    public int getAlpha(){
        return avg.localdata.image[index].getAlpha();
    }
	
    public void setXcenter(int xcenter){
        avg.localdata.image[index].setXcenter(xcenter);
    }
	
    public void setYcenter(int ycenter){
        avg.localdata.image[index].setYcenter(ycenter);
    }
	
    public int getXcenter(){
        return avg.localdata.image[index].getXcenter();
    }
	
    public int getYcenter(){
        return avg.localdata.image[index].getYcenter();
    }
	
    public void setPriority(int priority){
        avg.localdata.image[index].setPriority(priority);
    }
	
    public int getPriority(){
        return avg.localdata.image[index].getPriority();
    }
	
    /**
     * The start is the slot's current position. The target goes to the slot and the render copy at
     * once, so a stopped or finished move ends on the target. If anime is true, only the duration
     * is kept, and render draws the layer at its start until animeStart; otherwise the move starts
     * now on the uptime clock.
     */
    public void setMove(int nx,int ny,int time,boolean anime){
        sx=getX();
        sy=getY();
        tx=nx;
        setX(nx);
        ty=ny;
        setY(ny);
        if(anime){
            stime = -1;
            ttime = time;
            move=2;
        }else{
            stime = SystemClock.uptimeMillis();
            ttime = stime + time;
            x = nx;
            y = ny;
            move=1;
        }
    }
    
    /**
     * Same as setMove, but with an explicit start position instead of the slot's.
     */
    public void setMoveEx(int sx,int sy,int nx,int ny,int time,boolean anime){
        this.sx=sx;
        this.sy=sy;
        tx=nx;
        setX(nx);
        ty=ny;
        setY(ny);
        if(anime){
            stime = -1;
            ttime = time;
            move=2;
        }else{
            stime = SystemClock.uptimeMillis();
            ttime = stime + time;
            x = nx;
            y = ny;
            move=1;
        }
    }
	
    /**
     * Runs a fade of the same duration and reserve mode alongside the move.
     */
    public void setMove(int nx,int ny,int time,int nalpha,boolean anime){
        setMove(nx,ny,time,anime);
        setAlpha(nalpha, time, anime);
    }
	
    /**
     * scale is a factor, so 1.5 becomes 150. Both the start and the target are truncated to whole
     * percent. The target is written to the slot at once.
     */
    public void setZoom(float scale,int time,boolean anime){
        szoom = (int)avg.localdata.image[index].getScale();
        tzoom = (int)(100.0f * scale);
        avg.localdata.image[index].setScale(tzoom);
        if(anime){
            stime_z = -1;
            ttime_z = time;
            zoom=2;
        }else{
            stime_z = SystemClock.uptimeMillis();
            ttime_z = stime_z + time;
            this.scale = tzoom;
            zoom=1;
        }
    }
    
    public void setZoomEx(float startzoom,float newzoom,int time,boolean anime){
        szoom = (int)(startzoom * 100.0f);
        tzoom = (int)(newzoom * 100.0f);
        avg.localdata.image[index].setScale(tzoom);
        if(anime){
            stime_z = -1;
            ttime_z = time;
            zoom=2;
        }else{
            stime_z = SystemClock.uptimeMillis();
            ttime_z = stime_z + time;
            this.scale = tzoom;
            zoom=1;
        }
    }
	
    /**
     * The new center always goes to the slot. An immediate zoom also copies it to the render
     * fields, but a reserved zoom picks it up only at the next setImageData, because animeStart
     * copies only the scale.
     */
    public void setZoom(float scale,int time,int xcen,int ycen,boolean anime){
        setZoom(scale, time, anime);
        setXcenter(xcen);
        setYcenter(ycen);
         if(!anime){
             xcenter=xcen;
             ycenter=ycen;
         }
    }
	
    /**
     * The target is clamped to 0..255, and the start is the slot's stored alpha.
     */
    public void setAlpha(int alpha,int time,boolean anime){
        salpha = avg.localdata.image[index].getAlpha();
        if (alpha < 0){
            alpha = 0;
        }else if (alpha > 255){
            alpha = 255;
        }
        talpha = alpha;
        avg.localdata.image[index].setAlpha(talpha);
        if(anime){
            stime_a = -1;
            ttime_a = time;
            this.alpha=2;
        }else{
            stime_a = SystemClock.uptimeMillis();
            ttime_a = stime_a + time;
            this.alpha=1;
            opacity=alpha;
        }
    }
	
    /**
     * Only the target is clamped; the start is used as given.
     */
    public void setAlphaEx(int startalpha,int newalpha,int time,boolean anime){
        salpha = startalpha;
        talpha = newalpha;
        if (talpha < 0){
            talpha = 0;
        }else if (talpha > 255){
            talpha = 255;
        }
        avg.localdata.image[index].setAlpha(talpha);
        if(anime){
            stime_a = -1;
            ttime_a = time;
            alpha=2;
        }else{
            stime_a = SystemClock.uptimeMillis();
            ttime_a = stime_a + time;
            this.alpha=1;
            opacity=talpha;
        }
    }

    /**
     * Returns to idle, and render then draws at x,y, which setMove has set to the target, so
     * stopping jumps to the end.
     */
    public void stopMove(){
        move=0;
    }
	
    public void stopZoom(){
        zoom=0;
    }
	
    public void stopAlpha(){
        alpha=0;
    }
	
    public boolean isMove(){
        return move==1;
    }
	
    public boolean isZoom(){
        return zoom==1;
    }
	
    public boolean isAlpha(){
        return alpha==1;
    }
	
    /**
     * Reserved animations (state 2) do not count as running.
     */
    public boolean isAnime(){
        return move==1 || zoom==1 || alpha==1;
    }
	
    /**
     * Turns each reserved duration into an end time counted from the given start, so layers
     * started with the same time run in step. It also refreshes the render copy from the slot, so
     * the final values are in place when each animation ends.
     */
    public void animeStart(long time){
        if(move == 2){
            stime = time;
            ttime += stime;
            x = getX();
            y = getY();
            move=1;
        }
        if(alpha == 2){
            stime_a = time;
            ttime_a += stime_a;
            alpha=1;
            opacity=getAlpha();
        }
        if(zoom == 2){
            stime_z = time;
            ttime_z += stime_z;
            scale=getScale();
            zoom=1;
        }
    }
	
    public void stopAnime(){
        move = 0;
        alpha = 0;
        zoom = 0;
    }
	
    /**
     * Puts the move into the reserved state without changing its times; render then draws the
     * layer at sx,sy.
     */
    public void isMoveStop(){
        move=2;
    }
	
    public void isZoomStop(){
        zoom=2;
    }
	
    public void isAlphaStop(){
        alpha=2;
    }
	
    /**
     * Drops animations that were reserved but never started. Their final values are already in the
     * slot and appear at the next setImageData.
     */
    public void animeReserve(){
        if(move == 2){
            move = 0;
        }
        if(zoom == 2){
            zoom = 0;
        }
        if(alpha == 2){
            alpha = 0;
        }
        avg.localdata.image[index].setVisible(true);
    }
	
    /**
     * The bitmap stays until the next setImageData sees the hidden slot and destroys it.
     */
    public void clearImage(){
        avg.localdata.image[index].setFileName(null);
        setVisible(false);
    }
	
    /**
     * Both references are set to null, so the next load starts with no bitmap.
     */
    private void imageRecycle(){
        if(image!=null){
            image.recycle();
            image=null;
        }
        if(drawable!=null){
            if(drawable.getBitmap()!=null){
                drawable.getBitmap().recycle();
            }
            drawable=null;
        }
    }
}
