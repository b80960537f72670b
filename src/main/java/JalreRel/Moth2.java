/*
 * Runs a small enemy that flies at 2 pixels per tick with a sine and cosine wobble and creeps one
 * pixel toward the player's y every other tick. Its direction reverses every 80 ticks, and it ends
 * itself through kill() after 800 ticks.
 */
package JalreRel;

import javax.microedition.lcdui.Image;

class Moth2 extends Insect {
    public Moth2(Image image, int width, int height, int health, int offsetX, int offsetY) {
        super(image, width, height, health, offsetX, offsetY, 18);
    }

    public void init() {
        this.lifetime = 25;
        this.points = 77;
        // nextInt() can be negative, so the start phase lies in -63..63. Math.abs on the frame
        // keeps it at 0 or 1.
        this.ticks = InsectGame.random.nextInt() % 64;
        this.posX = 120;
        this.posY = 115;
        this.velocityX = -2;
    }

    public void update(int px, int py, boolean shooting) {
        this.ticks++;
        this.posX += this.velocityX;
        // After 800 ticks it removes itself through kill(), which also adds the score and the
        // burst.
        if (this.ticks > 800) {
            kill();
        }
        // Shifting ticks left by 3 steps the wobble angle 8 per tick, and shifting the result
        // right by 9 scales MathUtil's output down to a small offset.
        this.posY += MathUtil.sin(this.ticks << 3) >> 9;
        this.posX += MathUtil.cos(this.ticks << 3) >> 9;
        if (py < this.posY && this.ticks % 2 == 0) {
            this.posY--;
        }
        if (py > this.posY && this.ticks % 2 == 0) {
            this.posY++;
        }
        this.frame = Math.abs(this.ticks % 2);
        if (this.velocityX > 0) {
            this.frame += 4;
        }
        if (this.ticks % 80 == 0) {
            this.velocityX = -this.velocityX;
            // Frame 3 shows only on the turning tick. Frames 4 and 5 are used while it moves
            // right.
            this.frame = 3;
        }
    }

    public void kill() {
        deactivate();
        InsectGame.showMessage(Assets.killTexts[3]);
        InsectGame.score += this.points;
        InsectGame.spawnBurst(this.posX, this.posY, 0, 4, 8);
    }
}
