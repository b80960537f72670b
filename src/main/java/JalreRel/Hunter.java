/*
 * Runs a boss that stays on screen while either enemies[1] or enemies[2] is alive, then advances
 * left. After enemies[1] is gone it resets the five minion slots enemies[3..7] one at a time. Its
 * health value also sets the period of an attack cycle that both update and paint measure with
 * ticks % health. The first 40 ticks of each cycle animate a secondary sprite, frame2, from
 * enemyImage. Hits are tested against three rectangles through collidesWith and overlaps. kill
 * also kills all five minion slots.
 */
package JalreRel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Hunter extends Insect {
    int frame2;
    int index;

    public Hunter(Image image, int width, int height, int health, int offsetX, int offsetY) {
        super(image, width, height, health, offsetX, offsetY, 16);
    }

    public void init() {
        this.points = 31232;
        this.posX = InsectGame.viewWidth + 18;
        this.posY = 0;
        // Beyond health, this value is the cycle length for every ticks % health test, so it must
        // stay nonzero to avoid an ArithmeticException.
        this.health = 200;
    }

    public void update(int px, int py, boolean shooting) {
        // lifetime is put back to 740 on every tick while either guard enemy is alive.
        if (InsectGame.enemies[2].lifetime > 0 || InsectGame.enemies[1].lifetime > 0) {
            this.lifetime = 740;
        }
        if (this.lifetime <= 0) {
            return;
        }
        this.ticks++;
        if (this.posX > 82) {
            this.posX--;
        }
        // Once enemies[1] is gone, the boss slides on until posX reaches 14.
        if (InsectGame.enemies[1].lifetime <= 0 && this.posX > 14) {
            this.posX--;
        }
        // During the first 40 ticks of each cycle, frame2 steps through 0..4 once every 8 ticks.
        // For example, with health 200 and ticks 216, 216 % 200 = 16 and frame2 = 27 % 5 = 2.
        if (this.ticks % this.health < 40) {
            this.frame2 = this.ticks / 8 % 5;
        }
        // Ticks 35 to 40 of the cycle override frame2 with 6. At tick 39 the next minion slot is
        // reset, and index wraps 0..4, so slots 3 to 7 come round in turn.
        if (InsectGame.enemies[1].lifetime <= 0 && this.ticks % this.health >= 35 && this.ticks % this.health <= 40) {
            this.frame2 = 6;
            if (this.ticks % this.health == 39) {
                InsectGame.enemies[3 + this.index].reset();
                this.index = (this.index + 1) % 5;
            }
        }
    }

    public void kill() {
        deactivate();
        InsectGame.score += this.points;
        InsectGame.spawnBurst(this.posX + 35, this.posY + 65, 0, 0, 12);
        InsectGame.spawnBurst(this.posX + 85, this.posY + 95, 0, 0, 12);
        InsectGame.spawnBurst(this.posX + 65, this.posY + 75, 0, 0, 12);
        InsectGame.spawnBurst(this.posX + 80, this.posY + 45, 0, 0, 12);
        // The kill also calls kill() on all five spawned slots.
        for (int k = 3; k < 8; k++) {
            InsectGame.enemies[k].kill();
        }
        InsectGame.leavingLevel = true;
        InsectGame.showMessage(Assets.killTexts[10]);
    }

    /**
     * Returns true only when one of e's four box corners lies strictly inside this box, checked
     * top-left, top-right, bottom-left, then bottom-right. Touching edges do not count.
     */
    public boolean overlaps(Insect e) {
        if (e.posX + e.boxLeft > this.posX + this.boxLeft && e.posX + e.boxLeft < this.posX + this.boxRight) {
            if (e.posY + e.boxTop > this.posY + this.boxTop && e.posY + e.boxTop < this.posY + this.boxBottom) {
                return true;
            }
        }

        if (e.posX + e.boxRight > this.posX + this.boxLeft && e.posX + e.boxRight < this.posX + this.boxRight) {
            if (e.posY + e.boxTop > this.posY + this.boxTop && e.posY + e.boxTop < this.posY + this.boxBottom) {
                return true;
            }
        }
        return (e.posX + e.boxLeft > this.posX + this.boxLeft && e.posX + e.boxLeft < this.posX + this.boxRight)
                && (e.posY + e.boxBottom > this.posY + this.boxTop && e.posY + e.boxBottom < this.posY + this.boxBottom)
                || (e.posX + e.boxRight > this.posX + this.boxLeft && e.posX + e.boxRight < this.posX + this.boxRight)
                && (e.posY + e.boxBottom > this.posY + this.boxTop && e.posY + e.boxBottom < this.posY + this.boxBottom);
    }

    /**
     * Tries three hit boxes in turn and reports a hit if any of them overlaps. The box from the
     * last setBounds call remains set afterwards.
     */
    public boolean collidesWith(Insect insect) {
        boolean hit = false;
        this.setBounds(124, 42, 38, 94);
        if (overlaps(insect)) {
            hit = true;
        }
        this.setBounds(99, 68, 63, 69);
        if (overlaps(insect)) {
            hit = true;
        }
        this.setBounds(52, 79, 110, 58);
        return overlaps(insect) || hit;
    }

    public void paint(Graphics g) {
        if (!this.visible) {
            return;
        }
        g.setClip(0, 0, InsectGame.viewWidth, InsectGame.halfHeight);
        g.clipRect(this.posX, InsectGame.scrollY + this.posY, this.width, this.height);
        g.drawImage(this.image, -this.frameOffset + this.posX - this.offsetX, InsectGame.scrollY + this.posY - this.frame * this.height - this.offsetY, Graphics.TOP | Graphics.LEFT);
        if (this.ticks % this.health < 40) {
            if (this.frame2 > 0 && this.ticks % 8 < 4) {
                // Every other 4-tick span, the previous frame's cell is drawn first at the same
                // spot, under the current one.
                int py = (this.frame2 - 1) / 3 * 45;
                InsectGame.drawImageClipped((this.frame2 - 1) % 3 * 47, py, 47, 45, this.posX + 115, this.posY + 95, InsectGame.enemyImage);
            }
            // Cells in enemyImage are 47 by 45 pixels, three to a row. For example, frame2 4 takes
            // column 1 and row 1, so its source is (47, 45).
            int py = this.frame2 / 3 * 45;
            InsectGame.drawImageClipped(this.frame2 % 3 * 47, py, 47, 45, this.posX + 115, this.posY + 95, InsectGame.enemyImage);
        }
    }
}
