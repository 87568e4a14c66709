/*
 * A firework rocket that flies from its start point toward a random target and then bursts. Every
 * draw call first runs update, which moves the rocket one small step. Once a step no longer brings
 * it closer to the target, update removes the rocket from the shared bursts list and adds a ring
 * of Particle objects to the shared particles list. Update also adds trailing Particle objects at
 * random.
 */
package com.zalritor;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

class BurstParticle {
    boolean alive;
    int color;
    float drift;
    int range;
    float posX;
    float posY;

    float targetX;
    float targetY;
    float velocityX;
    float velocityY;

    private void spawnRing(float x, float y, ArrayList<Particle> particleCollection, int screenWidth) {
        int particleAmount;
        // Past 1000 entries no ring is added, but the rocket has still been removed.
        if (particleCollection.size() > 1000) {
            return;
        }

        //number of particles in ring
        particleAmount = (int)(10*(1+Math.random()));
        int ringColor = Color.argb(255, (int)(Math.random()*255),(int)(Math.random()*255),(int)(Math.random()*255));

        //create particles in radial direction
        float angle = 0;
        // Math.random() is in [0, 1), so particleAmount is 10 to 19, and angle steps from 0 by
        // 2π/particleAmount to give about that many evenly spaced directions.
        while (angle < 2*Math.PI) {
            particleCollection.add(new Particle(x,y, angle, this.range/20, ringColor, screenWidth));
            angle += Math.PI*2/particleAmount;
        }
    }

    private void update(ArrayList<Particle> particles, ArrayList<BurstParticle> bursts, int screenwidth) {
        // calculate distance to target
        float distanceTarget = (this.targetX - this.posX)*(this.targetX - this.posX)+(this.targetY - this.posY)*(this.targetY - this.posY);

        // move along its speed, slightly offset by drift
        this.posX += this.velocityX * 0.1;
        // Each step is a tenth of velocity, and velocity is a fortieth of the start-to-target
        // offset. With zero drift the target is reached after about 400 updates; for example,
        // start (0, 1000) and target (300, 200) give steps of (0.75, -2).
        this.posY += this.velocityY * 0.1 + this.drift * 0.1;

        // calculate if new distance still smaller than old
        float newDistance = (this.targetX - this.posX)*(this.targetX - this.posX)+(this.targetY - this.posY)*(this.targetY - this.posY);

        // Squared distances are enough here because only whether the distance grew matters, and it
        // first grows on the step just past the target.
        if (newDistance >= distanceTarget) {
            // stop burst particle
            synchronized(bursts) {
                this.alive = false;
                bursts.remove(this);
            }

            //create ring of particles
            this.spawnRing(this.posX, this.posY, particles, screenwidth);
        }

        // randomly spawn a particle from this one
        if (Math.random() < 0.2 && particles.size() < 200) {
            // About one update in five adds a trail particle, and only while the list holds fewer
            // than 200.
            try {
                synchronized (particles) {
                    particles.add(new Particle(this));
                }
            } catch (ConcurrentModificationException e) {
                //ignore concurrent modification
            }
        }
    }

    public BurstParticle(float x, float y, int range) {

        // Targets lie within [0, range) horizontally and within the top 70% of that span
        // vertically.
        this.targetX = (float) (Math.random() * range);
        this.targetY = (float) (Math.random() * range * 0.7);

        //time for particles to fly
        float time = 10;

        //speed in pixels per frame
        this.velocityX = ((this.targetX-x) / time)/4;
        this.velocityY = ((this.targetY-y) / time)/4;

        this.posX = x;
        this.posY = y;
        this.color = Color.WHITE;
        this.drift = 0;

        this.alive = true;
        this.range = range;
    }

    public void draw(Canvas canvas, ArrayList<Particle> particles, ArrayList<BurstParticle> burstparticles) {
        if (!this.alive) {
            return;
        }

        this.update(particles, burstparticles, canvas.getWidth());

        Paint paint = new Paint();
        paint.setColor(this.color);

        // Skipping about one frame in five makes the rocket flicker.
        if (Math.random() < 0.8) {
            canvas.drawCircle(this.posX, this.posY, canvas.getWidth() / 200, paint);
        }
    }

}
