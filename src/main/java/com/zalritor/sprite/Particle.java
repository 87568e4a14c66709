/*
 * Holds a point's origin, current position, speed, alpha and flags; moveUp lowers currentY by
 * speed (60 by default), and currentY starts at initialY rather than startY.
 */
package com.zalritor.sprite;

public class Particle {

    public boolean hidden;
    public boolean active = true;
    public int alpha = 255;
    public int speed = 60;
    public int originX;
    public int originY;
    public int currentX;
    public int currentY;

    public Particle(int startX, int startY, boolean isActive, int initialY) {
        this.active = isActive;
        this.originX = startX;
        this.originY = startY;
        this.currentX = startX;
        this.currentY = initialY;
    }

    public void moveUp() {
        currentY -= speed;
    }
}
