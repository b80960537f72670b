/*
 * Base type for the enemies. It holds a sprite sheet, size, health, an integer position mirrored
 * by a fixed-point copy scaled by 100, a collision box relative to the position, and active and
 * visible flags. reset puts one into play by clearing counters and flags, then calls init, which
 * subclasses override to set lifetime, points and starting ticks. Only move derives posX and posY
 * from the fixed-point values, so direct posX edits last until the next move unless
 * setPositionAndVelocity resyncs them.
 */
package JalreRel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Insect {
    protected Image image;
    
    int health;
    int width;
    int height;
    int posX;
    int posY;
    int velocityX;
    int velocityY;
    
    // actual, fixed point position
    int fixedX;
    /**
     * Velocities are in the same hundredths, so a velocity of 150 moves 1.5 pixels per move().
     */
    int fixedY;
    
    int offsetX;
    int offsetY;
    
    int boxLeft;
    int boxTop;
    int boxRight;
    int boxBottom;
    
    int lifetime;
    int ticks = 0;
    
    boolean outOfBounds;
    boolean active;
    boolean visible;
    
    // how many points this bug is worth
    int points;
    int frame = 0;
    
    // used to distinguish insect kind
    int kind;
    int state;
    int frameOffset = 0;

    public Insect(Image img, int width, int height, int health, int offsetX, int offsetY, int kind) {
        this.image = img;
        this.health = health;
        this.width = width;
        this.height = height;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.kind = kind;
        
        setBounds(0, 0, width, height);
        // New insects start inactive and invisible until reset.
        deactivate();
    }

    public void setPositionAndVelocity(int x, int y, int vx, int vy) {
        this.posX = x;
        this.posY = y;
        // Resyncs the fixed-point copy so the next move continues from this position.
        fixedX = posX * 100;
        fixedY = posY * 100;
        this.velocityX = vx;
        this.velocityY = vy;
    }
    
    public void deactivate() {
        visible = false;
        active = false;
    }
    
    public void reset() {
        ticks = 0;
        visible = true;
        active = true;
        frame = 0;
        outOfBounds = false;
        state = 0;
        
        init();
    }
    
    public void init() {
        
    }
    
    public void move() {
        fixedX += velocityX;
        fixedY += velocityY;
        
        // Integer division truncates toward zero, so fixedX = -150 gives posX = -1, not -2.
        posX = fixedX / 100;
        posY = fixedY / 100;
        
        // The out-of-bounds flag is set once the insect is fully off the left or top, past the
        // view's right edge, or below 144. Only reset clears it.
        if (posX < -width || posY < -height || posX > InsectGame.viewWidth || posY > 144) {
            outOfBounds = true;
        }
    }
    
    public void kill() {
        
    }
    
    public void tick() {
        ticks++;
    }
    

    public void update(int playerx, int playery, boolean flash) {
        ticks++;
        if (flash) {
            move();
        }
    }
    
    /**
     * Leaves fixedX and fixedY unchanged, so the next move() jumps back to the fixed-point
     * position.
     */
    public void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }
    
    public void paint(Graphics g) {
        if (!visible) {
            return;
        }
        
        // frame selects the row, and frameOffset plus offsetX selects the column in the
        // sheet.
        InsectGame.drawImageClipped(frameOffset + offsetX, frame * height + offsetY, width, height, posX, posY, image);
    }
    
    /**
     * Returns true if any of the other box's four corners lies strictly inside this box, so merely
     * touching edges do not count. Overlaps with no corner inside, such as the other box enclosing
     * this one, return false.
     */
    public boolean collidesWith(Insect other) {
        if (other.posX + other.boxLeft > posX + boxLeft &&
                other.posX + other.boxLeft < posX + boxRight &&
                other.posY + other.boxTop > posY + boxTop &&
                other.posY + other.boxTop < posY + boxBottom) {
            return true;
        } else if (
                other.posX + other.boxRight > posX + boxLeft &&
                other.posX + other.boxRight < posX + boxRight &&
                other.posY + other.boxTop > posY + boxTop &&
                other.posY + other.boxTop < posY + boxBottom) {
            return true;
        } else if (
                other.posX + other.boxLeft > posX + boxLeft &&
                other.posX + other.boxLeft < posX + boxRight &&
                other.posY + other.boxBottom > posY + boxTop &&
                other.posY + other.boxBottom < posY + boxBottom) {
            return true;
        } else if (
                other.posX + other.boxRight > posX + boxLeft &&
                other.posX + other.boxRight < posX + boxRight &&
                other.posY + other.boxBottom > posY + boxTop &&
                other.posY + other.boxBottom < posY + boxBottom) {
            return true;
        }
        return false;
    }
    
    public void setBounds(int x, int y, int w, int h) {
        boxLeft = x;
        boxTop = y;
        boxRight = x + w;
        boxBottom = y + h;
    }
}
