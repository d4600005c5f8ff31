/*
 * Checks Game's rules directly under Robolectric: wrapping at the edges, the turn queue fed by
 * touches, the fruit's hit test and where a particle burst is drawn. Each test gets a fresh Game
 * sized with no holder and never calls play, so the snake moves only through increase. The moves
 * and fruit fields and fruitOccupies are reached by reflection.
 */
package com.valbevan.games.snake.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * The game's rules, on a game sized to 30 columns and 60 rows of 10 px, with no loop
 * running. A new game heads left.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
    private View view;
    private Game game;

    @Before
    public void sizedGame() {
        view = new View(RuntimeEnvironment.getApplication());
        game = new Game(view);
        // 300 by 600 pixels gives the grid of 30 columns and 60 rows that the tests count on.
        game.setSize(null, 300, 600);
    }

    @Test
    public void theHeadWrapsAtEachEdge() {
        while (game.getHead().x != 0) game.increase(2);
        // One step left from column 0 lands on the last column, 29.
        game.increase(2);
        assertEquals(29, game.getHead().x);
        game.increase(3);
        assertEquals(0, game.getHead().x);
        while (game.getHead().y != 0) game.increase(0);
        // One step up from row 0 lands on the last row, 59.
        game.increase(0);
        assertEquals(59, game.getHead().y);
        game.increase(1);
        assertEquals(0, game.getHead().y);
    }

    @Test
    public void aTurnIsQueuedUnlessItRepeatsOrReversesTheLastTurn() throws Exception {
        // The 300 by 600 view splits into buttons: x 280 at mid height is right, x 20 is left, y
        // 450 at mid width is down and y 150 is up.
        press(280, 300); // right reverses the heading
        press(20, 300);  // left repeats it
        press(150, 450); // down
        press(150, 150); // up reverses the queued down
        press(280, 300); // right
        press(20, 300);  // left reverses the queued right
        press(5, 5);     // outside every button
        // ACTION_UP is not consumed, while every ACTION_DOWN is, even one that queues no turn.
        assertFalse(game.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, 450, 0)));
        Field moves = Game.class.getDeclaredField("moves");
        moves.setAccessible(true);
        // Of the seven presses only down (1) and right (3) are queued. Each dropped press repeats
        // or reverses the last queued turn, or the heading when nothing is queued, or falls
        // outside every button.
        assertEquals(Arrays.asList(1, 3), moves.get(game));
    }

    @Test
    public void theFruitIsHitOnItsCellAndTwoCellsDiagonallyBelowRight() throws Exception {
        Field fruit = Game.class.getDeclaredField("fruit");
        fruit.setAccessible(true);
        fruit.set(game, new Segment(10, 10));
        Method hits = Game.class.getDeclaredMethod("fruitOccupies", Segment.class);
        hits.setAccessible(true);
        // The fruit at (10,10) is hit on its own cell and on (11,11) and (12,12).
        for (int[] cell : new int[][]{{10, 10}, {11, 11}, {12, 12}}) {
            assertTrue((Boolean) hits.invoke(game, new Segment(cell[0], cell[1])));
        }
        // Its side neighbours, the cell diagonally above left, and (13,13) just past the diagonal
        // are all misses.
        for (int[] cell : new int[][]{{11, 10}, {10, 11}, {9, 9}, {13, 13}}) {
            assertFalse((Boolean) hits.invoke(game, new Segment(cell[0], cell[1])));
        }
    }

    @Test
    public void theBurstStartsAtItsPoint() {
        ParticleAnimation burst = new ParticleAnimation();
        // The burst is placed at (100,100) on a blank 200 by 200 bitmap.
        burst.reset(0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        burst.draw(new Canvas(bitmap));
        int painted = 0;
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                // A new ARGB bitmap is all zeros, so any non-zero pixel was painted by the burst.
                if (bitmap.getPixel(x, y) != 0) {
                    painted++;
                    // particles are at most 9 px wide
                    assertTrue(x + "," + y, x >= 100 && x < 110 && y >= 100 && y < 110);
                }
            }
        }
        // At least one pixel must be painted, so an empty draw does not pass.
        assertTrue(painted > 0);
    }

    private void press(int x, int y) {
        // Each press must be consumed whether or not it queues a turn.
        assertTrue(game.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0)));
    }
}
