/*
 * Draws the board on a transparent SurfaceView placed over the window. The constructor decodes the
 * fruit bitmaps once. drawBoard locks the surface canvas, clears it and lays out equal cells with
 * spacing gaps. It draws each cell's bitmap and puts the selector over the selected cell, enlarged
 * by spacing on every side. selectIndex stores the selection and redraws; surfaceCreated replaces
 * it with lastIndex, and surfaceChanged redraws what is stored.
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
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.briteren.chaungxinmei.R;

/**
 * The fruit machine board: a 5x5 grid whose 16 outer cells hold fruits, with the selector drawn on
 * one cell. Cells are numbered row by row (0 to 24). The board is redrawn on the calling (UI)
 * thread whenever the selected cell changes; a new surface shows the last index set.
 */
public class FruitSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Cell index i sits in column i % SIZE and row i / SIZE.
     */
    private static final int SIZE = 5;

    /**
     * 25 entries in row order; a 0 marks an inner cell with no fruit, so going around the ring
     * does not follow consecutive indices.
     */
    private static final int[] FRUIT_IMAGE_IDS = {R.mipmap.fruit_orange, R.mipmap.fruit_bar50, R.mipmap.fruit_bar100, R.mipmap.fruit_apple,
            R.mipmap.fruit_watermelon, R.mipmap.fruit_pineapple, 0, 0, 0, R.mipmap.fruit_watermelon_x2,
            R.mipmap.fruit_apple, 0, 0, 0, R.mipmap.fruit_apple, R.mipmap.fruit_77_x2,
            0, 0, 0, R.mipmap.fruit_apple_x2, R.mipmap.fruit_77, R.mipmap.fruit_pineapple_x2, R.mipmap.fruit_pineapple, R.mipmap.fruit_orange_x2, R.mipmap.fruit_orange};

    /**
     * Entries stay null where the id is 0, and drawBoard skips them.
     */
    private final Bitmap[] fruitBitmaps = new Bitmap[FRUIT_IMAGE_IDS.length];
    private final Bitmap selectorBitmap;
    /**
     * Pixel gap between cells, also used as the selector's outset beyond its cell.
     */
    private final float spacing;
    /**
     * Read only in surfaceCreated.
     */
    private int lastIndex = 0;
    private int selectedIndex = 0;

    public FruitSurfaceView(Context context) {
        this(context, null);
    }

    public FruitSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = 5 * getResources().getDisplayMetrics().density;
        for (int i = 0; i < FRUIT_IMAGE_IDS.length; i++) {
            if (FRUIT_IMAGE_IDS[i] != 0) {
                fruitBitmaps[i] = BitmapFactory.decodeResource(getResources(), FRUIT_IMAGE_IDS[i]);
            }
        }
        selectorBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.fruit_selector);
        // Z-order on top plus a transparent format let views behind show through the cleared
        // pixels.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        getHolder().addCallback(this);
    }

    /**
     * The cell to show selected when the surface is next created.
     */
    public void setLastIndex(int index) {
        lastIndex = index;
    }

    /**
     * Before the surface exists, drawBoard draws nothing, and surfaceCreated then overwrites this
     * index with lastIndex, so set that first to keep a selection across surface creation.
     */
    public void selectIndex(int index) {
        selectedIndex = index;
        drawBoard();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        selectIndex(lastIndex);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        drawBoard();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    private void drawBoard() {
        SurfaceHolder holder = getHolder();
        Canvas canvas = holder.lockCanvas();
        // lockCanvas returns null when no valid surface exists; the board is simply not drawn.
        if (canvas == null) {
            return;
        }
        try {
            // CLEAR mode wipes the previous frame to transparent before redrawing.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // Width 300 px with spacing 10 gives (300 - 60) / 5 = 48 px per cell.
            float cellWidth = (getWidth() - (SIZE + 1) * spacing) / SIZE;
            float cellHeight = (getHeight() - (SIZE + 1) * spacing) / SIZE;
            for (int i = 0; i < fruitBitmaps.length; i++) {
                // Index 7 is column 2, row 1; with the numbers above, left = 10 + 2 * 58 = 126.
                float left = spacing + (i % SIZE) * (cellWidth + spacing);
                float top = spacing + (i / SIZE) * (cellHeight + spacing);
                if (fruitBitmaps[i] != null) {
                    canvas.drawBitmap(fruitBitmaps[i], null, new RectF(left, top, left + cellWidth, top + cellHeight), null);
                }
                // An index outside 0 to 24 matches no cell, so no selector is drawn.
                if (i == selectedIndex && selectorBitmap != null) {
                    canvas.drawBitmap(selectorBitmap, null, new RectF(left - spacing, top - spacing,
                            left + cellWidth + spacing, top + cellHeight + spacing), null);
                }
            }
        } finally {
            // Runs even if drawing throws, so the surface is always unlocked and posted.
            holder.unlockCanvasAndPost(canvas);
        }
    }
}
