/*
 * A cricket that moves on its velocity with one pixel of random vertical jitter. It sometimes
 * fires a leftward shot, alternates between two frames, and deactivates past 30 pixels left of the
 * view.
 */
package JalreRel;

import javax.microedition.lcdui.Image;

class Cricket extends Insect {
    
    public Cricket(Image img, int width, int height, int energy, int frameOffset, int offsetY) {
        super(img, width, height, energy, frameOffset, offsetY, 11);
    }
    
    public void init() {
        lifetime = 8;
        points = 13;
        ticks = InsectGame.random.nextInt() % 128;
    }
    
    public void update(int playerx, int playery, boolean flash) {
        tick();
    }
    
    public void tick() {
        ticks++;
        
        move();
        
        // nextInt() % 2 is -1, 0 or 1. The jitter is added after move(), and the next move()
        // recomputes posY from fixedY, so the jitter never accumulates.
        posY += InsectGame.random.nextInt() % 2;
        
        // Checked every 12th tick; the remainder lies in -15..15, and only 9..15 fires, which is 7
        // of 31 values.
        if ((ticks % 12) == 0 && ((InsectGame.random.nextInt() % 16) > 8)) {
            InsectGame.spawnShotLeft(posX, posY);
        }
        
        frame = Math.abs((ticks % 2));
        
        if (posX < -30) {
            deactivate();
        }
    }
    
    public void kill() {
        deactivate();
        InsectGame.showMessage(Assets.killTexts[4]);
        
        InsectGame.score += points;
        InsectGame.spawnBurst(posX, posY, 2, 2, 4);
    }
}
