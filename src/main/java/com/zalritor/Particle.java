package com.zalritor;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

/**
 * A single spark. A launched particle moves and falls, while child particles (trails and burst
 * fragments) are given no velocity of their own and only fade.
 */
class Particle {
    float x, y; //position of the particle
    float velocityX, velocityY;
    float gravity = 0;
    float alpha;
    int color;
    boolean isChild;
    boolean alive;
    private float bound;

    //create a new particle at the defined position with the defined angle and speed
    public Particle(float x0, float y0, float angle, float speed,
                    int color, int bound) {
        x = x0;
        y = y0;
        // The speed is jittered by up to ±15%. For example, a speed of 10 gives a velocity between
        // 8.5 and 11.5.
        float velocity = speed + (float) ((Math.random() * speed - speed / 2) * 0.3);
        // The angle is in radians. Sine feeds x and cosine feeds y, so an angle of 0 points along
        // +y.
        velocityX = (float) (velocity * Math.sin(angle));
        velocityY = (float) (velocity * Math.cos(angle));
        isChild = false;
        alive = true;
        this.color = color;
        alpha = 1;
        // The same bound limits both x and y, giving a square area from 0 to bound.
        this.bound = bound;
    }

    //create a particle that emerges from a burst
    public Particle(BurstParticle bp) {
        x = bp.posX;
        y = bp.posY;
        alive = true;
        color = bp.color;
        gravity = bp.drift;
        alpha = 0.7f;
        isChild = true;
        bound = bp.range;
    }

    //create a particle emerging from another particle
    public Particle(Particle p) {
        x = p.x;
        y = p.y;
        alive = true;
        color = p.color;
        gravity = p.gravity;
        // Each generation of trail starts at 70% of its parent's brightness.
        alpha = (float) (p.alpha * 0.7);
        isChild = true;
        bound = p.bound;
    }

    private void update(ArrayList<Particle> list) {
        //set new position based on velocity
        if (!isChild) {
            // Every step is scaled by 1/defaultRadius. Gravity grows by 3/defaultRadius per
            // update, so the descent speeds up.
            x += velocityX * (1.0 / FireworkTouchView.defaultRadius);
            y += velocityY * (1.0 / FireworkTouchView.defaultRadius) + gravity * (1.0 / FireworkTouchView.defaultRadius);
            // Velocity is damped by 1% on each update.
            velocityX *= 0.99;
            velocityY *= 0.99;
            gravity += (1.0 / FireworkTouchView.defaultRadius) * 3;
        }

        //fade out; trail particles fade faster
        if (!isChild)
            alpha -= 0.001 / FireworkTouchView.defaultRadius;
        else
            alpha -= 0.05 / FireworkTouchView.defaultRadius;
        if (alpha < 0)
            alpha = 0;

        //generate a trail emerging from this particle
        if (!isChild && Math.random() < 2 * (1.0 / FireworkTouchView.defaultRadius) && list.size() < 200) {
            try {
                // Adds and removes lock on the list itself, so any other code that touches it must
                // synchronize on the same object.
                synchronized (list) {
                    list.add(new Particle(this));
                }
            } catch (ConcurrentModificationException cme) {
            }
        }

        //dispose the particle once it leaves the bounds or has faded out
        if (x > bound || x < 0 || y > bound || y < 0 || alpha == 0) {
            alive = false;
            synchronized (list) {
                list.remove(this);
            }
        }
    }

    public void draw(Canvas canvas, ArrayList<Particle> list, ArrayList<BurstParticle> listBurst) {
        if (!alive)
            return;

        //first update this particle, then draw it
        update(list);
        Paint paint = new Paint();
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] *= alpha;
        int c = Color.HSVToColor(hsv);
        // Alpha scales the colour and the saturation, while the paint stays fully opaque, so
        // fading darkens the spark rather than making it transparent.
        paint.setColor(Color.argb(255, (int) (alpha * Color.red(c)),
                (int) (alpha * Color.green(c)), (int) (alpha * Color.blue
                        (c))));
        // Skipping about 20% of frames makes the spark flicker.
        if (Math.random() < 0.8)
            canvas.drawCircle(x, y, bound / 200f, paint);
    }
}
