/*
 * A touch area drawn as a translucent green rectangle with an icon centred in it; it carries the
 * direction code that Game queues when a touch lands inside it.
 */
package com.valbevan.games.snake.game;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class DirectionButton {
    private Rect rect;
    private Bitmap image;
    private Paint paint;
    private int imageLeft,imageTop;
    int direction;

    public DirectionButton(int direction, int imageResourceId, Rect rect, Resources resources)
    {
        this.direction=direction;
        this.rect=rect;
        paint=new Paint();
        paint.setColor(0xFF24FF00);
        paint.setStyle(Paint.Style.FILL);
        // The alpha is set after the colour, so it replaces the colour's full alpha, and the
        // bitmap drawn with this paint is faded as well.
        paint.setAlpha(64);
        image= BitmapFactory.decodeResource(resources,imageResourceId);
        // This centres the bitmap: rect left 10, right 110 and image width 40 give 10 + 50 - 20 =
        // 40.
        imageLeft =rect.left+(rect.right-rect.left)/2-image.getWidth()/2;
        imageTop =rect.top+(rect.bottom-rect.top)/2-image.getHeight()/2;
        paint.setAntiAlias(true);
    }

    public void draw(Canvas canvas)
    {
        canvas.drawRect(rect, paint);
        canvas.drawBitmap(image, imageLeft, imageTop, paint);
    }

    public boolean intersect(int x, int y)
    {
        // This tests a 1x1 box at the touch point, so a point on the left or top edge counts but
        // one on the right or bottom edge does not.
        return rect.intersects(x, y, x + 1, y + 1);
    }
}
