/*
 * Runs a snake game on a grid 30 cells wide, sized to the surface. setSize builds the grid,
 * buttons and scaled bitmaps, then play starts a thread whose run loop calls update about every 90
 * ms. The snake is a doubly linked list of Segment cells. Each tick pushes a new head, then either
 * uses up pending growth or pops the tail. Touches arrive on another thread and queue turns in
 * moves, and update takes one per tick under the same lock. Eating the fruit adds growth and score
 * and reports them through the listener, while hitting the body ends the game.
 */
package com.valbevan.games.snake.game;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.valbevan.games.snake.R;

import java.util.ArrayList;

public class Game implements Runnable, View.OnTouchListener
{
    private boolean playing;
    private SurfaceHolder holder;
    /**
     * nx and ny are the grid size in cells, and dx and dy are the cell size in pixels, always
     * equal.
     */
    private int nx, ny;
    private int dx, dy;
    private long sleepTime;

    private Segment fruit;
    private int fruitIndex;
    private int score;
    private boolean savedGame;

    public Paint headPaint;
    private Paint fruitPaint;
    private Paint tailPaint;
    private Paint backGroundPaint;

    private DirectionButton[] buttons;
    /**
     * Turns waiting to be applied, shared between onTouch and the game thread and accessed under
     * this object's monitor.
     */
    private ArrayList<Integer> moves;

    private View parent; //view hosting the game

    private Segment head, tail;
    /**
     * Ticks left in which the tail is kept, so each one adds one cell to the length.
     */
    private int growth;
    private int length;
    /**
     * The heading, where 0 is up, 1 down, 2 left and 3 right; it also indexes heads.
     */
    private int dir;
    private Bitmap[] heads;
    private Bitmap[] fruits;

    private RectF backGroundRect;
    private boolean initialzed;

    private int[] fruitsResources={
            R.drawable.apple,R.drawable.avacado,R.drawable.banana,R.drawable.berries,
            R.drawable.blueberries,R.drawable.cherry,R.drawable.coconut,R.drawable.grapes,
            R.drawable.guava,R.drawable.lemon,R.drawable.melon,R.drawable.orange,
            R.drawable.peach,R.drawable.pear,R.drawable.pineapple,R.drawable.strawberry
    };

    private GameListiner listiner;
    private ParticleAnimation particleAnimation;

    public Game(View parent)
    {
        this.parent=parent;
        initialzed=false;
        headPaint=new Paint();
        headPaint.setColor(0xFF000000);
        headPaint.setStyle(Paint.Style.FILL);
        fruitPaint=new Paint();
        fruitPaint.setColor(0xFF00FF00);
        fruitPaint.setStyle(Paint.Style.FILL);
        tailPaint=new Paint();
        tailPaint.setColor(0xFFFF2D1C);
        tailPaint.setStyle(Paint.Style.FILL);
        backGroundPaint=new Paint();
        backGroundPaint.setColor(0xFFF9F281);
        backGroundPaint.setStyle(Paint.Style.FILL);
        particleAnimation=new ParticleAnimation();
    }

    public Segment getHead(){
        return head;
    }

    public boolean isInitialzed()
    {
        return initialzed;
    }

    public void setSize(SurfaceHolder holder,int width,int height)
    {
        this.holder = holder;
        backGroundRect=new RectF(0,0,width,height);
        nx = 30;
        dx = width / nx;
        dy = dx;
        // With a width of 600 and a height of 1000, dx = dy = 20 and ny = 50; leftover pixels past
        // nx*dx fall outside the grid.
        ny = height / dy;
        playing = false;
        Resources resources=parent.getResources();
        buttons = new DirectionButton[4];
        // directions: 0 = up, 1 = down, 2 = left, 3 = right
        buttons[0] = new DirectionButton(2, R.drawable.left, new Rect(10, 10, width / 4 - 10,
                height-10),resources);
        buttons[1] = new DirectionButton(3, R.drawable.right, new Rect(width * 3 / 4 + 10,
                10, width - 10, height-10),resources);
        // Left and right are full-height side strips, and up and down split the middle half of the
        // width at half height.
        buttons[2] = new DirectionButton(0, R.drawable.up, new Rect(width / 4, 10, width * 3 / 4,height / 2-10),resources);
        buttons[3] = new DirectionButton(1, R.drawable.down, new Rect(width / 4, height / 2,
                width * 3 / 4, height-10),resources);

        heads=new Bitmap[4];
        heads[0]=BitmapFactory.decodeResource(resources, R.drawable.head_up);
        heads[1]=BitmapFactory.decodeResource(resources,R.drawable.headdown);
        heads[2]=BitmapFactory.decodeResource(resources,R.drawable.headleft);
        heads[3]=BitmapFactory.decodeResource(resources,R.drawable.headright);
        for(int i=0;i<heads.length;i++)
        {
            heads[i]=GameHelper.resize(heads[i],dx,dy);
        }
        fruits=new Bitmap[fruitsResources.length];
        for(int i=0;i<fruitsResources.length;i++)
        {
            Bitmap bitmap=BitmapFactory.decodeResource(resources,fruitsResources[i]);
            // Fruit images cover 3x3 cells, drawn from the fruit cell's top-left corner.
            fruits[i]=GameHelper.resize(bitmap,dx*3,dy*3);
        }
        initialzed=true;
        // reset needs the grid size computed above, so it runs only at the end.
        reset();
    }

