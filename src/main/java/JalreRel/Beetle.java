/*
 * A beetle that moves on its velocity every tick and cycles through five frames. It deactivates
 * once posY goes below 0, above the top edge. Killing it shows a kill text, adds its points to the
 * score and spawns a burst at its position.
 */
package JalreRel;

import javax.microedition.lcdui.Image;

class Beetle extends Insect {
    
    public Beetle(Image img, int width, int height, int energy, int frameOffset, int offsetY) {
        super(img, width, height, energy, frameOffset, offsetY, 12);
    }
    
    public void init() {
        lifetime = 5;
        points = 8;
        // The start lies in -127..127 because % keeps the sign, which is why the frame below takes
        // Math.abs to stay in 0..4.
        ticks = InsectGame.random.nextInt() % 128;
    }
    
    public void update(int playerx, int playery, boolean flash) {
        tick();
    }
    
    public void tick() {
        ticks++;
        
        move();
        
        frame = Math.abs((ticks % 5));
        
        if (posY < 0) {
            deactivate();
        }
    }
    
    public void kill() {
        deactivate();
        InsectGame.showMessage(Assets.killTexts[2]);
        
        InsectGame.score += points;
        InsectGame.spawnBurst(posX, posY, 0, 9, 12);
    }
}
