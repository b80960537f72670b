package JalreRel;

import javax.microedition.lcdui.Image;

class Boss extends Insect {
    
    public Boss(Image img, int width, int height, int energy, int frameOffset, int offsetY) {
        super(img, width, height, energy, frameOffset, offsetY, 4);
    }
    
    public void init() {
        lifetime = 60;
        points = 250;
        
        // Enters at the right edge and crosses the view at 1 px per tick.
        setPositionAndVelocity(InsectGame.viewWidth, 40, -100, 0);
    }
    
    public void update(int playerx, int playery, boolean flash) {
        ticks++;
        
        move();
        
        // Drifts half a pixel per tick toward the ship's row, lining up the two centres.
        if (playery + 7 < posY + 20) {
            velocityY = -50;
        } else {
            velocityY = 50;
        }
        
        if ((ticks % 40) == 0) {
            InsectGame.spawnShotAimed(posX, posY + 12);
        }
        
        if (posX < -width) {
            deactivate();
        }
    }
    
    public void kill() {
        deactivate();
        InsectGame.showMessage(Assets.killTexts[5]);
        
        InsectGame.score += points;
        InsectGame.spawnBurst(posX + 10, posY + 10, 1, 0, 12);
    }
}