    public boolean isPlaying()
    {
        return playing;
    }
    public void draw(Canvas canvas)
    {
        canvas.drawRect(backGroundRect,backGroundPaint);
        for(i=0;i<buttons.length;i++)
        {
            buttons[i].draw(canvas);
        }
        fruit.draw(canvas,fruits[fruitIndex],fruit.x*dx,fruit.y*dy);
        head.draw(canvas,heads[dir],head.x*dx,head.y*dy);
        Segment current = head.next;
        tailPaint.setAlpha(255);
        // The tail fades: with length 11, step = 255/21 = 12, so each body cell is 12 alpha
        // lighter than the one before it.
        int step=255/(length+10);
        while (current != null)
        {
            // Each body cell is inset by one pixel on every side.
            canvas.drawRect(current.x * dx + 1, current.y * dy + 1, current.x * dx - 1 + dx,
                    current.y * dy - 1 + dy, tailPaint);
            tailPaint.setAlpha(tailPaint.getAlpha()-step);
            current = current.next;
        }
        particleAnimation.draw(canvas);
    }

    public void play()
    {
        if(initialzed)
        {
            reset();
            playing = true;
            // run keeps looping until lose clears playing.
            new Thread(this).start();
        }
    }

    public void setSavedGame(boolean savedGame)
    {
        this.savedGame=savedGame;
    }
    /**
     * With savedGame set, the snake, score and heading from loadSavedGame are kept, and only the
     * fruit and the turn queue are renewed.
     */
    private void reset()
    {
        moves=new ArrayList<Integer>();
        fruit = unoccupied();
        fruitIndex=random(0,fruitsResources.length-1);
        if(!savedGame)
        {
            score = 0;
            dir = 2;
            head = new Segment(40, 5);
            tail = head;
            length = 1;
            // The pre-decrement loop runs nine times, pushing nine cells leftward, so the snake
            // starts at length 10 with growth back at 0.
            growth = 10;
            while (--growth > 0)increase(-1);
        }
    }

    /**
     * -1 keeps the current heading and any other value replaces it. Leaving one edge wraps to the
     * opposite one, for example x 0 going left becomes nx - 1.
     */
    public void increase(int direction)
    {
        dir = (direction == -1) ? dir : direction;
        switch (dir)
        {
            case 0:
                push(new Segment(head.x, head.y == 0 ? ny - 1 : head.y - 1));
                break;

            case 1:
                push(new Segment(head.x, head.y == ny - 1 ? 0 : head.y + 1));
                break;

            case 2:
                push(new Segment(head.x == 0 ? nx - 1 : head.x - 1, head.y));
                break;

            case 3:
                push(new Segment(head.x == nx - 1 ? 0 : head.x + 1, head.y));
                break;
        }
    }

    private void push(Segment segment)
    {
        // The tail is untouched here, so the snake is one cell longer until decrease pops it.
        length++;
        if (head != null)
        {
            head.prev = segment;
            segment.next = head;
        }
        head = segment;
    }

    /**
     * Draws random cells until one clears both the fruit test and every snake segment.
     */
    public Segment unoccupied() {
        Segment segment = new Segment(0, 0);
        do
        {
            segment.x = random(0, nx - 1);
            segment.y = random(0, ny - 1);
        }while (fruitOccupies(segment) || snakeOccupies(segment, false));
        return segment;
    }

    private boolean snakeOccupies(Segment segment, boolean ignoreHead) {
        // ignoreHead lets the head be tested against its own body.
        Segment current = ignoreHead ? head.next : head;
        if (current != null) {
            do {
                if (occupies(segment, current))
                    return true;
                current = current.next;
            } while (current != null);
        }
        return false;
    }

