/*
 * Runs an enemy that dashes in from the right at 8 pixels per tick until x reaches 0. It then
 * launches at a random angle and bounces between y 18 and 110 - height and across the view width.
 * After 300 ticks it stops bouncing off the left edge, speeds up leftward and deactivates once off
 * screen. A health value of -1 selects the lower lane and an angle range starting at 224 instead
 * of 32.
 */
package JalreRel;

import javax.microedition.lcdui.Image;

class Wasp2 extends Insect {
    public Wasp2(Image image, int width, int height, int health, int offsetX, int offsetY) {
        super(image, width, height, health, offsetX, offsetY, 13);
    }

    public void init() {
        this.lifetime = 30;
        this.points = 68;
        // nextInt() may be negative, so ticks starts in -127..127. That staggers each wasp's
        // 300-tick limit, and Math.abs on the frame keeps it in 0..2.
        this.ticks = InsectGame.random.nextInt() % 128;
        this.posX = InsectGame.viewWidth;
        if (this.health == -1) {
            this.posY = 110 - this.height;
        } else {
            this.posY = 18;
        }
    }

    public void update(int px, int py, boolean shooting) {
        tick();
    }

    public void tick() {
        this.ticks++;
        if (this.state == 0) {
            if (this.posX > 0) {
                this.posX -= 8;
            } else {
                this.state = 1;
                // % 24 on a possibly negative value gives -23..23, so the angle falls in 201..247
                // or 9..55.
                int angle = InsectGame.random.nextInt() % 24;
                if (this.health == -1) {
                    angle += 224;
                } else {
                    angle += 32;
                }
                setPositionAndVelocity(0, this.posY, MathUtil.cos(angle) >> 1, MathUtil.sin(angle) >> 1);
            }
        }
        if (this.state == 1) {
            move();
            if (this.posY < 18) {
                this.posY = 18;
                this.velocityY = -this.velocityY;
            }
            if (this.posY > 110 - this.height) {
                this.posY = 110 - this.height;
                this.velocityY = -this.velocityY;
            }
            // The left-edge bounce only holds before tick 300, which lets the wasp leave
            // afterwards.
            if (this.posX < 0 && this.ticks < 300) {
                this.posX = 0;
                this.velocityX = -this.velocityX;
            }
            if (this.posX > InsectGame.viewWidth - this.width) {
                this.posX = InsectGame.viewWidth - this.width;
                this.velocityX = -this.velocityX;
            }
            // velocityX falls by one each tick, so the wasp speeds up leftward until posX passes
            // -16.
            if (this.ticks > 300) {
                this.velocityX--;
            }
            if (this.posX < -16) {
                deactivate();
            }
        }
        this.frame = Math.abs(this.ticks % 3);
        if (this.posX < -20) {
            deactivate();
        }
    }

    public void kill() {
        deactivate();
        InsectGame.showMessage(Assets.killTexts[8]);
        InsectGame.score += this.points;
        InsectGame.spawnBurst(this.posX, this.posY, 0, 8, 10);
    }
}
