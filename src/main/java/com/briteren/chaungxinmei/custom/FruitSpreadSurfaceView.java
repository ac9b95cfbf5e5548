/*
 * Draws a 5 by 5 board of fruit images on a transparent SurfaceView, showing only the 16 border
 * cells. A background thread moves a selector highlight around that ring, rendering about one
 * frame every 50 ms. A caller starts a spin with setStarting(true), then names the stopping ring
 * position with setFinalIndex, which sets how fast the selector slows once it has done two laps;
 * setHasDrawn chooses the win or lose sound. When the speed reaches zero, the selector stays on
 * the chosen cell and blinks, and a Handler message posts FlagState(true) on the EventBus. The
 * setters run on the caller's thread while drawFrame reads the same fields on the drawing thread.
 */
package com.briteren.chaungxinmei.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.rong.RongBeans.FlagState;

import org.greenrobot.eventbus.EventBus;

public class FruitSpreadSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    // ==================================================================
    // fields

    private Context context;
    private SurfaceHolder holder;
    private Canvas canvas;
    private Thread animThread;
    private Bitmap selectorBitmap;
    private SoundPool soundPool; // 播放音效

    // surface width and height.
    private int measuredWidth;
    private int measuredHeight;
    private int surfaceWidth;
    private int surfaceHeight;

    // padding and spacing
    private float padding = dpToPx(5);
    /**
     * Field initializers run after the View super constructor, so dpToPx can already read the
     * display density. At density 2 both gaps are 10 px.
     */
    private float spacing = dpToPx(5);

    // each cell size
    private float cellWidth;
    private float cellHeight;

    // grid size

    private int rows = 5;
    /**
     * fruitImageIds is indexed by grid cell (row times columns plus column), and ringIndices lists
     * the 16 border cells. Both are sized for this 5 by 5 grid, so changing rows or columns also
     * means changing those arrays.
     */
    private int columns = 5;

    private float stepDistance; // distance between two cells
    /**
     * For 5 by 5 this is 16 steps, one per ring cell, so one lap brings the selector back to the
     * same cell.
     */
    private float loopLength; // (n-1)*(m-1)*stepDistance
    private float travelled = 0; // travelled distance
    private int lapCount = 0; // how many laps

    /**
     * The zero entries sit at interior grid positions 6 to 8, 11 to 13 and 16 to 18, which
     * drawFrame skips.
     */
    private int[] fruitImageIds = {R.mipmap.fruit_orange, R.mipmap.fruit_bar50, R.mipmap.fruit_bar100, R.mipmap.fruit_apple,//1,2,3,4
            R.mipmap.fruit_watermelon, R.mipmap.fruit_pineapple, 0, 0, 0, R.mipmap.fruit_watermelon_x2,//5,6,10
            R.mipmap.fruit_apple, 0, 0, 0, R.mipmap.fruit_apple,R.mipmap.fruit_77_x2, //11,15,16
            0,0, 0, R.mipmap.fruit_apple_x2, R.mipmap.fruit_77,R.mipmap.fruit_pineapple_x2, R.mipmap.fruit_pineapple,R.mipmap.fruit_orange_x2, R.mipmap.fruit_orange};
    private Bitmap[] fruitBitmaps = new Bitmap[fruitImageIds.length];

    /**
     * Ring positions 0 to 15, used by lastIndex, finalIndex and the selector, map to grid cells
     * through this table. For example, position 5 is grid cell 9, the right end of the second row.
     */
    private int[] ringIndices = {0, 1, 2, 3, 4, 9, 14, 19, 24, 23, 22, 21, 20, 15, 10, 5}; // grid indices of the ring cells, clockwise

    private int[] soundResIds = {R.raw.fruit_game, R.raw.fruit_success, R.raw.fruit_lose}; // 引擎声，游戏获胜，游戏失败
    private int[] soundIds = new int[soundResIds.length]; // 同上

    private int lastIndex = 0; // last stopping cell index in ringIndices
    private int lastPlayedIndex = -1; // to check if current index already been played
    /**
     * -1 means no stop has been chosen, which keeps the selector at full speed.
     */
    private int finalIndex = -1; // final stopping index in ringIndices

    private float decelStep = 0; // deceleration step length
    /**
     * setStarting sets this to one stepDistance per frame. It drops by decelStep each frame once
     * slowing begins, and zero ends the spin.
     */
    private float remainingDistance; // distance moved per frame

    private volatile boolean spinning;
    private volatile boolean running;

    // result
    private String hasDrawn = "";
    private boolean stopSound = false;

    //结束闪烁
    private int flashCounter = 0;
    private boolean flashing = false;

    /**
     * The no-argument Handler is bound to the Looper of the thread that builds the view. The
     * message sent from the drawing thread at the end of a spin therefore makes the EventBus post
     * on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                EventBus.getDefault().post(new FlagState(true));
            }
        }
    };

    // ==================================================================
    // constructors
    public FruitSpreadSurfaceView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public FruitSpreadSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public FruitSpreadSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    // ==================================================================
    // Called from the constructors.
    private void init() {
        holder = getHolder();
        holder.addCallback(this);

        // The surface sits above the window and clears to transparent, so only the drawn cells
        // show. Sounds and all bitmaps load once here, not per frame.
        setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSPARENT);

        loadSounds();
        // add the images of the cells to cells array
        for (int i = 0; i < fruitImageIds.length; i++) {
            fruitBitmaps[i] = BitmapFactory.decodeResource(context.getResources(), fruitImageIds[i]);
        }
        selectorBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.fruit_selector);

        setFocusable(true);
        setFocusableInTouchMode(true);
        setKeepScreenOn(true);
    }

    // ==================================================================
    // methods associate with surface view

    /**
     * Computes the cell sizes from the measured size of the view.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example with a 500 px square and 10 px padding and spacing: cellWidth = (500 - 4*10 -
        // 20) / 5 = 88, stepDistance = 98 and loopLength = 98*16 = 1568. stepDistance uses the
        // width only, so travelled counts cell steps, not screen distance.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);

        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        surfaceWidth = measuredWidth;
        surfaceHeight = measuredHeight;

        // set view parameters
        cellWidth = (surfaceWidth - (columns - 1) * spacing - padding * 2) / columns;
        cellHeight = (surfaceHeight - (rows - 1) * spacing - padding * 2) / rows;
        stepDistance = cellWidth + spacing;
        loopLength = stepDistance * (rows - 1) * (columns - 1);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // running is set before the thread starts so its loop does not exit at once. A new thread
        // starts each time the surface is created.
        running = true;
        animThread = new Thread(this);
        animThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // init already loads the sounds, so this only reloads them after onDetachedFromWindow has
        // released the pool.
        if (soundPool == null) {
            loadSounds();
        }
    }

    private void loadSounds() {
        soundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 0);
        // sound play set
        for (int i = 0; i < soundResIds.length; i++) {
            soundIds[i] = soundPool.load(context, soundResIds[i], 1);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // when the view is released stop the drawing loop
        running = false;
        if (animThread != null) {
            try {
                // Joining makes this callback wait until the current frame finishes, so no frame
                // locks the canvas after the surface is gone.
                animThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void run() {
        while (running) {
            long startTime = System.currentTimeMillis();
            drawFrame();
            long endTime = System.currentTimeMillis();

            // A frame that takes under 50 ms sleeps for the rest, holding the loop near 20 frames
            // per second. Slower frames run back to back.
            if ((endTime - startTime) < 50) {
                try {
                    Thread.sleep(50 - (endTime - startTime));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void drawFrame() {
        try {
            // lockCanvas can return null when the surface is not ready; the frame is then skipped.
            canvas = holder.lockCanvas();
            if (canvas != null) {
                // remove everything drawn in the canvas
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                // 底层图片
                for (int i = 0; i < rows * columns; i++) {
                    // Skips cells whose column and row both lie inside the border. A cell starts
                    // at padding plus its index times (cellWidth plus spacing); with the onMeasure
                    // example, column 2 starts at 10 + 2*98 = 206.
                    if (i % columns > 0 && i % columns < columns - 1 && i / rows > 0 && i / rows < rows - 1) continue;//跳过中间的空隙
                    float cellLeft = padding + (i % columns) * spacing + (i % columns) * cellWidth;
                    float cellTop = padding + (i / rows) * spacing + (i / rows) * cellHeight;
                    RectF cellRect = new RectF(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight);
                    canvas.drawBitmap(fruitBitmaps[i], null, cellRect, null);
                }
                // Whole steps travelled, wrapped to the 16 ring positions. With stepDistance 98
                // and travelled 1000 this gives 10, which is grid cell 22.
                int ringPos = ((int) (travelled / stepDistance)) % ((rows - 1) * (columns - 1)); // position of selector on ring
                if (spinning) {
                    float cellLeft = padding + (ringIndices[ringPos] % columns) * spacing + (ringIndices[ringPos] % columns) * cellWidth;
                    float cellTop = padding + (ringIndices[ringPos] / rows) * spacing + (ringIndices[ringPos] / rows) * cellHeight;
                    // The selector extends 1.5 spacings beyond the cell on every side so it frames
                    // the cell.
                    RectF cellRect = new RectF(cellLeft - (spacing * 1.5f), cellTop - (spacing * 1.5f),
                            cellLeft + cellWidth + (spacing * 1.5f), cellTop + cellHeight + (spacing * 1.5f));
                    canvas.drawBitmap(selectorBitmap, null, cellRect, null);
                } else {
                    // While flashing, flashCounter rises each frame, so the selector shows on one
                    // frame in three. When not flashing the counter holds; after setToFlashing
                    // resets it to zero, the selector shows on every frame.
                    if(flashCounter % 3 == 0){
                        if (lastIndex != ringPos) {
                            // When stopped, the selector is drawn at lastIndex, which was set to
                            // the chosen stop when the spin ended.
                            ringPos = lastIndex;
                        }
                        float cellLeft = padding + (ringIndices[ringPos] % columns) * spacing + (ringIndices[ringPos] % columns) * cellWidth;
                        float cellTop = padding + (ringIndices[ringPos] / rows) * spacing + (ringIndices[ringPos] / rows) * cellHeight;
                        RectF cellRect = new RectF(cellLeft - (spacing * 1.5f), cellTop - (spacing * 1.5f),
                                cellLeft + cellWidth + (spacing * 1.5f), cellTop + cellHeight + (spacing * 1.5f));
                        canvas.drawBitmap(selectorBitmap, null, cellRect, null);
                    }
                    if (flashing){
                        flashCounter++;
                    }
                }

                // Plays one tick for each ring position entered, unless sound is muted.
                if (spinning && lastPlayedIndex != ringPos) { // controlling cell sound
                    if (!stopSound) {
                        soundPool.play(soundIds[0], 1, 1, 0, 0, 1);
                    }
                    lastPlayedIndex = ringPos;
                }

                if (spinning) {
                    // Travel starts at lastIndex*stepDistance, so a lap counts each time the
                    // selector has gone fully round from its start cell.
                    if (travelled >= (lapCount + 1) * loopLength + lastIndex * stepDistance) {
                        lapCount++;
                    }
                    // Slowing waits for a stop index and two full laps, so every spin makes at
                    // least two laps.
                    if (finalIndex != -1 && lapCount >= 2) {
                        remainingDistance -= decelStep;  // decelerate once the final index is known
                    }
                    // Subtracting decelStep can overshoot below zero, so the value is clamped.
                    // This makes the zero test below exact.
                    if (remainingDistance <= 0) {
                        remainingDistance = 0;
                    }
                    if (remainingDistance == 0) {
                        spinning = false;
                        flashing = true;
                        if (!stopSound) {
                            if (hasDrawn.equals("1")) {
                                soundPool.play(soundIds[1], 1, 1, 0, 0, 1);
                            } else {
                                soundPool.play(soundIds[2], 1, 1, 0, 0, 1);
                            }
                        }
                        // The stop becomes the start for the next spin, and finalIndex is cleared.
                        // A later spin then runs at full speed until setFinalIndex is called
                        // again.
                        lastIndex = finalIndex;
                        finalIndex = -1;
                        handler.sendEmptyMessage(0);
                    }
                    // On the stopping frame remainingDistance is zero, so the selector does not
                    // move further.
                    travelled += remainingDistance;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // unlock in a finally so that the surface is still released
            // if an exception is thrown during rendering
            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    // ==================================================================
    // access fields.
    public boolean isSpinning() {
        return spinning;
    }

    public void setStarting(boolean starting) {
        // Resets travel to the current lastIndex at a speed of one cell per frame. It also clears
        // finalIndex, so setFinalIndex has to be called after this, not before. setStarting(false)
        // resets the same values without spinning.
        remainingDistance = stepDistance / 1;
        lapCount = 0;
        travelled = lastIndex * stepDistance;
        finalIndex = -1;
        spinning = starting;
    }

    public int getLastIndex() {
        return lastIndex;
    }

    public void setLastIndex(int lastIndex) {
        this.lastIndex = lastIndex;
    }

    public int getFinalIndex() {
        return finalIndex;
    }

    public void setFinalIndex(int finalIndex) {
        // decelStep is stepDistance divided by 2N + 2, where N is the cells still to go: two laps
        // (32) plus the forward gap from lastIndex to finalIndex, plus 16 when the stop lies
        // behind the start. Speed falls from one step to zero over 2N + 2 frames, covering about N
        // + 0.5 steps. For example, lastIndex 3 and finalIndex 10 give N = 39 and a divisor of 80.
        // lastIndex 10 and finalIndex 2 give N = 40 and a divisor of 82. lastIndex must already
        // hold the start position.
        this.finalIndex = finalIndex;
        if (this.finalIndex < lastIndex) {
            decelStep = stepDistance / (((rows - 1) * 2 * (columns - 1) + this.finalIndex + (rows - 1) * (columns - 1) - lastIndex) * 2 + 1 + 1); //n滚动的格子数乘以2等于Total Frames，实现加减速流畅的目的
        } else {
            decelStep = stepDistance / (((rows - 1) * 2 * (columns - 1) + finalIndex - lastIndex) * 2 + 1 + 1); //n滚动的格子数乘以2等于Total Frames，实现加减速流畅的目的.
        }
    }

    public String getHasDrawn() {
        return hasDrawn;
    }

    public void setHasDrawn(String hasDrawn) {
        this.hasDrawn = hasDrawn;
    }

    public boolean isStopSound() {
        return stopSound;
    }

    public void setStopSound(boolean stopSound) {
        this.stopSound = stopSound;
    }

    public boolean isFlashing() {
        return flashing;
    }

    public void setToFlashing(boolean flashing) {
        // Resetting flashCounter makes the selector show on the next frame.
        this.flashing = flashing;
        this.flashCounter = 0;
    }


    // ==================================================================
    // Util
    private float dpToPx(float dp) {
        // For example, 5 dp at density 3 gives 15 px.
        return dp * getContext().getResources().getDisplayMetrics().density;
    }
}