    private boolean fruitOccupies(Segment segment)
    {
        if(fruit==null||segment==null)return false;
        // Only the fruit cell and the two cells after it on the down-right diagonal match: fruit
        // at (5,5) matches (5,5), (6,6) and (7,7) but not (6,5).
        if( (fruit.x == segment.x && fruit.y == segment.y) ||
                (fruit.x+1 == segment.x && fruit.y+1 == segment.y) ||
                (fruit.x+2 == segment.x && fruit.y+2 == segment.y))
            return true;
        return false;
    }

    private boolean occupies(Segment segment, Segment current)
    {
        if(segment==null||current==null)return false;
        return segment.x == current.x && segment.y == current.y;
    }

    /**
     * Truncation gives a result from start up to range, both included.
     */
    private int random(int start, int range)
    {
        // random(0, 15) scales [0, 1) to [0, 16) and truncates, giving any of the 16 fruit
        // indices.
        return (int) (start + Math.random() * (range - start + 1));
    }

    private void decrease()
    {
        // While growth remains, the cell just pushed stays, so the snake lengthens; otherwise pop
        // cancels it.
        if (growth != 0) {
            growth--;
        } else
            pop();
    }

    private void pop()
    {
        length--;
        // A lone segment is never unlinked.
        if (tail.prev != null)
        {
            tail = tail.prev;
            tail.next = null;
        }
    }

    public void lose()
    {
        // The listener must already be set through setGameListiner.
        listiner.gameEnded();
        playing = false;
    }

    private void update() {
        if(playing)
        {
            int move = -1;
            // At most one queued turn is taken per tick, so quick taps are applied in order over
            // later ticks.
            synchronized (this) {
                if (moves.size() > 0) {
                    move = moves.get(0);
                    moves.remove(0);
                }
            }
            increase(move);
            decrease();
        }
        // Only the body is checked, since the head always occupies its own cell.
        if (snakeOccupies(head, true))
        {
            lose();
        }
        else if (fruitOccupies(head))
        {
            // The burst starts one cell in from the fruit's top-left corner; dy serves both axes
            // because cells are square.
            particleAnimation.reset(fruitIndex,(fruit.x+1)*dy,(fruit.y+1)*dy);
            growth += 3;
            // Each fruit adds the current length, so later fruit is worth more.
            score += length;
            listiner.scoreChanged(score);
            fruit = unoccupied();
            fruitIndex=random(0,fruitsResources.length-1);
        }
        Canvas canvas=null;
        try
        {
            // lockCanvas can return null while the surface is unavailable, in which case both
            // drawing and unlocking are skipped.
            canvas=holder.lockCanvas(null);
            synchronized (holder)
            {
                if(canvas!=null)this.draw(canvas);
            }
        }finally {
            if(canvas!=null)holder.unlockCanvasAndPost(canvas);
        }
    }

    private synchronized void move(int direction)
    {
        // Each new turn is checked against the last queued one, or dir if the queue is empty, so a
        // chain of quick taps is judged step by step.
        int lastDir = (moves.size() > 0) ? moves.get(moves.size() - 1) : dir;
        // A direction equal to the last one, or to its entry in Directions.OPPOSITE, is dropped.
        if (direction != lastDir && direction != Directions.OPPOSITE[lastDir])
        {
            moves.add(direction);
        }
    }
    @Override
    public void run()
    {

        while (playing)
        {
            long start = System.nanoTime();
            update();
            long elapsed = (System.nanoTime() - start) / 1000000;
            // The tick aims at 90 ms, and when update alone takes 90 ms or more, the next tick
            // starts at once.
            sleepTime = 90 - elapsed;
            if (sleepTime > 0) {
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * i is the loop counter in draw and j the one in onTouch.
     */
    private int i=0,j=0;

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        // Only finger-down is handled, and the first button that contains the point wins;
        // returning true consumes the event.
        if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
        {
            int x=(int)motionEvent.getX();
            int y=(int)motionEvent.getY();
            for(j=0;j<buttons.length;j++)
            {
                if(buttons[j].intersect(x,y))
                {
                    move(buttons[j].direction);
                    break;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Walks prev links from the given tail to find the head and count the length, so a chain of
     * three cells sets length 3. savedGame makes the next reset keep this snake.
     */
    public void loadSavedGame(int score, int dir, Segment tail)
    {
        this.score=score;
        savedGame=true;
        this.tail=tail;
        this.dir=dir;
        Segment current=tail;
        length=0;
        while(current!=null)
        {
            length++;
            head=current;
            current=current.prev;
        }
    }
    public int getScore()
    {
        return score;
    }

    public int getDir()
    {
        return dir;
    }

    public void setGameListiner(GameListiner listiner)
    {
        this.listiner=listiner;
    }
}
