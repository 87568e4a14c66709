/*
 * A firework shower of dots that spread from one origin along parabolic paths. The constructor
 * stores the screen size and gravity. setup draws every random choice from a seeded Random: the
 * dot count, the start colour, the origin and each dot's velocity. The same seed therefore gives
 * the same layout. start resets the frame counter, and each draw call then renders one frame and
 * advances it. After the second half of the lifetime begins, a second, faster set of dots leaves
 * the origin as well.
 */
package com.zalritor;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

class DotTrail {
    private int blue;
    private int green;
    private int red;
    /**
     * Starts true, so draw does nothing until start is called. setup must run before draw, because
     * draw reads random and the spread arrays.
     */
    boolean finished = true;
    private float height;
    private float lifetime;
    private float offsetX;
    private float offsetY;
    private float[] spreadX;
    private float[] spreadY;
    private float width;
    private int dotCount;
    private float progress;
    private float gravity;
    private Random random;

    DotTrail(int screenWidth, int screenHeight, int gravity) {
        this.width = (float) screenWidth;
        this.height = (float) screenHeight;
        this.gravity = (float) gravity;
    }

    void start() {
        this.progress = 0.0f;
        this.finished = false;
    }

    void setup(int spreadRange, int extraDots, int duration, long seed) {
        // The minimum is 20 dots; each dot gets a fixed velocity that draw scales by frame time.
        this.dotCount = extraDots + 20;
        this.lifetime = (float) duration;
        this.random = new Random(seed);
        this.spreadX = new float[this.dotCount];
        this.spreadY = new float[this.dotCount];
        // Channels start between 128 and 255, so the shower begins bright.
        this.red = ((int) (this.random.nextFloat() * 128.0f)) + 128;
        this.blue = ((int) (this.random.nextFloat() * 128.0f)) + 128;
        this.green = ((int) (this.random.nextFloat() * 128.0f)) + 128;
        // The origin lies in the middle half of each screen axis; for example, x falls between 250
        // and 750 on a 1000-wide screen.
        this.offsetX = (random.nextFloat() * this.width / 2.0f) + (this.width / 4.0f);
        this.offsetY = (random.nextFloat() * this.height / 2.0f) + (this.height / 4.0f);
        for (int dot = 0; dot < this.dotCount; dot++) {
            float factor = random.nextFloat() + (this.random.nextFloat() / 2.0f);
            float range = (float) spreadRange;
            // factor is in [0, 1.5). At random, a dot then loses either range or range/2, so
            // spreadX spans [-range, range) across all dots.
            this.spreadX[dot] = (factor * range) - (range / ((float) (this.random.nextInt(2) + 1)));
            this.spreadY[dot] = (((this.random.nextFloat() + (this.random.nextFloat() / 2.0f)) * range) * 7.0f) / 8.0f;
            // Upward speed is factor*range*7/8 less a share from range/4 to range/8, so most dots
            // rise and some start downward.
            this.spreadY[dot] = this.spreadY[dot] - (range / ((float) (this.random.nextInt(5) + 4)));
        }
    }

    void draw(Canvas canvas, Paint paint) {
        if (!this.finished) {
            // Runs lifetime frames, one per draw call; the call after the last frame only marks
            // the shower finished.
            if (this.progress < this.lifetime) {
                // let each channel wander by up to 32 in either direction
                int nextRed = ((int) (this.random.nextDouble() * 64.0d)) - 32 + this.red;
                int nextGreen = ((int) (this.random.nextDouble() * 64.0d)) - 32 + this.green;
                int nextBlue = ((int) (this.random.nextDouble() * 64.0d)) - 32 + this.blue;
                // A step that would leave 0..256 is dropped, and the channel keeps its old value;
                // a value of 256 is written as 255 when the colour is built.
                if (nextRed >= 0 && nextRed <= 256) {
                    this.red = nextRed;
                }
                if (nextGreen >= 0 && nextGreen <= 256) {
                    this.green = nextGreen;
                }
                if (nextBlue >= 0 && nextBlue <= 256) {
                    this.blue = nextBlue;
                }
                int color = Color.rgb(this.red == 256 ? 255 : this.red,
                        this.green == 256 ? 255 : this.green,
                        this.blue == 256 ? 255 : this.blue);
                paint.setColor(color);
                for (int dot = 0; dot < this.dotCount; dot++) {
                    // Positions follow x = offsetX + spreadX*t and y = offsetY - (spreadY*t -
                    // gravity*t²) with t = progress/100, so gravity pulls dots back down the
                    // screen. For example, spreadY 80, gravity 100 and progress 50 put the dot 15
                    // px above offsetY.
                    double t = this.progress / 100.0d;
                    canvas.drawCircle(this.offsetX + (int) (this.spreadX[dot] * t),
                            this.offsetY - (int) (this.spreadY[dot] * t - this.gravity * t * t), 2.0f, paint);
                }
                paint.setColor(color);
                for (int dot = 0; dot < this.dotCount; dot++) {
                    if (this.progress >= this.lifetime / 2.0f) {
                        // in the second half, draw two extra dots per spark on a faster path
                        for (int pass = 0; pass < 2; pass++) {
                            // This set starts at the origin at lifetime/2 and moves at double
                            // rate, and pass adds 0.01 to t. For example, lifetime 100 and
                            // progress 60 give t = 0.20 and 0.21.
                            double t = ((this.progress - this.lifetime / 2.0f) * 2.0f + pass) / 100.0d;
                            canvas.drawCircle(this.offsetX + (int) (this.spreadX[dot] * t),
                                    this.offsetY - (int) (this.spreadY[dot] * t - this.gravity * t * t), 2.0f, paint);
                        }
                    }
                }
                this.progress += 1.0f;
                return;
            }
            this.finished = true;
        }
    }
}
