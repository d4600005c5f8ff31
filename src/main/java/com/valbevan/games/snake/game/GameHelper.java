/*
 * Scales a bitmap to the given width and height, with filtering.
 */
package com.valbevan.games.snake.game;

import android.graphics.Bitmap;

public class GameHelper
{
    public static Bitmap resize(Bitmap bitmap, int width, int height)
    {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
