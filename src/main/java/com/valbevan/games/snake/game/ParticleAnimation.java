/*
 * Draws a short burst of squares around a point. reset picks one of sixteen colours, a centre and
 * a window of 30 out of 100 particles made once in the constructor. Each later draw spreads the
 * squares outward and fades them until ten frames have been drawn.
 */
package com.valbevan.games.snake.game;

import android.graphics.Canvas;
import android.graphics.Paint;

public class ParticleAnimation
{
    private int[] colors;
    private int x,y;
    private int i;
    private int spreed;
    private int max;
    private SingleParticle[] particles;
    private int steps;
    private int start,end;
    private Paint paint;
    private int opacty;
    private int MAXSTEPS=10;

    public ParticleAnimation()
    {
        colors=new int[]{
                0xFFF03F37, 0xFF85BD3D, 0xFFEFCA05, 0xFFD41433, 0xFF3D526D, 0xFFDC1135,
                0xFF7B5643, 0xFF4E1D4E, 0xFFEB7923, 0xFFEBDA3D, 0xFFEC5675, 0xFFF99120,
                0xFFF5AD87, 0xFFDA961E, 0xFFDFBC27, 0xFFED2920
        };
        spreed=50;
        max=100;
        steps=0;
        opacty=255;
        paint=new Paint();
        particles=new SingleParticle[max];
        for(int i=0;i<max;i++)
        {
            SingleParticle particle=new SingleParticle();
            particles[i]=particle;
            // Offsets run from -50 to 49, since this random excludes its upper bound.
            particle.x=this.random(-spreed,spreed);
            particle.y=this.random(-spreed,spreed);
            // The side length is 1 to 9 pixels.
            particle.size=this.random(1,10);
        }
    }

    public void reset(int colorIndex,int x,int y)
    {
        opacty=255;
        steps=MAXSTEPS;
        paint.setColor(colors[colorIndex]);
        paint.setAlpha(opacty);
        this.x=x;
        this.y=y;
        // random(0, 69) gives 0 to 68, so end is at most 98 and stays inside the 100 particles.
        start=random(0,69);
        end=start+30;
    }

    private int random(int start,int range)
    {
        // The upper bound is excluded, and negative results truncate toward zero.
        return (int)(start+Math.random()*(range-start));
    }

    public void draw(Canvas canvas)
    {
        if(steps>0)
        {
            for(i=start;i<end;i++)
            {
                particles[i].draw(canvas,x, y, paint,steps);
            }
            // Alpha drops 10 per frame, so the tenth and last frame is drawn at 165.
            paint.setAlpha(paint.getAlpha()-10);
            steps--;
        }
    }

    public class SingleParticle
    {
        int x,y,size;
        public void draw(Canvas canvas,int rx,int ry,Paint paint, int steps)
        {
            // At steps equal to MAXSTEPS the x and y offsets are zero. They grow toward the full
            // offset as steps falls.
            int x1=rx+x-(x*steps)/MAXSTEPS;
            // For example, x = 40 gives an offset of 0 at ten steps, 20 at five and 36 at one.
            int y1=ry+y-(y*steps)/MAXSTEPS;
            canvas.drawRect(x1,y1,x1+size,y1+size,paint);
        }
    }
}
