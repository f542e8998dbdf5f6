/*
 * Shows a scrolling dot-matrix sign on a SurfaceView. resume starts a thread that runs while
 * running is true and calls draw about every timeMove milliseconds. draw locks the canvas and
 * hands it to drawLED. The first frame lays out the dot grid and caches a background bitmap and a
 * lit-dot bitmap. The next frame turns the text into a boolean grid. Every later frame copies a
 * window of that grid, shifted by indexLCD, onto the dots. pause joins the thread, and restart
 * runs pause, then destroy to reset the layout flags, then resume.
 */
package arb.mhm.arbstandard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.reflect.Array;

public class ArbViewLCD extends SurfaceView implements SurfaceHolder.Callback,Runnable {

	public SurfaceHolder holder;
	public String text="LED";
	/**
	 * Milliseconds between frames. runThread uses it both as the wait threshold and as the sleep
	 * after each draw.
	 */
	public int timeMove=100;
	/**
	 * Starts at 50, but startLED replaces it with the number of dots that fit across the canvas.
	 */
	private int colCount=50;
	/**
	 * Number of dot rows. It also sets the text size in drawText and the sampling step in
	 * reloadText.
	 */
	public int rowCount=8;
	public int lightOff=0xff47212c;
	public int lightOn=0xffedbdd5;
	/**
	 * Rasterized text indexed [row][col], where true means a lit dot. reloadText gives it five
	 * spare rows and columns.
	 */
	private boolean[][]cellText;
	/**
	 * Screen rectangle of each dot, indexed [row][col], built by startLED.
	 */
	private RectF[][]cell;
	private Rect rectBorder;
	private Bitmap bmpText;
	public boolean isRight=false;
	private Thread thread = null;
	public boolean running = false;
	private Bitmap bmpBackground,bmpLight;
	public boolean isStartDraw = true;
	/**
	 * startIndex sets this to true. drawLED clears it once any grid column falls inside the
	 * window, so a wrap waits until the text has entered and then fully left.
	 */
	private boolean isEnableLCD= true;
	/**
	 * Grid column offset of the visible window. drawLED advances it by one each frame.
	 */
	private int indexLCD=0;
	private boolean isReloadText=true;
	public ArbViewLCD(Context context, AttributeSet attrs) {
        super(context, attrs);
        holder = getHolder();
    }
	
