package JalreRel;

import javax.microedition.lcdui.Image;

/**
 * A moth that moves on its velocity, cycles through seven frames and deactivates past 20 pixels
 * left of the view. While lifetime is below 7, it drops vertical motion and speeds leftward by 200
 * hundredths, which is 2 pixels per tick, on each update.
 */
class Moth extends Insect {
    
    public Moth(Image img, int width, int height, int energy, int frameOffset, int offsetY) {
        super(img, width, height, energy, frameOffset, offsetY, 2);
    }
    
    public void init() {
        lifetime = 7;
        points = 15;
    }
    
    public void update(int playerx, int playery, boolean flash) {
        ticks++;
        
        move();
        if (lifetime < 7) {
            velocityY = 0;
            velocityX -= 200;
        }
        
        // Wraps the frame in 0..6.
        frame = (frame + 1) % 7;
        
        if (posX < -20) {
            deactivate();
        }
    }
    
    public void kill() {
        deactivate();
        InsectGame.showMessage(Assets.killTexts[11]);
        
        InsectGame.score += points;
        InsectGame.spawnBurst(posX, posY, 0, 4, 8);
    }
}
