package com.valbevan.games.snake.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * One grid cell, of the snake or the fruit. Snake cells are linked from the head (next) toward
 * the tail (prev back).
 */
public class Segment
{
    public int x, y;
    public Segment next, prev;

    public Segment(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public void draw(Canvas canvas, Bitmap bitmap, int left, int top)
    {
        canvas.drawBitmap(bitmap, left, top, null);
    }
}
