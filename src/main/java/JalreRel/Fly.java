/*
 * A fly that moves on its velocity with a sine-based vertical bob and alternates between two
 * frames. Every 20 ticks it may fire a shot: leftward while posX is above 50, and aimed at the
 * player once it is nearer the left side. It deactivates past 20 pixels left of the view.
 */
package JalreRel;

import javax.microedition.lcdui.Image;

class Fly extends Insect {
    
    public Fly(Image img, int width, int height, int energy, int frameOffset, int offsetY) {
        super(img, width, height, energy, frameOffset, offsetY, 1);
    }
    
    public void init() {
        lifetime = 9;
        points = 9;
        
        ticks = InsectGame.random.nextInt() % 128;
    }
    public void update(int playerx, int playery, boolean flash) {
        tick();
    }
    
    public void tick() {
        ticks++;
        
        move();
        
        // The bob is added after move(), and the next move() rebuilds posY from fixedY, so it is a
        // per-tick display offset rather than drift.
        posY += MathUtil.sin(ticks << 2) >> 7;
        
        // Fires only when the remainder in -15..15 lands in 9..15, which is 7 of 31 values.
        if ((ticks % 20) == 0 && ((InsectGame.random.nextInt() % 16) > 8)) {
            if (posX > 50) {
                InsectGame.spawnShotLeft(posX, posY);
            } else {
                InsectGame.spawnShotAimed(posX, posY);
            }
        }
        
        frame = Math.abs((ticks % 2));
        
        if (posX < -20) {
            deactivate();
        }
    }
    
    public void kill() {
        InsectGame.showMessage(Assets.killTexts[0]);
        deactivate();
        
        InsectGame.score += points;
        InsectGame.spawnBurst(posX, posY, 0, 4, 8);
    }
}
