/*
 * Runs a boss that slides in from the right edge, turns a turret toward the player and repeats a
 * 350-tick attack cycle. The cycle fires a bullet at ticks 140 and 280, charges a beam at 300 and
 * holds the full beam from 305 to 350. update moves the tick counter, position and turret frame
 * forward and applies beam damage. paint reads the same ticks and frame to pick its sprite pieces,
 * so the beam windows in both methods must stay in step. kill adds the points, shows a message,
 * spawns a burst and sets the level-leaving flag.
 */
package JalreRel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Beetle2 extends Insect {
    // Alternates between the two bullet slots (enemies[32] and enemies[33]).
    int shotSlot = 0;

    public Beetle2(Image image, int width, int height, int health, int offsetX, int offsetY) {
        super(image, width, height, health, offsetX, offsetY, 14);
    }

    public void init() {
        this.lifetime = 1100;
        this.points = 13245;
        // update then moves it left one pixel per tick until posX is 103, and posY stays at 29
        // after that.
        this.posX = InsectGame.viewWidth;
        this.posY = 29;
    }

    public void update(int px, int py, boolean shooting) {
        if (this.lifetime <= 0) {
            return;
        }
        this.ticks++;
        if (this.posX > 103) {
            this.posX--;
        }
        // The angle runs from the turret pivot at (154, 66) to the player. Angles from 96 to 158
        // map linearly onto frames 6 down to 0. For example, angle 123 gives 6 - 27/9 = 3, and 157
        // gives 6 - 61/9 = 0. This keeps frame in the 0..6 range that paint's switch expects.
        int angle = MathUtil.atan2(py - 66, px - 154);
        if (angle >= 158) {
            this.frame = 0;
        } else if (angle <= 96) {
            this.frame = 6;
        } else {
            this.frame = 6 - (angle - 96) / 9;
        }
        // Because ticks resets at 350 and is incremented before this test, only ticks 140 and 280
        // pass, which gives one shot into each slot per cycle.
        if (this.ticks % 140 == 0) {
            this.shotSlot = 1 - this.shotSlot;
            // The bullet keeps the turret's angle at one third of the unit vector that MathUtil
            // returns, and it starts at the barrel point (posX + 25, 55).
            int bvx = MathUtil.cos(angle) / 3;
            int bvy = MathUtil.sin(angle) / 3;
            InsectGame.enemies[32 + this.shotSlot].reset();
            InsectGame.enemies[32 + this.shotSlot].setPositionAndVelocity(this.posX + 25, 55, bvx, bvy);
        }
        // Damage applies only while the full beam is drawn (ticks 306..349), when the player's y+4
        // lies in the 8-pixel band below posY+31, and not while the player is flashing. It costs
        // 50 energy per tick.
        if (this.ticks > 305 && this.ticks < 350 && InsectGame.player.posY + 4 > this.posY + 31 && InsectGame.player.posY + 4 <= this.posY + 31 + 8 && Player.flashTimer <= 0) {
            InsectGame.player.health -= 50;
        }
        // Closing the cycle here keeps every tick window in update and paint inside 1..350.
        if (this.ticks == 350) {
            this.ticks = 0;
        }
    }

    public void paint(Graphics graphics) {
        if (this.lifetime <= 0) {
            // Draws the wrecked body instead of the live sprite once lifetime has run out.
            InsectGame.drawImageClipped(0, 71, 58, 56, this.posX + 1, this.posY + 7, this.image);
        } else {
            if (this.ticks >= 300 && this.ticks <= 350) {
                // For ticks 300 to 304 it draws only a short charge stub. From 305 on, it draws
                // the head plus three segments reaching 41, 78 and 115 pixels further left.
                if (this.ticks < 305) {
                    InsectGame.drawImageClipped(64, 128, 15, 12, this.posX + 4, this.posY + 29, this.image);
                    InsectGame.drawImageClipped(48, 128, 7, 12, this.posX + 4 - 5, this.posY + 29, this.image);
                } else {
                    InsectGame.drawImageClipped(64, 128, 15, 12, this.posX - 2, this.posY + 29, this.image);
                    InsectGame.drawImageClipped(0, 128, 43, 12, this.posX - 2 - 41, this.posY + 29, this.image);
                    InsectGame.drawImageClipped(0, 128, 37, 12, this.posX - 2 - 41 - 37, this.posY + 29, this.image);
                    InsectGame.drawImageClipped(0, 128, 37, 12, this.posX - 2 - 41 - 37 - 37, this.posY + 29, this.image);
                }
            } else {
                InsectGame.drawImageClipped(64, 128, 15, 12, this.posX - 2, this.posY + 29, this.image);
                // Two glow stubs warn of the beam. They overlap at ticks 276 to 289, and there the
                // second one is drawn over the first.
                if (this.ticks > 250 && this.ticks < 290) {
                    InsectGame.drawImageClipped(55, 128, 7, 12, this.posX - 2 - 5, this.posY + 29, this.image);
                }
                if (this.ticks > 275 && this.ticks < 300) {
                    InsectGame.drawImageClipped(48, 128, 7, 12, this.posX - 2 - 5, this.posY + 29, this.image);
                }
            }
            InsectGame.drawImageClipped(0, 1, 73, 70, this.posX, this.posY, this.image);
            int py = 0;
            int ph = 16;
            int offy = 52;
            // Each turret frame picks a source row and height in the sprite column at x = 74. The
            // y it passes is an absolute screen position, which matches because posY stays fixed.
            switch (this.frame) {
                case 0:
                    py = 0;
                    ph = 21;
                    offy = 49;
                    break;
                case 1:
                    py = 22;
                    ph = 16;
                    offy = 54;
                    break;
                case 2:
                    py = 39;
                    ph = 16;
                    offy = 55;
                    break;
                case 3:
                    py = 56;
                    ph = 16;
                    offy = 56;
                    break;
                case 4:
                    py = 73;
                    ph = 16;
                    offy = 57;
                    break;
                case 5:
                    py = 90;
                    ph = 16;
                    offy = 57;
                    break;
                case 6:
                    py = 107;
                    ph = 21;
                    offy = 58;
                    break;
            }
            InsectGame.drawImageClipped(74, py, 42, ph, this.posX + 25, offy, this.image);
        }
    }

    public void kill() {
        InsectGame.speed = 2;
        InsectGame.showMessage(Assets.killTexts[6]);
        InsectGame.score += this.points;
        InsectGame.spawnBurst(this.posX + 35, this.posY + 35, 2, 6, 25);
        InsectGame.leavingLevel = true;
    }
}
