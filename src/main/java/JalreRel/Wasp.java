package JalreRel;

import javax.microedition.lcdui.Image;

/**
 * A wasp that usually flies left to x = 0 and then bounces inside a band of the screen before
 * drifting off left. In init it may instead enter state 3 and steer toward the player. update
 * applies that steering and then runs tick, which handles states 0 and 1 and the final off-screen
 * check.
 */
class Wasp extends Insect {
    
    public Wasp(Image img, int width, int height, int energy, int frameOffset, int offsetY) {
        super(img, width, height, energy, frameOffset, offsetY, 15);
    }
    
    public void init() {
        lifetime = 52;
        points = 111;
        ticks = 0;
        // The remainder lies in -127..127, and only 101..127 picks state 3, which is 27 of 255
        // values.
        if (InsectGame.random.nextInt() % 128 > 100) {
            state = 3;
        }
    }
    
    public void update(int playerx, int playery, boolean flash) {
        if (state == 3) {
            move();
            
            if (playerx < posX) {
                // Each update nudges velocity 5 hundredths toward the player on each axis. After
                // tick 100, an extra -30 per update pulls the wasp away to the left.
                velocityX -= 5;
            }
            if (playerx > posX) {
                velocityX += 5;
            }
            if (playery < posY) {
                velocityY -= 5;
            }
            if (playery > posY) {
                velocityY += 5;
            }
            if (ticks > 100) {
                velocityX -= 30;
            }
        }
        tick();
    }
    
    public void tick() {
        ticks++;
        
        if (state == 0) {
            if (posX > 0) {
                move();
            } else {
                state = 1;
                // The random heading lies in 17..111 in MathUtil's angle units.
                int dir = (InsectGame.random.nextInt() % 48) + 64;
                setPositionAndVelocity(0, posY, MathUtil.cos(dir), MathUtil.sin(dir));
            }
        }
        if (state == 1) {
            move();
            
            // Clamps posY only, not fixedY, so the reversed velocity is what actually carries the
            // wasp back into the band 18..110 - height.
            if (posY < 18) {
                posY = 18;
                velocityY = -velocityY;
            }
            if (posY > 110 - height) {
                posY = 110 - height;
                velocityY = -velocityY;
            }
            
            // The left wall bounces only before tick 100, so after that the wasp can leave on the
            // left; the right wall always bounces.
            if (posX < 0 && ticks < 100) {
                posX = 0;
                velocityX = -velocityX;
            }
            if (posX > InsectGame.viewWidth - width) {
                posX = InsectGame.viewWidth - width;
                velocityX = -velocityX;
            }
            
            // After tick 150, velocityX drops by one each tick, adding a slow leftward drift.
            if (ticks > 150) {
                velocityX--;
            }
            if (posX < -16) {
                deactivate();
            }
        }
        // Also removes state 3 wasps, which state 1's own check never sees.
        if (posX < -20 && ticks >= 100) {
            deactivate();
        }
    }
    
    public void kill() {
        InsectGame.showMessage(Assets.killTexts[12]);
        deactivate();
        
        InsectGame.score += points;
        InsectGame.spawnBurst(posX + 8, posY + 8, 2, 1, 2);
    }
}
