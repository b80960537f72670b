/*
 * An ant that wobbles in place until its tick counter reaches 32. If it still has health at that
 * point, it moves diagonally left. From tick 50 it dashes left in steps of 2, then 4, then 8
 * pixels per tick, stepping its frame down to 0. With no health, it keeps wobbling. It deactivates
 * once it is more than 20 pixels left of the view.
 */
package JalreRel;

import javax.microedition.lcdui.Image;

class Ant extends Insect {
    
    public Ant(Image img, int width, int height, int energy, int frameOffset, int offsetY) {
        super(img, width, height, energy, frameOffset, offsetY, 3);
        
        setBounds(0, 4, width, 11);
    }
    
    public void init() {
        lifetime = 10;
        points = 14;
        // Java's % keeps the sign of nextInt(), so the start lies in -7..7, staggering when
        // different ants reach tick 32.
        ticks = InsectGame.random.nextInt() % 8;
    }
    
    public void update(int playerx, int playery, boolean flash) {
        tick();
    }
    
    public void tick() {
        ticks++;
        
        int wobble = 0;
        
        if (health != 0 && ticks >= 32) {
            if (ticks == 32) {
                // Rebuilds the fixed-point position from posX, which the wobble branch edited
                // directly, so move() does not snap the ant back. Horizontal speed becomes the
                // magnitude of the vertical speed, pointing left.
                setPositionAndVelocity(posX, posY, -Math.abs(velocityY), velocityY);
            }
            if (ticks < 50) {
                move();
            } else {
                // From tick 50, posX is changed directly instead of through move(), so the
                // fixed-point position is left behind from here on.
                if (ticks == 50) {
                    frame = 2;
                    posX -= 2;
                }
                if (ticks == 51) {
                    frame = 1;
                    posX -= 4;
                }
                if (ticks > 51) {
                    frame = 0;
                    posX -= 8;
                }
            }
        } else {
            wobble = Math.abs(MathUtil.sin(ticks << 2) >> 8);
            posX -= wobble;
            frame = Math.abs(3 - wobble);
        }
        
        // frame = |3 - wobble| exceeds 3 once wobble is above 6; for example, wobble 8 gives 5,
        // which is clamped to 3.
        if (frame > 3) {
            frame = 3;
        }
        
        if (posX < -20) {
            deactivate();
        }
    }
    
    public void kill() {
        deactivate();
        InsectGame.showMessage(Assets.killTexts[1]);
        
        InsectGame.score += points;
        InsectGame.spawnBurst(posX, posY, 0, 0, 5);
    }
}