    /**
     * Paints black, a grey border and every dot as a lightOff circle into a full-canvas bitmap.
     * Later frames blit that bitmap instead of redrawing the circles.
     */
    private void drawBackgound(Canvas canvas){
        try {
            bmpBackground   =Bitmap.createBitmap(canvas.getWidth(),canvas.getHeight(),Bitmap.Config.ARGB_8888);
            Canvas bitmapCanvas =new Canvas(bmpBackground);
            bitmapCanvas.drawColor(Color.BLACK);
            drawRectangle(bitmapCanvas, rectBorder, Color.rgb(105, 105, 105));
            for(int col=0;col<colCount;col++){
                for(int row=0;row<rowCount;row++){
                    drawCircle(bitmapCanvas, cell[row][col], lightOff);
                }
            }
            Rect rectSource =new Rect(0,0,canvas.getWidth(),canvas.getHeight());
            canvas.drawBitmap(bmpBackground, null, rectSource, null);
        }catch (Exception ex){
            ArbGlobal.addError("ArbStandard018",ex);
        }
    }
    private void drawCircle(Canvas canvas,RectF rect,int color){
        try{
            Paint paint=new Paint();
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawOval(rect, paint);
        }catch (Exception ex){
            ArbGlobal.addError("ArbStandard018",ex);
        }
    }
    /**
     * Left scroll, e.g. colCount 50: startIndex sets indexLCD to -50, so every numCol is negative
     * and nothing lights. At -49, col 49 reads grid column 0, so text enters at the right edge.
     * Once indexLCD passes the grid width, no column is in range, isEnable stays false and the
     * index resets.
     */
    private void drawLED(Canvas canvas){
        try {
            if(isStartDraw) {
                startLED(canvas);
                return;
            }
            Rect desRect =new Rect(0,0,canvas.getWidth(),canvas.getHeight());
            canvas.drawBitmap(bmpBackground, null, desRect, null);
            // The frame that rebuilds the grid shows only the unlit background.
            if(isReloadText)
                reloadText();
            else{
                boolean isEnable=false;
                int numRow,numCol;
                if(isRight){
                    for(int col=0;col<colCount;col++){
                        for (int row=0;row<rowCount;row++){
                            numRow=row;
                            // Right scroll: at indexLCD -50 (colCount 50), numCol is width+col,
                            // all out of range. At -49, col 0 reads the last grid column, so text
                            // enters from the left.
                            numCol=(cellText[0].length-(colCount-col))-indexLCD;
                            if(numRow<0 || numCol<0 || cellText.length<=numRow || cellText[0].length<=numCol)
                                continue;
                            if(cellText[numRow][numCol])
                                canvas.drawBitmap(bmpLight, null, cell[row][col], null);
                            // Cleared for any in-range cell, lit or not, so the text counts as on
                            // screen even over blank columns.
                            isEnableLCD=false;
                            isEnable=true;
                        }
                    }
                    indexLCD++;
                    if (!isEnable && !isEnableLCD) {
                        startIndex();
                    }
                }
                else{
                    for(int col=0;col<colCount;col++){
                        for (int row=0;row<rowCount;row++){
                            numRow=row;
                            numCol=col+indexLCD;
                            if(numRow<0 || numCol<0 || cellText.length<=numRow || cellText[0].length<=numCol)
                                continue;
                            if(cellText[numRow][numCol])
                                canvas.drawBitmap(bmpLight, null, cell[row][col], null);
                            isEnableLCD=false;
                            isEnable=true;
                        }
                    }
                    indexLCD++;
                    if (!isEnable && !isEnableLCD) {
                        startIndex();
                    }
                }
            }
        }catch (Exception ex){
            ArbGlobal.addError("ArbStandard018",ex);
        }
    }
    private void drawRectangle(Canvas canvas,Rect rect,int color){
        try{
            Paint paint=new Paint();
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rect, paint);
        }catch (Exception ex){
            ArbGlobal.addError("ArbStandard018",ex);
        }
    }
    /**
     * Parks the window one full display width before the text so it scrolls in from the edge.
     */
    private void startIndex(){
        isEnableLCD=true;
        indexLCD=(colCount*-1);
    }
    private void startLED(Canvas canvas){
        try{
            isStartDraw=false;
            isReloadText=true;
            // Height split into rowCount+1 cells leaves one cell of margin. For an 800x180 canvas
            // with 8 rows, cellSize is 20 and colCount is 800/20-1 = 39.
            double cellSize=((double)canvas.getHeight())/(rowCount+1);
            colCount=((int) (canvas.getWidth()/cellSize))-1;
            cell=(RectF[][]) Array.newInstance(RectF.class, rowCount, colCount);
            // A fifth of each cell is gap (4 in the example), and the rest is the dot diameter
            // (16). x and y centre the grid, giving 10 and 10 in the example.
            double spaceLine =cellSize/5,cellDiff=cellSize-spaceLine;
            double x= ((double) canvas.getWidth()-((colCount*spaceLine)+(colCount*cellDiff)))/2;
            double y= ((double) canvas.getHeight()-((rowCount*spaceLine)+(rowCount*cellDiff)))/2;
            double yTemp;
            for(int col=0;col<colCount;col++){
                yTemp=y;
                for (int row=0;row<rowCount;row++){
                    cell[row][col]=new RectF((int)x,(int)yTemp,(int)(x+cellDiff),(int)(yTemp+cellDiff));
                    yTemp+=cellDiff+spaceLine;
                }
                x+=cellDiff+spaceLine;
            }
            // Border spans the first to last dot, then is padded by one gap on every side.
            rectBorder=new Rect((int)cell[0][0].left,(int)cell[0][0].top,(int)cell[rowCount-1][colCount-1].right,(int)cell[rowCount-1][colCount-1].bottom);
            rectBorder.left-=(int) spaceLine;
            rectBorder.right+=(int) spaceLine;

            rectBorder.top-=(int) spaceLine;
            rectBorder.bottom+=(int) spaceLine;

            // Lit dot is a lightOn circle with the drawable resource scaled over it at dot size.
            Bitmap bitmapTemp=BitmapFactory.decodeResource(getResources(), R.drawable.light);
            bmpLight=Bitmap.createBitmap((int)cellDiff, (int)cellDiff, Bitmap.Config.ARGB_8888);
            Canvas bitmapCanvas=new Canvas(bmpLight);
            RectF rect=new RectF(0,0,bmpLight.getWidth(),bmpLight.getHeight());
            drawCircle(bitmapCanvas, rect, lightOn);
            bitmapCanvas.drawBitmap(bitmapTemp,null,rect,null);
            freeBitmap(bitmapTemp);
        }catch (Exception ex){
            ArbGlobal.addError("ArbStandard018",ex);
        }
        // Runs after the try even if the layout threw, then resets the scroll index.
        drawBackgound(canvas);
        startIndex();
    }
    /**
     * Frees the bitmaps and resets the flags, so the next frame lays out and rasterizes text
     * again. It clears running but does not wait for the thread.
     */
    public void destroy(){
        try{
            freeBitmap(bmpLight);
            bmpLight=null;
            freeBitmap(bmpBackground);
            bmpBackground=null;
            freeBitmap(bmpText);
            bmpText=null;
            isStartDraw=true;
            isReloadText=true;
            running=false;
        }catch (Exception ex){
            ArbGlobal.addError("ArbStandard018",ex);
        }
    }

    /**
     * lockCanvas can return null while the surface is not ready. The finally block posts the
     * canvas only if one was locked, even when drawLED fails.
     */
    public void draw(){
        Canvas tempCanvas=null;
        try {
            if(holder==null)
                return;
            tempCanvas = holder.lockCanvas();
            synchronized (holder) {
                if (tempCanvas != null)
                    drawLED(tempCanvas);
            }
        }catch (Exception ex){
            ArbGlobal.addError("ArbStandard018",ex);
        }finally {
            try {
                if (tempCanvas != null)
                    holder.unlockCanvasAndPost(tempCanvas);
            }catch (Exception ex){
                ArbGlobal.addError("ArbStandard018",ex);
            }
        }
    }
    /**
     * Draws bold black text on white at size rowCount*10 in a bitmap 20% larger than the text
     * bounds, with the baseline at the bounds height.
     */
    public Bitmap drawText(String text){
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(rowCount*10);
        Typeface typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        paint.setTypeface(typeface);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        Bitmap bitmap = Bitmap.createBitmap(bounds.width() + (bounds.width() / 5), bounds.height() + (bounds.height() / 5), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawText(text, 0, bounds.height(), paint);
        try {
            // crop the bitmap to the bounding box of the black text pixels
            int xStart = bitmap.getWidth(), xEnd = 0, yStart = bitmap.getHeight(), yEnd = 0;
            for (int x = 0; x < bitmap.getWidth(); x++) {
                for (int y = 0; y < bitmap.getHeight(); y++) {
                    // Only pixels exactly Color.BLACK count, so antialiased edges are left out of
                    // the crop.
                    if (bitmap.getPixel(x, y) == Color.BLACK) {
                        if (xStart > x)
                            xStart = x;
                        if (xEnd < x)
                            xEnd = x;
                        if (yStart > y)
                            yStart = y;
                        if (yEnd < y)
                            yEnd = y;
                    }
                }
            }
            // If no pixel is pure black, the width is negative, createBitmap throws, and the
            // uncropped bitmap is returned below.
            return Bitmap.createBitmap(bitmap, xStart, yStart, xEnd-xStart,yEnd-yStart);
        }catch (Exception ex){
            ArbGlobal.addError("ArbStandard018",ex);
        }
        return bitmap;
    }
    public void freeBitmap(Bitmap bitmap){
        try {
            if (bitmap != null && !bitmap.isRecycled())
                bitmap.recycle();
        }catch (Exception ex){
            ArbGlobal.addError("ArbStandard018",ex);
        }
    }
    /**
     * Ending the loop is not enough, so join is retried after each interruption until the thread
     * has finished. thread must be non-null.
     */
    public void pause(){
        running=false;
        boolean isRetry = true;
        while(isRetry){
            try{
                thread.join();
                isRetry=false;
            }catch (InterruptedException e){
                ArbGlobal.addError("ArbStandard018",e);
            }
        }
    }
    /**
     * The sampling step equals bitmap height / rowCount, so the text fills exactly rowCount rows.
     */
    public void  reloadText(){
        try{
            isReloadText=false;
            bmpText=drawText(text);
            // Example: a 40-pixel-high, 203-pixel-wide bitmap with 8 rows gives a step of 5 and w
            // = 40. The grid is 13x45, and the x loop fills 41 columns, which the padding absorbs.
            double cellSize=((double) bmpText.getHeight())/rowCount;
            int w=(int) (bmpText.getWidth()/cellSize);
            cellText=(boolean[][]) Array.newInstance(boolean.class, rowCount+5, w+5);
            for(int row=0;row<cellText.length;row++){
                for (int col=0;col<cellText[0].length;col++){
                    cellText[row][col]=false;
                }
            }
            int indexX=0,indexY;
            for(double x=0;x<bmpText.getWidth();x+=cellSize){
                indexY=0;
                for (double y=0;y<bmpText.getHeight();y+=cellSize){
                    // Each grid cell takes the colour of the top-left pixel of its square.
                    cellText[indexY][indexX]=(bmpText.getPixel((int)x,(int)y)==Color.BLACK);
                    indexY++;
                }
                indexX++;
            }
        }catch (Exception ex){
            ArbGlobal.addError("ArbStandard018",ex);
        }
    }
    /**
     * Changes to text, rowCount or colours take effect through this full cycle, because destroy
     * forces a new layout and rasterization.
     */
    public void restart(){
        try {
            if (thread != null)
                pause();
            destroy();
            resume();
        }catch (Exception ex){
            ArbGlobal.addError("ArbStandard018",ex);
        }
    }
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {}
    /**
     * Each call starts a new thread running runThread.
     */
    public void resume(){
        running=true;
        thread=new Thread(this);
        thread.start();
    }
    @Override
    public void run(){
        runThread();
    }
    public void runThread(){
        long currentTime=0,lastTime;
        lastTime=System.currentTimeMillis();
        while (running) {
            // Loops without sleeping until the surface becomes valid.
            if (!holder.getSurface().isValid())
                continue;
            // wait until the move interval has elapsed
            do {
                currentTime =System.currentTimeMillis();
            } while(currentTime-lastTime<timeMove);
            lastTime=currentTime;
            draw();
            try{
                // After this sleep the wait above usually passes at once, so a frame takes about
                // timeMove plus the drawing time.
                ArbGlobal.sleepThread(timeMove);
            }catch (Exception ex){
                ArbGlobal.addError("ArbStandard018",ex);
            }
        }
    }
}
