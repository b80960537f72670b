/*
 * A boss that slides in from the right edge to a stop column, 64 in state 0 and 75 in state 1. It
 * pulses its sprite column back and forth, and at the peak of each pulse it fires small shots
 * aimed at the player. Its state also decides what kill does: in state 0 it revives enemy slot 2,
 * otherwise it sets slot 0's health to 50.
 */
package JalreRel;

import javax.microedition.lcdui.Image;

class Boss2 extends Insect {
    /**
     * Advances every third tick and wraps at 10, so one full pulse lasts 30 ticks.
     */
    int phase = 0;
    
    public Boss2(Image img, int width, int height, int energy, int frameOffset, int offsetY) {
        super(img, width, height, energy, frameOffset, offsetY, 17);
    }
    
    public void init() {
        lifetime = 240;
        points = 4622;
        
        posX = InsectGame.viewWidth;
        posY = 23;
        
        setBounds(46, 51, 39, 32);
    }
    
    public void update(int playerx, int playery, boolean flash) {
        if (lifetime <= 0) {
            return;
        }
        
        ticks++;
        
        if (state == 0 && posX > 64) {
            posX--;
        }
        if (state == 1 && posX > 75) {
            posX--;
        }
        
        if (ticks % 3 == 0) {
            phase = (phase + 1) % 10;
        }
        
        
        if (phase < 5) {
            frameOffset = phase;
        } else {
            // Phases 0..4 map to columns 0..4 and phases 5..9 map back down to 4..0; for example,
            // phase 7 gives 4 - 2 = 2.
            frameOffset = 4 - (phase - 5);
        }
        
        // Each column is 96 pixels wide in the sheet, so phase 3 selects x = 288.
        frameOffset *= 96;
        
        // Phase stays 4 for three ticks, so three aimed shots fire. The ±10 spread pair fires only
        // on the tick where ticks % 3 == 0, which is the tick on which phase became 4.
        if (phase == 4) {
            int shotX = 28 + posX;
            int shotY = 40 + posY;
            
            // Aims from the muzzle at (posX + 28, posY + 40) toward the player.
            int angle = MathUtil.atan2(-40 + playery - posY, -28 + playerx - posX);
            
            InsectGame.spawnShotSmall(shotX, shotY, angle);
            if (ticks % 3 == 0) {
                InsectGame.spawnShotSmall(shotX, shotY, angle + 10);
                InsectGame.spawnShotSmall(shotX, shotY, angle - 10);
            }
        }
    }
    
    public void kill() {
        deactivate();
        InsectGame.showMessage(Assets.killTexts[13]);
        InsectGame.score += points;
        InsectGame.spawnBurst(posX + 35, posY + 35, 1, 0, 12);
        InsectGame.spawnBurst(posX + 45, posY + 45, 1, 0, 12);
        if (state == 0) {
            // bring enemy slot 2 back into play
            InsectGame.enemies[2].reset();
            InsectGame.enemies[2].state = 1;
            InsectGame.enemies[2].posY = -16;
            InsectGame.enemies[2].posX = InsectGame.viewWidth - 30;
            InsectGame.enemies[2].health = 4;
        } else {
            InsectGame.enemies[0].health = 50;
        }
    }
}
