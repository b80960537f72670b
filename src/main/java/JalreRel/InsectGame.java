/*
 * Runs a side-scrolling shooter on a 176 by 208 canvas. A background thread repaints about every
 * 15 ms, and paint performs one step of the boot, intro, menu, level start, gameplay or credits
 * screen that screenState selects. Each gameplay frame, updateGame reads input, moves enemies,
 * fires the level's timed spawn schedule through runEvent and updates the pooled shots, effects
 * and pickup. It then draws the HUD, the level and the sprites. Level loaders rebuild the enemy
 * pool and must set level before calling resetLevel. Screen changes fade through updateHeat's tile
 * grid, which tension, ending and endingMode drive.
 */
package JalreRel;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends FullCanvas so drawing fills the whole display, and serves as its own Runnable: the
 * constructor starts a thread in run that drives every repaint, and paint carries out one step of
 * whichever screen screenState names.
 */
public class InsectGame extends FullCanvas implements Runnable {
    /** Level tilemap data */
    static byte[] mapData = null;
    
    /** Screen width in pixels */
    public int screenWidth = getWidth();
    
    /** Screen height in pixels */
    public int screenHeight = 208;
    
    /** Graphics context for current frame */
    private static Graphics graphics;
    
    /** Whether a key is currently held */
    static boolean keyHeld = false;
    
    /** Current key code */
    public static int keyCode;
    
    /** Vertical scroll offset */
    static int scrollY = 0;
    
    /** Set while the ship flies off to the right to leave the level */
    static boolean leavingLevel;
    
    /** Current level */
    static int level = 1;
    
    /** Current screen state */
    static int screenState = -101;

    /**
     * Written as 0 when a level starts and as 1 when the credits hand back to the intro; this
     * class only writes it.
     */
    static int subState = 1;
    
    /**
     * Width of the play area: the clip width for sprite drawing and the x just past the right edge
     * where spawned enemies and pickups appear.
     */
    static int viewWidth = 176;
    
    /**
     * Used by spawnRowTwo and spawnRowTwoAlt to place odd slots: -16 + (128 + 16) puts them at y
     * 128, just below the 128-pixel play area, while even slots start at -16 above it.
     */
    static int halfHeight = 128;
    
    /** Background scroll speed */
    static int speed;
    
    /**
     * Draws the menu screens; the value its drawMenu returns becomes the next screenState.
     */
    MenuScreen menu;
    
    /**
     * Loop thread started by the constructor; run sets it to null when the loop ends.
     */
    Thread thread;

    /**
     * Filled once by loadAssets with the same staggered 12 by 9 tile pattern that updateHeat draws
     * over the play area.
     */
    static Image backBuffer;

    /**
     * Doubles as a flag: loadIntro loads the intro assets only while this is null, and startLevel
     * sets it back to null, so each return to the intro reloads them.
     */
    static Image titleImage = null;
    /**
     * Shared sheet for the player, enemy shots, particles, pickup, HUD mode icons and the fade
     * tiles of updateHeat.
     */
    static Image shipImage;
    /**
     * rootsImage, cannonImage and enemyImage are reloaded with a different sheet by each level
     * loader, so what they hold depends on the current level.
     */
    static Image rootsImage;
    static Image cannonImage;
    static Image enemyImage;
    static Image explosionImage = null;
    static Image menuImage = null;
    static Image fontImage = null;
    static Image introImage1 = null;
    static Image introImage2 = null;
    /**
     * Built by loadAssets as three 32 by 32 crops side by side, one taken from each level's sheet.
     */
    static Image labelImage = null;
    /**
     * Tile sheet handed to the TileScroller; loadAssets also uses this field briefly as a scratch
     * reference and leaves it on the third-level sheet.
     */
    static Image tileImage;
    
    static Player player;
    /**
     * Spawn code uses random.nextInt() % n, which yields -(n-1)..n-1 because nextInt can be
     * negative; % 32, for example, moves y by up to 31 either way.
     */
    static Random random;
    /**
     * Frames since the level or credits began; resetLevel and startCredits zero it, and the spawn
     * schedules, timed text and scroll windows all compare against it.
     */
    static int frameCount;
    
    /**
     * Size of the enemy-shot pool; a shot touching the player costs 11 health in updateBullets.
     */
    static int bulletCount = 16;
    
    static Insect[] bullets;
    
    /**
     * The single pickup; its frame holds the pickup kind, which player.applyCommand receives on
     * contact.
     */
    static Insect pickup;
    
    static int score;
    /**
     * Size of the explosion and debris pool drawn by drawEffects.
     */
    static int effectCount = 18;

    static Insect[] effects;
    /**
     * Horizontal scroll in pixels: in level one it cycles the roots strips from 0 down to -250; in
     * level two it is the tile-map scroll that drawTiles and runScheduleB read.
     */
    static int scrollX;
    /**
     * Rebuilt by each level loader; the spawners pick inactive members by kind, so a wave contains
     * only as many enemies as are free.
     */
    static Insect[] enemies;
    static int enemyCount;
    /**
     * Size of the particle pool; spawnParticle drops a request when every particle is busy.
     */
    static int particleCount = 5;

    static Insect[] particles;

    /** Set scroll speed */
    public static final int EVENT_SPEED      = -1;
    
    /**
     * Schedule code that drops a pickup at the right edge; its param is the pickup kind.
     */
    public static final int EVENT_PICKUP     = -2;
    /**
     * Text scrolls left through this string; the leading blanks let new text enter from the right
     * of the 23-character window drawn in the status bar.
     */
    static String message = "                        ";
    /**
     * Number of characters scrollMessage still has to drop from the front of message.
     */
    static int messageTimer;
    /**
     * Vertical velocities handed out in order by spawnPincers, so successive pincers fan out:
     * level first, then +100 and -100, then ±200 and ±300.
     */
    int[] rowOffsets = { 0, 100, -100, 200, -200, 300, -300, 0 };
    /**
     * parallax1 to parallax4 are the offsets of drawLevelTwo's four background layers, each
     * wrapped back to 0 once it reaches -screenWidth.
     */
    int parallax1;
    int spareD;
    int parallax2;
    int spareA;
    int parallax3;
    int spareB;
    int parallax4;
    int spareC;
    /**
     * Row stride of the level-two map: drawTiles and runScheduleB index mapData as column + row *
     * 256, and the 4096-byte file gives 16 rows.
     */
    static int mapWidth = 256;
    /**
     * Which of enemies 0..2 receives the next wall spawn in runScheduleB.
     */
    int activeIndex = 0;
    /**
     * Frames left before runScheduleB may launch another wall spawn.
     */
    int cooldown = 0;
    /**
     * Horizontal map scroll in pixels, shared by the TileScroller levels, level three's collision
     * lookup and the intro.
     */
    static int mapOffset = 0;
    /**
     * Frame at which the last schedule entry fired; the next entry's gap is measured from here.
     */
    int scheduleIndex = 0;
    /**
     * Index of the next entry in the schedule tables of the current level; resetLevel rewinds it
     * to 0.
     */
    int scheduleCursor = 0;
    /**
     * Level-one schedule, read in parallel with spawnKinds and spawnParams by runScheduleA; each
     * gap counts frames after the previous event. Entry 0 fires at frame 100 as spawnRowOne(40),
     * and entry 1 fires at frame 250 as spawnRowOne(70). The closing -1 can never equal frameCount
     * - scheduleIndex, which is at least 1, so the schedule halts there and never reads past the
     * shorter kind and param tables.
     */
    int[] spawnGaps = { 100, 150, 130, 150, 10, 90, 120, 50, 150, 150, 20, 60, 120, 20, 10, 100, 100, 200, 150, 50, 20, 50, 50, 150, 100, 20, 110, 90, 130, 40, 70, 120, 50, 250, 120, 200, 400, -1 };
    int[] spawnKinds = { 1, 1, 3, 8, -2, 1, 4, -2, 1, 7, -2, 1, 2, -2, 1, 4, 3, 4, -2, 2, 4, -2, 8, 4, 4, -2, 7, 2, 5, -2, 3, 1, -2, 2, 8, -2, -2 };
    int[] spawnParams = { 40, 70, 60, 0, 6, 70, 0, 7, 40, 0, 3, 70, 0, 4, 30, 0, 70, 0, 8, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 7, 30, 70, 4, 0, 0, 4, 1 };
    /**
     * Level-two schedule for runScheduleB, in the same gap, kind and param form and also ended by
     * -1. Kind -2 entries drop a pickup whose kind is the param, so the first entry gives a kind-7
     * pickup at frame 50. Kind 9 entries spawn through spawnTurret, whose param picks the row.
     */
    int[] eventGaps = { 50, 50, 200, 20, 40, 220, 160, 40, 80, 140, 20, 20, 80, 70, 60, 300, 10, 150, 50, 130, 10, 40, 80, 10, 120, 60, 60, 20, 40, 60, 60, 20, 80, 100, 200, 120, 60, 60, 20, 40, 60, 60, 60, 130, 10, 20, 10, 200, 200, 200, 200, 200, -1 };
    int[] eventKinds = { -2, 11, -2, 11, -2, 10, 11, -2, 13, 9, 9, 9, 12, -2, 10, 13, 13, -2, 12, 10, -2, 9, 11, -2, 10, 9, 9, -2, 9, 9, 12, -2, 11, -2, 10, 9, 9, 9, 13, 9, 9, 9, 9, 14, -1, -2, -1, -2, -2, -2, 10, -2 };
    int[] eventParams = { 7, 0, 5, 0, 5, 0, 0, 3, -1, 1, 2, 1, 0, 2, 0, -1, 1, 8, 0, 0, 6, 1, 0, 6, 0, 1, 2, 5, 1, 2, 0, 7, 0, 2, 0, 1, 2, 1, 1, 2, 1, 2, 1, 0, 2, 1, 3, 5, 5, 2, 0, 5 };
    /**
     * Level-three schedule for runLevelThree. Kind -1 entries set speed, so the map speeds up to
     * 2, 3, 4 and 5 at frames 30, 60, 90 and 120, then slows through 4, 3, 2 and 1 at frames 1392,
     * 1401, 1410 and 1420. At frame 1421 kind 16 resets enemies 0 and 1, and the -1 gap then halts
     * the table.
     */
    int[] levelThreeGaps = { 30, 30, 30, 30, 1272, 9, 9, 10, 1, -1 };
    int[] levelThreeKinds = { -1, -1, -1, -1, -1, -1, -1, -1, 16 };
    int[] levelThreeParams = { 2, 3, 4, 5, 4, 3, 2, 1, 0 };
    /**
     * Top y of the first credits block; it starts at 148, below the 128-pixel area, and rises one
     * pixel per frame after frame 180.
     */
    int creditY;
    /**
     * Direction of the heat-grid fade: true steps cells up toward 4, where updateHeat stops
     * drawing them and the scene shows through; false steps them down so the tiles cover the
     * scene.
     */
    static boolean endingMode = false;
    /**
     * Set when the screen should be covered and left; the frame methods then raise tension and
     * switch screens once it passes their threshold.
     */
    static boolean ending;
    /**
     * Intro frame counter, kept apart from frameCount.
     */
    int frame = 0;
    /**
     * Records which intro tune was started last, true after sound 0 and false after sound 7, so
     * runIntro can alternate them.
     */
    static boolean introDone;
    /**
     * Tile renderer for level one, level three and the intro; level two sets it to null and draws
     * its map with drawTiles instead.
     */
    TileScroller tileLayer;
    /**
     * Raw code of the last key pressed, kept before keyPressed maps it to a game action.
     */
    static int lastKey = 0;
    /**
     * Position reached in each of the three checkCheat sequences.
     */
    static int cheatIndexA;
    static int cheatIndexB;
    static int cheatIndexC;
    /**
     * cheatFlagA enables the # level skip in handleInput.
     */
    static boolean cheatFlagA = false;
    static boolean cheatFlagB = false;
    static boolean cheatFlagC = false;
    /**
     * Fade counter: each updateHeat call changes only the cells within half of it from the centre
     * cell and then adds 1. startLevel also reads it to choose the starting level.
     */
    static int tension = 0;
    /**
     * Fade state of each screen tile, from 0 to 4; a cell at 4 is not drawn.
     */
    static int[][] heatGrid = new int[12][9];
    /**
     * Index of the last sound started, or -1; playSound waits for that sound to stop.
     */
    static int lastSoundIndex = -1;

    /**
     * Displays a message in the status bar.
     *
     * @param text Message text
     */
    public static void showMessage(String text) {
        // The timer covers the old text plus the "..." separator, so scrolling stops with the new
        // text at the front. For example, 24 characters of old text followed by "...HI" make 29
        // characters and a timer of 27, and dropping 27 leaves "HI".
        messageTimer = message.length() + 3;
        message = new StringBuffer().append(message).append("...").append(text).toString();
    }

    /**
     * Scrolls the message text.
     */
    public static void scrollMessage() {
        // One character is dropped per call while the timer runs, plus a second while more than 16
        // remain, so a long backlog clears at double speed; the timer stops the scroll before the
        // new text.
        if (messageTimer > 0) {
            message = message.substring(1);
            --messageTimer;
        }
        if (messageTimer > 16) {
            message = message.substring(1);
            --messageTimer;
        }
    }

    /**
     * Draws text with a shadow.
     *
     * @param red Text red component
     * @param green Text green component
     * @param blue Text blue component
     * @param text Text string
     * @param x Screen X
     * @param y Screen Y
     * @param style 1=bold, 0=normal
     */
    public static void drawShadowText(int red, int green, int blue, String text, int x, int y, int style) {
        // A Font is requested on every call; style 1 gives bold, any other value plain.
        if (style == 1) {
            graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        } else {
            graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        }

        // The clip is the 176 by 128 play area in the caller's current coordinates, so callers
        // translate past the top bar first; text outside it is cut off.
        graphics.setClip(0, 0, 176, 128);
        graphics.setColor(0, 0, 0);
        // The two black offsets are drawn before the coloured text so the text ends up on top.
        graphics.drawString(text, x - 1, y - 1, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString(text, x + 1, y + 1, Graphics.TOP | Graphics.HCENTER);
        graphics.setColor(red, green, blue);
        graphics.drawString(text, x, y, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Reads binary resource data.
     *
     * @param name Resource path
     * @param size Buffer size
     * @return Resource bytes, possibly unfilled on error
     */
    public byte[] readResource(String name, int size) {
        byte[] data = null;

        try {
            InputStream resourceStream = this.getClass().getResourceAsStream(name);
            // If the resource is missing, the read throws and a zero-filled buffer of size bytes
            // is returned.
            data = new byte[size];
            // readFully needs exactly size bytes, so a shorter resource also throws here and the
            // partly filled buffer is returned.
            new DataInputStream(resourceStream).readFully(data);
            resourceStream.close();
        } catch (Exception ignored) {
        }

        return data;
    }

    /**
     * Loads PNG image from resources.
     *
     * @param name Resource name
     * @return Loaded image
     */
    public Image loadImage(String name) {
        // Appends ".png" to the name; any failure to load yields null instead of an exception.
        try {
            return Image.createImage(new StringBuffer().append(name).append(".png").toString());
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Draws a clipped region of an image.
     *
     * @param srcX Source left
     * @param srcY Source top
     * @param width Region width
     * @param height Region height
     * @param x Screen X
     * @param y Screen Y
     * @param image Source image
     */
    public static void drawImageClipped(int srcX, int srcY, int width, int height, int x, int y, Image image) {
        // The clip is narrowed first to the play area and then to the destination rectangle, and
        // the whole image is drawn shifted so its (srcX, srcY) pixel lands at (x, y + scrollY).
        // For example, srcX 40 with x 10 places the image at -30, showing columns 40 onward.
        // Adding scrollY shifts every sprite with level three's vertical scroll.
        graphics.setClip(0, 0, viewWidth, 128);
        graphics.clipRect(x, scrollY + y, width, height);
        graphics.drawImage(image, x - srcX, scrollY + y - srcY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws a clipped region of an image.
     *
     * @param srcX Source left
     * @param srcY Source top
     * @param width Region width
     * @param height Region height
     * @param x Screen X
     * @param y Screen Y
     * @param image Source image
     * @param g destination graphics
     */
    public static void drawImageTo(int srcX, int srcY, int width, int height, int x, int y, Image image, Graphics g) {
        // Same cropping as drawImageClipped but into the given Graphics, so loadAssets can compose
        // off-screen images; scrollY is still added.
        g.setClip(0, 0, viewWidth, 128);
        g.clipRect(x, scrollY + y, width, height);
        g.drawImage(image, x - srcX, scrollY + y - srcY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws a clipped image centered horizontally.
     *
     * @param srcX Source left
     * @param srcY Source top
     * @param width Region width
     * @param height Region height
     * @param centerX Center X
     * @param y Screen Y
     * @param image Source image
     */
    public static void drawImageCentered(int srcX, int srcY, int width, int height, int centerX, int y, Image image) {
        // Centres the crop on centerX and does not add scrollY; width 160 at centerX 88, for
        // example, covers x 8 to 167.
        graphics.setClip(0, 0, viewWidth, 128);
        graphics.clipRect(centerX - (width >> 1), y, width, height);
        graphics.drawImage(image, centerX - srcX - (width >> 1), y - srcY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws a clipped region of an image.
     *
     * @param srcX Source left
     * @param srcY Source top
     * @param width Region width
     * @param height Region height
     * @param x Screen X
     * @param y Screen Y
     * @param image Source image
     */
    public static void drawImageAt(int srcX, int srcY, int width, int height, int x, int y, Image image) {
        // The clip covers the whole 176 by 208 screen and scrollY is not added, so HUD text and
        // icons can be drawn in the bands outside the play area.
        graphics.setClip(0, 0, 176, 208);
        graphics.clipRect(x, y, width, height);
        graphics.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws text using the custom font.
     *
     * @param text Text string
     * @param x Screen X
     * @param y Screen Y
     * @param centered Center horizontally
     */
    public static void drawText(String text, int x, int y, boolean centered) {
        // Lower-case letters map to the same glyphs as upper case.
        char[] cs = text.toUpperCase().toCharArray();
        int advance = 0;

        if (centered) {
            // Centring moves x left by 5 pixels for every character, spaces included.
            x -= text.length() * 5;
        }

        for (int index = 0; index < text.length(); index++) {
            if (cs[index] == ' ') {
                advance += 3;
            } else {
                int glyphWidth;
                int row;
                int col;

                // Letters sit in row 0 at 5-pixel steps, and each column after M and after W lies
                // one pixel further right because those glyphs are wider. For example, 'N' starts
                // at 13*5+1 = 66 and 'X' at 23*5+2 = 117.
                if (cs[index] >= 'A' && cs[index] <= 'Z') {
                    glyphWidth = 5;
                    row = 0;
                    col = (cs[index] - 65) * 5;

                    if (cs[index] > 'M') {
                        ++col;
                    }
                    if (cs[index] > 'W') {
                        ++col;
                    }
                    if (cs[index] == 'I') {
                        glyphWidth = 2;
                    }
                    if (cs[index] == 'W') {
                        glyphWidth = 7;
                    }
                    if (cs[index] == 'M') {
                        glyphWidth = 6;
                    }
                } else if (cs[index] >= '0' && cs[index] <= '9') {
                    glyphWidth = 5;
                    row = 1;
                    col = (cs[index] - 48) * 5;
                } else {
                    glyphWidth = 5;
                    row = 2;
                    if (cs[index] == '\u00d1') {
                        col = 45;
                        glyphWidth = 6;
                    } else {
                        col = 0;
                    }
                }

                // Font rows are 6 pixels tall, so the row index times 6 gives the source y.
                drawImageAt(col, row * 6, glyphWidth, 6, x + advance, y, fontImage);
                advance += glyphWidth;
            }
        }
    }

    /**
     * Places every free kind-1 enemy at once in a line moving left at 200. Each enemy is 21 pixels
     * further right than the last, with y at baseY plus up to 31 either way, so baseY 40 spreads
     * them over y 9 to 71.
     */
    public void spawnRowOne(int baseY) {
        int offset = 0;

        for (int i = 0; i < enemyCount; ++i) {
            if (!enemies[i].active && enemies[i].kind == 1) {
                enemies[i].reset();
                enemies[i].setPositionAndVelocity(viewWidth + offset, baseY + (random.nextInt() % 32), -200, 0);
                offset += 21;
            }
        }
    }

    /**
     * Same line-up for kind 3, but 30 pixels apart and standing still; health is set to 0 here,
     * while spawnPincers sets 1.
     */
    public void spawnRowThree(int baseY) {
        int offset = 0;

        for (int i = 0; i < enemyCount; ++i) {
            if (!enemies[i].active && enemies[i].kind == 3) {
                enemies[i].reset();
                enemies[i].setPositionAndVelocity(viewWidth + offset, baseY + (random.nextInt() % 32), 0, 0);
                enemies[i].health = 0;
                offset += 30;
            }
        }
    }

    /**
     * Every free kind-3 enemy starts at the right edge at y 56, moving left at 150. Its vertical
     * speed comes from rowOffsets in turn, and ticks starts at 10.
     */
    public void spawnPincers() {
        int index = 0;

        for (int i = 0; i < enemyCount; ++i) {
            if (!enemies[i].active && enemies[i].kind == 3) {
                enemies[i].reset();
                enemies[i].setPositionAndVelocity(viewWidth, 56, -150, rowOffsets[index]);
                enemies[i].health = 1;
                enemies[i].ticks = 10;
                ++index;
            }
        }
    }

    /**
     * Only resets, without setting position or velocity, for schedule kinds that have no spawner
     * of their own; runEvent's default case lands here, as with kinds 4 and 5 in level one.
     */
    public void resetKind(int kind) {
        for (int i = 0; i < enemyCount; ++i) {
            if (!enemies[i].active && enemies[i].kind == kind) {
                enemies[i].reset();
            }
        }
    }

    /**
     * Even slots enter at y -16 moving down at 150, and odd slots enter at y 128 moving up at 150.
     * x starts 50 pixels inside the right edge and steps 48 after every second spawn, so enemies
     * come in pairs at 126, 126, 174, 174 and so on.
     */
    public void spawnRowTwo() {
        int count = 0;
        int offset = 0;

        for (int i = 0; i < enemyCount; ++i) {
            if (!enemies[i].active && enemies[i].kind == 2) {
                enemies[i].reset();
                enemies[i].setPositionAndVelocity(viewWidth - 50 + offset, -16 + (i % 2) * (halfHeight + 16), -200, 150 - (i % 2) * 300);
                ++count;
                if (count % 2 == 0) {
                    offset += 48;
                }
            }
        }
    }

    /**
     * Like spawnRowTwo, but each enemy is 30 pixels right of the previous one, so no two share an
     * x.
     */
    public void spawnRowTwoAlt() {
        int offset = 0;

        for (int i = 0; i < enemyCount; ++i) {
            if (!enemies[i].active && enemies[i].kind == 2) {
                enemies[i].reset();
                enemies[i].setPositionAndVelocity(viewWidth - 50 + offset, -16 + (i % 2) * (halfHeight + 16), -200, 150 - (i % 2) * 300);
                offset += 30;
            }
        }
    }

    /**
     * Kind-10 enemies line up 7 pixels apart at y 57 plus up to 43 either way, moving left at 100.
     */
    public void spawnRowTen() {
        int offset = 0;

        for (int i = 0; i < enemyCount; ++i) {
            if (!enemies[i].active && enemies[i].kind == 10) {
                enemies[i].reset();
                enemies[i].setPositionAndVelocity(viewWidth + offset, 57 + (random.nextInt() % 44), -100, 0);
                offset += 7;
            }
        }
    }

    /**
     * Kind-11 enemies line up 30 pixels apart at y 60 plus up to 41 either way, moving left at
     * 250.
     */
    public void spawnRowEleven() {
        int offset = 0;

        for (int i = 0; i < enemyCount; ++i) {
            if (!enemies[i].active && enemies[i].kind == 11) {
                enemies[i].reset();
                enemies[i].setPositionAndVelocity(viewWidth + offset, 60 + (random.nextInt() % 42), -250, 0);
                offset += 30;
            }
        }
    }

    /**
     * Only the first free kind-13 enemy is used; health carries the lane and is written before
     * reset, and no position is given here.
     */
    public void spawnWasp2(int lane) {
        for (int i = 0; i < enemyCount; ++i) {
            if (!enemies[i].active && enemies[i].kind == 13) {
                enemies[i].health = lane;
                enemies[i].reset();
                return;
            }
        }
    }

    /**
     * Kind-12 enemies enter from below at x 186 plus up to 81 either way. The first starts at y
     * 128 and each further one 12 pixels lower, all moving up and left at (-150, -125).
     */
    public void spawnRowTwelve() {
        int offset = 0;

        for (int i = 0; i < enemyCount; ++i) {
            if (!enemies[i].active && enemies[i].kind == 12) {
                enemies[i].reset();
                enemies[i].setPositionAndVelocity(186 + (random.nextInt() % 82), 128 + offset, -150, -125);
                offset += 12;
            }
        }
    }

    /**
     * Uses only the first free kind-9 enemy. state keeps param; param 1 puts it low at y 86 and
     * any other value at y 18.
     */
    public void spawnTurret(int param) {
        for (int i = 0; i < enemyCount; ++i) {
            if (!enemies[i].active && enemies[i].kind == 9) {
                enemies[i].reset();
                enemies[i].state = param;
                if (param == 1) {
                    enemies[i].setPositionAndVelocity(viewWidth, 86, -200, 0);
                } else {
                    enemies[i].setPositionAndVelocity(viewWidth, 18, -200, 0);
                }
                return;
            }
        }
    }

    /**
     * Dispatches one schedule entry: positive codes spawn waves, -1 and -2 are the speed and
     * pickup events, 16 resets enemies 0 and 1 whatever their state, and any other code falls
     * through to resetKind.
     */
    public void runEvent(int code, int param) {
        switch (code) {
            case 1:
                spawnRowOne(param);
                break;
            case 2:
                spawnRowTwo();
                break;
            case 3:
                spawnRowThree(param);
                break;
            case EVENT_SPEED:
                speed = param;
                break;
            case EVENT_PICKUP:
                spawnPickup(viewWidth - 1, 80, param);
                break;
            case 7:
                spawnPincers();
                break;
            case 8:
                spawnRowTwoAlt();
                break;
            case 9:
                spawnTurret(param);
                break;
            case 10:
                spawnRowTen();
                break;
            case 11:
                spawnRowEleven();
                break;
            case 12:
                spawnRowTwelve();
                break;
            case 13:
                spawnWasp2(param);
                break;
            case 16:
                enemies[0].reset();
                enemies[1].reset();
                break;
            default:
                resetKind(code);
        }
    }

    public void drawLevelOne() {
        // Translating by 28 moves the origin below the top status bar; each level draw does this
        // before painting the play area.
        graphics.translate(0, 28);
        tileLayer.scrollTo(mapOffset, 0);
        tileLayer.paint(graphics);
        // Each roots strip is drawn twice, 250 pixels apart, so one copy fills the gap as the
        // other slides off. scrollX runs 0, -2 and so on down to -250, then restarts at 0,
        // matching the 250-pixel strip width.
        drawImageClipped(0, 0, 250, 36, scrollX, 0, rootsImage);
        drawImageClipped(0, 0, 250, 36, scrollX + 250, 0, rootsImage);
        drawImageClipped(0, 38, 250, 50, scrollX, 78, rootsImage);
        drawImageClipped(0, 38, 250, 50, scrollX + 250, 78, rootsImage);
        if (scrollX <= -250) {
            scrollX = 0;
        }
        scrollX -= 2;

        // Enemies are painted after the tiles and roots so they appear in front.
        for (int i = 0; i < enemyCount; ++i) {
            if (enemies[i].active) {
                enemies[i].paint(graphics);
            }
        }

    }

    public void drawLevelTwo() {
        // At speed 3 or more, frameCount % 3 jitters the origin by -1 to +1 pixel to shake the
        // screen.
        if (speed < 3) {
            graphics.translate(0, 28);
        } else {
            graphics.translate(0, 27 + (frameCount % 3));
        }
        int x1 = 0;
        int x2 = 0;
        int x3 = 0;
        int x4 = 0;

        // Advance the four parallax layers once per speed step
        for (int step = 0; step < speed; ++step) {
            parallax1 -= 4;
            if (parallax1 <= -screenWidth) {
                parallax1 = 0;
            }
            // Each layer is drawn twice, at its offset and at that offset plus screenWidth folded
            // back into range, so the two copies tile seamlessly; parallax1 at -4, for example,
            // gives x1 = 172. Per step the layers move 4, 2, 1 and, on even frames only, 1 pixel.
            x1 = parallax1 + screenWidth;
            if (x1 > screenWidth) {
                x1 -= screenWidth;
            }
            parallax2 -= 2;
            if (parallax2 <= -screenWidth) {
                parallax2 = 0;
            }
            x2 = parallax2 + screenWidth;
            if (x2 > screenWidth) {
                x2 -= screenWidth;
            }
            parallax3--;
            if (parallax3 <= -screenWidth) {
                parallax3 = 0;
            }
            x3 = parallax3 + screenWidth;
            if (x3 > screenWidth) {
                x3 -= screenWidth;
            }
            if (frameCount % 2 == 0) {
                parallax4--;
            }
            if (parallax4 <= -screenWidth) {
                parallax4 = 0;
            }
            x4 = parallax4 + screenWidth;
            if (x4 > screenWidth) {
                x4 -= screenWidth;
            }
        }

        // Layers are drawn far to near, parallax4 then the two parallax3 bands and then parallax2,
        // so nearer strips overlap farther ones.
        drawImageClipped(0, 48, 176, 33, parallax4, 48, rootsImage);
        drawImageClipped(0, 48, 176, 33, x4, 48, rootsImage);
        drawImageClipped(0, 33, 176, 15, parallax3, 33, rootsImage);
        drawImageClipped(0, 33, 176, 15, x3, 33, rootsImage);
        drawImageClipped(0, 81, 176, 15, parallax3, 80, rootsImage);
        drawImageClipped(0, 81, 176, 15, x3, 80, rootsImage);
        drawImageClipped(0, 19, 176, 14, parallax2, 19, rootsImage);
        drawImageClipped(0, 19, 176, 14, x2, 19, rootsImage);
        drawImageClipped(0, 96, 176, 14, parallax2, 95, rootsImage);
        drawImageClipped(0, 96, 176, 14, x2, 95, rootsImage);
        drawTiles(scrollX);
        // The map scrolls 2 pixels per frame only in frames 211 to 641 and 1326 to 1560, and after
        // frame 2700 by 2 pixels per speed step; between those windows the walls hold still while
        // the background keeps moving.
        if (frameCount > 210 && frameCount < 642) {
            scrollX += 2;
        }
        if (frameCount > 1325 && frameCount < 1561) {
            scrollX += 2;
        }

        for (int step = 0; step < speed; ++step) {
            if (frameCount > 2700) {
                scrollX += 2;
            }
        }

        // Pulling the scroll back 8 pixels whenever it reaches column 233 holds the map near its
        // right end; drawTiles reads up to 22 columns past the scroll column in a 256-wide row.
        if (scrollX >> 3 >= 233) {
            scrollX -= 8;
        }

        // Enemies 0..2, the wall spawns of runScheduleB, are painted before the front strips so
        // the strips cover them; the rest are painted after.
        for (int index = 0; index < 3; ++index) {
            if (enemies[index].active) {
                enemies[index].paint(graphics);
            }
        }

        // The front strips move 4 pixels per step, faster than any other layer.
        drawImageClipped(0, 0, 176, 19, parallax1, 0, rootsImage);
        drawImageClipped(0, 0, 176, 19, x1, 0, rootsImage);
        drawImageClipped(0, 110, 176, 19, parallax1, 109, rootsImage);
        drawImageClipped(0, 110, 176, 19, x1, 109, rootsImage);

        for (int index = 3; index < enemyCount; ++index) {
            if (enemies[index].active) {
                enemies[index].paint(graphics);
            }
        }

    }
    
    public void drawTiles(int offset) {
        // Covers the play area with 16 by 16 blocks taken from every other 8-pixel map cell, 8
        // block rows by 12 block columns. Each block reads mapData at the scroll column (offset >>
        // 3) plus row * mapWidth plus col.
        for (int row = 0; row < 16; row += 2) {
            for (int col = 0; col < 24; col += 2) {
                int screenX = col << 3;
                int screenY = row << 3;
                byte tileId = mapData[(offset >> 3) + row * mapWidth + col];

                // Collapse tile variants onto their base tile
                if (tileId == 1 || tileId == 6 || tileId == 7) {
                    tileId = 0;
                }
                if (tileId == 3 || tileId == 8 || tileId == 9) {
                    tileId = 2;
                }
                if (tileId == 5 || tileId == 10 || tileId == 11) {
                    tileId = 4;
                }
                if (tileId == 13 || tileId == 18 || tileId == 19) {
                    tileId = 12;
                }
                if (tileId == 15 || tileId == 20 || tileId == 21) {
                    tileId = 14;
                }
                if (tileId == 17 || tileId == 22 || tileId == 23) {
                    tileId = 16;
                }
                if (tileId == 25 || tileId == 30 || tileId == 31) {
                    tileId = 24;
                }
                if (tileId == 27 || tileId == 32 || tileId == 33) {
                    tileId = 26;
                }
                if (tileId == 29 || tileId == 34 || tileId == 35) {
                    tileId = 28;
                }

                // Tile 14 is never drawn. Source cells are 8 pixels, six to a row, starting at x
                // 218 of enemyImage; id 26 comes from x 218 + 16 = 234, y 32. Each block is moved
                // left by offset % 16.
                if (tileId != 14) {
                    drawImageClipped(218 + (tileId % 6 << 3), (tileId / 6 << 3), 16, 16, screenX - (offset % 16), screenY, enemyImage);
                }
            }
        }
    }

    public void drawLevelThree() {
        graphics.translate(0, 28);
        // The vertical scroll keeps the player near mid-view: posY + 8 - 64, clamped to 0..16
        // because the 18-row map is 144 pixels tall against a 128-pixel view. posY 70, for
        // example, gives 14.
        scrollY = player.posY + 8 - 64;

        if (scrollY > 16) {
            scrollY = 16;
        }
        if (scrollY < 0) {
            scrollY = 0;
        }
        tileLayer.scrollTo(mapOffset, scrollY);
        // TileScroller takes the positive value, while drawImageClipped adds scrollY, so the value
        // is negated afterwards to lift every sprite by the same amount.
        scrollY = -scrollY;
        tileLayer.paint(graphics);

        for (int i = 0; i < enemyCount; ++i) {
            if (enemies[i].active) {
                enemies[i].paint(graphics);
            }
        }

    }

    // Fires the next scheduled event once its frame gap has elapsed
    public void runScheduleA() {
        if (spawnGaps[scheduleCursor] == frameCount - scheduleIndex) {
            scheduleIndex += spawnGaps[scheduleCursor];
            runEvent(spawnKinds[scheduleCursor], spawnParams[scheduleCursor]);
            ++scheduleCursor;
        }
        // Level one scrolls its map by one pixel per frame regardless of speed.
        mapOffset++;
    }

    public void runScheduleB() {
        // cooldown counts down every frame, and new wall spawns wait until it reaches 0.
        if (cooldown > 0) {
            --cooldown;
        }

        if (cooldown <= 0) {
            // Checks column 23 past the scroll column, just beyond the right edge. Tile 16 or 22
            // on the top row launches a wall enemy from y -7 moving down-left, and tile 18 or 12
            // on row 15 launches one from y 135 moving up-left. Either launch sets an 8-frame
            // cooldown.
            byte tileAbove = mapData[(scrollX >> 3) + 23];
            if (tileAbove == 16 || tileAbove == 22) {
                enemies[activeIndex].reset();
                enemies[activeIndex].setPositionAndVelocity(viewWidth + 8, -7, -200, 200);
                cooldown = 8;
            }

            // The free slot is picked again between the two checks so the top and bottom can both
            // launch in one frame. The loop keeps the highest free index among 0..2, or the
            // previous slot when all three are busy.
            for (int slot = 0; slot < 3; ++slot) {
                if (!enemies[slot].active) {
                    activeIndex = slot;
                }
            }

            byte tileBelow = mapData[(scrollX >> 3) + 23 + mapWidth * 15];
            if (tileBelow == 18 || tileBelow == 12) {
                enemies[activeIndex].reset();
                enemies[activeIndex].setPositionAndVelocity(viewWidth + 8, 135, -200, -200);
                cooldown = 8;
            }
        }

        for (int slot = 0; slot < 3; ++slot) {
            if (!enemies[slot].active) {
                activeIndex = slot;
            }
        }

        // Same schedule mechanism as runScheduleA on the level-two tables; this level's map scroll
        // comes from drawLevelTwo instead.
        if (eventGaps[scheduleCursor] == frameCount - scheduleIndex) {
            scheduleIndex += eventGaps[scheduleCursor];
            runEvent(eventKinds[scheduleCursor], eventParams[scheduleCursor]);
            ++scheduleCursor;
        }

        // Outside the band posY 18 to 102 the player loses 9 health per frame unless flashTimer is
        // running.
        if ((player.posY > 102 || player.posY < 18) && Player.flashTimer <= 0) {
            player.health -= 9;
        }

    }

    public static void updateHeat() {
        for (int row = 0; row < 12; ++row) {
            for (int col = 0; col < 9; ++col) {
                if (heatGrid[row][col] < 4) {
                    // Each cell is a 16 by 25 frame from column 40 of shipImage, chosen by the
                    // cell value times 25, laid in a brick pattern: x = row*16 minus 8 on odd
                    // columns, y = col*18 - 12. Row 0, column 1, for example, lands at x -8, y 6.
                    drawImageClipped(40, heatGrid[row][col] * 25, 16, 25, -8 * (col % 2) + row * 16, -12 + col * 18, shipImage);
                }
            }
        }

        for (int row = 0; row < 12; ++row) {
            for (int col = 0; col < 9; ++col) {
                // Only cells inside a square of half-size tension/2 around cell (6, 4) change, by
                // one step per call, so the fade spreads outward as tension grows. tension 10, for
                // example, reaches rows 2 to 10 and all 9 columns.
                if (Math.abs(row - 6) < tension / 2 && Math.abs(col - 4) < tension / 2) {
                    if (endingMode) {
                        if (heatGrid[row][col] < 4) {
                            ++heatGrid[row][col];
                        }
                    } else if (heatGrid[row][col] > 0) {
                        --heatGrid[row][col];
                    }
                }
            }
        }

        ++tension;
    }

    public void drawEffects() {
        for (int i = 0; i < effectCount; ++i) {
            // State-2 effects are chain explosions drawn by frame from fixed crops of the
            // explosion sheet, with frame 2 reusing frame 0's crop. Each crop's offset from posX
            // and posY keeps the different sizes centred. All other effects paint themselves.
            if (effects[i].active && effects[i].state == 2) {
                switch (effects[i].frame) {
                    case 0:
                    case 2:
                        drawImageClipped(100, 30, 24, 23, effects[i].posX - 3, effects[i].posY - 3, explosionImage);
                        break;
                    case 1:
                        drawImageClipped(97, 1, 30, 28, effects[i].posX - 6, effects[i].posY - 6, explosionImage);
                        break;
                    case 3:
                        drawImageClipped(102, 54, 20, 19, effects[i].posX - 1, effects[i].posY - 1, explosionImage);
                        break;
                    case 4:
                        drawImageClipped(106, 74, 11, 10, effects[i].posX + 4, effects[i].posY + 4, explosionImage);
                }
            } else {
                effects[i].paint(graphics);
            }
        }
    }

    public void runLevelThree() {
        if (levelThreeGaps[scheduleCursor] == frameCount - scheduleIndex) {
            scheduleIndex += levelThreeGaps[scheduleCursor];
            runEvent(levelThreeKinds[scheduleCursor], levelThreeParams[scheduleCursor]);
            ++scheduleCursor;
        }

        // The map stops at 6858 while enemies[1] still has lifetime, and may run on to 6928 once
        // it has none.
        if (enemies[1].lifetime > 0) {
            if (mapOffset < 6858) {
                mapOffset += speed;
            }
        } else if (mapOffset < 6928) {
            mapOffset += speed;
        }
        // Map cell under the player's centre (posX+4, posY+4), using a row stride of 888 plus the
        // scroll column. posX 20, posY 50 and mapOffset 800 give 3 + 6*888 + 100 = 5431.
        int tileIndex = (player.posX + 4) / 8 + ((player.posY + 4) / 8) * 888 + mapOffset / 8;
        if (Player.flashTimer <= 0) {
            // The first group of tile ids costs 4 health per frame and the second group is
            // harmless. Every other id costs 10 and plays the hit sound. All of this is skipped
            // while flashTimer runs.
            switch (mapData[tileIndex]) {
                case 2:
                case 7:
                case 17:
                case 23:
                case 44:
                case 47:
                case 49:
                case 55:
                case 81:
                case 83:
                case 87:
                case 96:
                case 97:
                case 108:
                case 111:
                case 112:
                case 113:
                    player.health -= 4;
                    break;
                case 42:
                case 43:
                case 58:
                case 59:
                case 74:
                case 75:
                case 88:
                case 89:
                case 90:
                case 91:
                case 103:
                case 104:
                case 105:
                case 106:
                case 107:
                    break;
                default:
                    player.health -= 10;
                    playSound(6, 1);
            }
        }

        // spawnPickup returns while a pickup is active, so in level three a new one launches as
        // soon as the last ends, its kind cycling through 0..8.
        spawnPickup(viewWidth - 1, 80, frameCount % 9);
    }

    public void updateGame() {
        // The start sound plays on a level's second frame, because frameCount is still 1 there
        // before the increment.
        if (frameCount == 1) {
            playSound(3, 1);
        }
        ++frameCount;
        if (leavingLevel) {
            // While leaving, flashTimer is held at 20 so the damage checks are skipped, the ship
            // flies right 5 pixels per frame, and endingMode false makes the grid cover the
            // screen.
            Player.flashTimer = 20;
            player.frame = frameCount % 8;
            player.posX += 5;
            endingMode = false;
            // Holding tension at 34 or more skips the first part of the fade once the ship is past
            // x 128; before that, the reset at the end of the frame keeps it at 0.
            if (tension < 34) {
                tension = 34;
            }

            if (player.posX > viewWidth && tension > 70) {
                playSound(5, 1);
                tension = 0;
                // Levels are tested in the order 3, 2, 1, so a loader that raises level cannot
                // trigger the next test in the same frame.
                if (level == 3) {
                    startCredits();
                }
                if (level == 2) {
                    loadLevelThree();
                }
                if (level == 1) {
                    loadLevelTwo();
                }
            }
        }

        handleInput();

        // Touching any active enemy costs 11 health and plays the hit sound unless flashTimer is
        // running.
        for (int i = 0; i < enemyCount; ++i) {
            if (enemies[i].active) {
                enemies[i].update(player.posX, player.posY, true);
                if (enemies[i].collidesWith(player) && Player.flashTimer <= 0) {
                    player.health -= 11;
                    playSound(6, 1);
                }
            }
        }

        switch (level) {
            case 1:
                runScheduleA();
                break;
            case 2:
                runScheduleB();
                break;
            case 3:
                runLevelThree();
        }

        updatePickup();
        updateBullets();
        updateEffects();
        graphics.setColor(0, 0, 0);
        graphics.fillRect(112, 173, 192, 40);
        // The health bar is health/2 pixels wide, so 128 gives 64. Its green channel is
        // (health*3/2)+8, clamped to 0..255, so 128 gives 200 and the bar reddens as health falls.
        int heatColor = (player.health * 3 >> 1) + 8;
        if (heatColor > 255) {
            heatColor = 255;
        }
        if (heatColor < 0) {
            heatColor = 0;
        }
        graphics.setColor(255, heatColor, 0);
        graphics.fillRect(112, 173, player.health >> 1, 15);
        int chargeColor = 124 + (player.chargeMeter >> 1);
        if (chargeColor > 255) {
            chargeColor = 255;
        }
        if (chargeColor < 0) {
            chargeColor = 0;
        }
        graphics.setColor(chargeColor, chargeColor, 0);
        // A charge meter of 256 or more flashes white on even frames.
        if (player.chargeMeter >= 256 && frameCount % 2 == 0) {
            graphics.setColor(255, 255, 255);
        }
        graphics.fillRect(118, 189, player.chargeMeter >> 2, 15);
        // Status bar: the first 23 characters of message over a red strip, then the top and bottom
        // bands of the menu frame.
        graphics.setClip(0, 0, 176, 28);
        graphics.setColor(203, 10, 0);
        graphics.fillRect(6, 5, 138, 14);
        drawText(message.substring(0, Math.min(23, message.length())), 10, 7, false);
        graphics.setClip(0, 0, 176, 28);
        graphics.drawImage(menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 156, 176, 53);
        graphics.drawImage(menuImage, 0, 127, Graphics.TOP | Graphics.LEFT);
        scrollMessage();
        drawText(new StringBuffer().append(score).toString(), 38, 177, true);
        drawText(new StringBuffer().append(Player.lives).toString(), 38, 184, true);
        // Each pair of player modes shares one 8 by 8 icon from shipImage, and any other mode gets
        // a fourth icon.
        switch (Player.mode) {
            case Player.KIND_WALKER_A:
            case Player.KIND_WALKER_B:
                drawImageAt(48, 192, 8, 8, 84, 195, shipImage);
                break;
            case Player.KIND_CRAWLER_A:
            case Player.KIND_CRAWLER_B:
                drawImageAt(48, 184, 8, 8, 84, 195, shipImage);
                break;
            case Player.KIND_SPLITTER:
            case Player.KIND_SPLIT_CHILD:
                drawImageAt(40, 184, 8, 8, 84, 195, shipImage);
                break;
            default:
                drawImageAt(40, 192, 8, 8, 84, 195, shipImage);
        }

        // The level is drawn after the HUD, and its translate by 28 then applies to everything
        // painted later in this frame.
        switch (level) {
            case 1:
                drawLevelOne();
                break;
            case 2:
                drawLevelTwo();
                break;
            case 3:
                drawLevelThree();
        }

        player.paint(graphics);

        for (int i = 0; i < bulletCount; ++i) {
            bullets[i].paint(graphics);
        }

        drawEffects();

        for (int i = 0; i < particleCount; ++i) {
            particles[i].paint(graphics);
        }

        pickup.paint(graphics);
        // At 0 health or below a chain explosion starts at the player before die; spawnBurst plays
        // no sound then.
        if (player.health <= 0) {
            spawnBurst(player.posX, player.posY, 2, 3, 4);
            player.die();
        }

        if (frameCount < 50) {
            drawShadowText(255, 255, 255, Assets.levelTitles[level], 88, 60, 1);
        }

        // During normal play tension is held at 0 after frame 26, so the opening uncover runs only
        // during the first 26 frames.
        if (!leavingLevel && frameCount > 26 && !ending) {
            tension = 0;
        }
        if (leavingLevel && player.posX < 128) {
            tension = 0;
        }
        updateHeat();
        // While quitting, tension gains 5 per frame, 1 in updateHeat and 4 here, so it passes 26
        // on the sixth frame and menu state 4 takes over.
        if (ending && !leavingLevel) {
            tension += 4;
        }
        if (ending && tension > 26 && !endingMode) {
            screenState = 4;
            keyCode = 0;
            ending = false;
        }

        // With endingMode true the ending flag is just cleared once tension passes 32.
        if (ending && tension > 32 && endingMode) {
            ending = false;
        }

    }

    public void startCredits() {
        // endingMode true makes the heat grid uncover the credits.
        screenState = -99;
        frameCount = 0;
        endingMode = true;
        creditY = 148;
    }

    public void runCredits() {
        ++frameCount;
        // The credits don't scroll: clears level three's offset, set last by the frame that
        // started them.
        scrollY = 0;
        graphics.translate(0, 28);
        if (frameCount > 26 && !ending) {
            tension = 0;
        }

        updateEffects();
        // Timed bursts: single chain explosions at frames 80, 100 and 120, one every frame from
        // 150 to 175, and four debris bursts at the centre at frame 181.
        if (frameCount == 80) {
            spawnBurst(75, 55, 2, 2, 1);
        }

        if (frameCount == 100) {
            spawnBurst(85, 65, 2, 2, 1);
        }

        if (frameCount == 120) {
            spawnBurst(60, 50, 2, 2, 1);
        }

        if (frameCount >= 150 && frameCount <= 175) {
            spawnBurst(75, 55, 2, 5, 25);
        }

        if (frameCount == 181) {
            tension = 0;
            spawnBurst(75, 60, 0, 1, 4);
            spawnBurst(75, 60, 0, 10, 13);
            spawnBurst(75, 60, 0, 1, 4);
            spawnBurst(75, 60, 0, 10, 13);
        }

        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 176, 128);

        // Places 25 star dots by fixed multipliers taken modulo the play area, so the layout is
        // the same every frame; the source row cycles by (row+col) % 4.
        for (int row = 0; row < 5; ++row) {
            for (int col = 0; col < 5; ++col) {
                drawImageClipped(173, (row + col) % 4 << 2, 5, 5, (col * 364 + row * 67) % 176, (col * 54 + row * 243) % 128, introImage1);
            }
        }

        // The large intro picture shows until frame 170.
        if (frameCount < 170) {
            drawImageClipped(0, 0, 67, 67, 40, 30, introImage1);
        }

        drawEffects();
        if (frameCount > 180) {
            --creditY;
        }

        // The second block begins 150 pixels below the first, and both rise together with creditY.
        for (int i = 0; i < Assets.creditsLines1.length; ++i) {
            drawShadowText(255, 255, 200, Assets.creditsLines1[i], 88, creditY + i * 16, 0);
        }

        for (int i = 0; i < Assets.creditsLines2.length; ++i) {
            drawShadowText(255, 255, 200, Assets.creditsLines2[i], 88, 150 + creditY + i * 16, 0);
        }

        // After frame 700 the prompt blinks, 15 frames on and 15 off.
        if (frameCount > 700 && frameCount % 30 < 15) {
            drawShadowText(255, 255, 255, "INSERT COIN", 88, 58, 1);
        }

        updateHeat();
        if (ending) {
            tension += 4;
        }
        // When leaving with endingMode false, tension gains 5 per frame and passes 40 on the ninth
        // frame; the intro, state 1, then takes over.
        if (ending && tension > 40 && !endingMode) {
            screenState = 1;
            subState = 1;
            keyCode = 0;
            ending = false;
        }

        if (ending && tension > 32 && endingMode) {
            ending = false;
        }

        // The credits end by themselves at frame 1000, or earlier when any key is held after frame
        // 700.
        if (frameCount == 1000) {
            ending = true;
            endingMode = false;
            tension = 0;
        } else if (frameCount > 700 && keyHeld) {
            ending = true;
            endingMode = false;
            tension = 0;
        }

    }

    public void loadLevelOne() {
        level = 1;
        // level must be set first: resetLevel shows the matching title and raises maxLevel.
        // enemyCount still holds the old pool's size, 0 before the first load.
        resetLevel();
        ending = false;
        // The 1472-byte map is 92 columns by 16 rows, matching the setSource call below.
        mapData = readResource("/mapa1.map", 1472);
        tileImage = loadImage("/tile1");
        tileLayer = new TileScroller();
        tileLayer.allocate(viewWidth, 128);
        tileLayer.setSource(mapData, 92, 16, tileImage, 22);
        rootsImage = loadImage("/raices");
        enemyImage = loadImage("/malos-raices");
        cannonImage = loadImage("/gusano2");
        // Pool layout: 0 is the Boss, 1 to 8 Fly, 9 to 16 Ant, 17 to 24 Moth, and 25 the
        // Centipede.
        enemyCount = 26;
        enemies = new Insect[enemyCount];
        int index = 0;
        enemies[index++] = new Boss(enemyImage, 44, 41, 1, 0, 0);

        for (int i = index; i < index + 8; ++i) {
            enemies[i] = new Fly(enemyImage, 20, 14, 2, 17, 80);
        }

        index += 8;

        for (int i = index; i < index + 8; ++i) {
            enemies[i] = new Ant(enemyImage, 27, 20, 4, 17, 0);
        }

        index += 8;

        for (int i = index; i < index + 8; ++i) {
            enemies[i] = new Moth(enemyImage, 16, 16, 7, 0, -2);
        }

        index += 8;
        enemies[index++] = new Centipede(cannonImage, 44, 41, 2, 0, 0);
    }

    public void resetLevel() {
        // Deactivates the bullets, the current enemy pool at the current enemyCount and 24 entries
        // of Player.enemies. It then puts the player at (10, 58) and rewinds the scroll, schedule
        // and frame counters.
        showMessage(Assets.levelTitles[level]);

        int i;
        for (i = 0; i < bulletCount; ++i) {
            bullets[i].deactivate();
        }

        for (i = 0; i < enemyCount; ++i) {
            enemies[i].deactivate();
        }

        for (i = 0; i < 24; ++i) {
            Player.enemies[i].deactivate();
        }
        
        // maxLevel keeps the highest level reached so far.
        JalreRelMidlet.maxLevel = Math.max(JalreRelMidlet.maxLevel, level);
        leavingLevel = false;
        // endingMode true makes the heat grid uncover the new level during its first frames.
        endingMode = true;
        mapOffset = 0;
        player.posX = 10;
        player.posY = 58;
        scrollX = 0;
        scheduleCursor = 0;
        frameCount = 0;
        scheduleIndex = 0;
        // The level starts at speed 1; schedule kind -1 events change it later.
        speed = 1;
        pickup.deactivate();
    }

    /**
     * Loads level 2 assets and state.
     * @see #updateGame()
     */
    public void loadLevelTwo() {
        level = 2;
        resetLevel();
        // enemyCount changes only after resetLevel has deactivated the old pool at its old size.
        enemyCount = 34;
        // The 4096 bytes give 16 rows of the 256-wide map that mapWidth describes.
        mapData = readResource("/mapa2.map", 4096);
        // Level two draws its map with drawTiles, so the tile renderer and its sheet are dropped.
        tileImage = null;
        tileLayer = null;
        enemyImage = loadImage("/malos-nivel2");
        cannonImage = loadImage("/canon");
        rootsImage = loadImage("/nivel2");
        enemies = new Insect[enemyCount];

        // Slots 0 to 2 must stay first, because runScheduleB and drawLevelTwo address the wall
        // spawns by index. 3 to 10 are Spore, 11 to 16 Cricket, 17 to 28 Beetle, 29 and 30 Wasp2,
        // 31 Beetle2, and 32 and 33 Wasp.
        for (int i = 0; i < 3; ++i) {
            enemies[i] = new Insect2(enemyImage, 16, 16, 0, 0, 0);
        }

        for (int i = 3; i < 11; ++i) {
            enemies[i] = new Spore(enemyImage, 24, 19, 4, 175, 0);
        }

        for (int i = 11; i < 17; ++i) {
            enemies[i] = new Cricket(enemyImage, 29, 16, 2, 129, 48);
        }

        for (int i = 17; i < 29; ++i) {
            enemies[i] = new Beetle(enemyImage, 17, 16, 5, 201, 0);
        }

        for (int i = 29; i < 31; ++i) {
            enemies[i] = new Wasp2(enemyImage, 16, 16, 3, 158, 0);
        }

        enemies[31] = new Beetle2(cannonImage, 73, 70, 0, 0, 0);
        enemies[32] = new Wasp(enemyImage, 16, 16, 3, 158, 48);
        enemies[33] = new Wasp(enemyImage, 16, 16, 3, 158, 48);
    }

    public void loadLevelThree() {
        level = 3;
        resetLevel();
        enemyCount = 8;
        // The 15984 bytes are 888 columns by 18 rows, the stride runLevelThree uses for its
        // collision lookup.
        mapData = readResource("/mapa3.map", 15984);
        tileImage = loadImage("/techdungeon");
        tileLayer = new TileScroller();
        tileLayer.allocate(viewWidth, 128);
        tileLayer.setSource(mapData, 888, 18, tileImage, 16);
        rootsImage = loadImage("/pinzas");
        cannonImage = loadImage("/reina");
        enemyImage = loadImage("/reina2");
        enemies = new Insect[enemyCount];
        // runLevelThree reads slot 1's lifetime, and schedule kind 16 resets slots 0 and 1; slots
        // 3 to 7 are Moth2.
        enemies[0] = new Hunter(cannonImage, 162, 143, 1, 0, 0);
        enemies[1] = new Boss2(rootsImage, 96, 100, 1, 0, 0);
        enemies[2] = new Boss2(rootsImage, 96, 100, 1, 0, 0);

        for (int i = 3; i < enemyCount; ++i) {
            enemies[i] = new Moth2(enemyImage, 21, 14, 6, 141, 0);
        }
    }

    void loadIntro() {
        if (titleImage == null) {
            MenuScreen.sel = 0;
            titleImage = loadImage("/caratula");
            frame = 0;
            mapOffset = 0;
            scrollY = 0;
            tileImage = loadImage("/techdungeon");
            introImage1 = loadImage("/intro1");
            introImage2 = loadImage("/intro2");
            // The 2304 bytes are 128 columns by 18 rows, as setSource is told.
            mapData = readResource("/intro.map", 2304);
            tileLayer = new TileScroller();
            tileLayer.allocate(viewWidth, 128);
            tileLayer.setSource(mapData, 128, 18, tileImage, 16);
            ending = false;
            leavingLevel = true;
            endingMode = false;
            tension = 0;
            playSound(0, 1);
            introDone = true;

            // Every cell starts at 4, so the intro begins uncovered, and endingMode false makes
            // the grid cover only once ending is set.
            for (int row = 0; row < 12; ++row) {
                for (int col = 0; col < 9; ++col) {
                    heatGrid[row][col] = 4;
                }
            }

        }
    }

    void runIntro() {
        // A score left over from the last game is offered to the high-score table once and then
        // cleared, so this runs only on the first intro frame after a game.
        if (score > 0) {
            if (JalreRelMidlet.scores.qualifies(score)) {
                JalreRelMidlet.instance.showNameEntry(score);
            }
            score = 0;
        }

        loadIntro();
        ++frame;
        // State 1 means the sound has stopped, so the two intro tunes alternate as each one ends.
        if (JalreRelMidlet.sounds[0].getState() == 1 && introDone) {
            playSound(7, 1);
            introDone = false;
        }

        if (JalreRelMidlet.sounds[7].getState() == 1 && !introDone) {
            playSound(0, 1);
            introDone = true;
        }

        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.translate(0, 28);
        // For the first 100 frames the title stands alone while the top and bottom HUD bands slide
        // in one pixel per frame; at frame 90 the top band sits 10 pixels above its place.
        if (frame < 100) {
            graphics.drawImage(titleImage, 88, 18, Graphics.TOP | Graphics.HCENTER);
            graphics.setClip(0, -28, 176, 28 - (100 - frame));
            graphics.drawImage(menuImage, 0, -28 - (100 - frame), Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 128 + (100 - frame), 176, 53 + (100 - frame));
            graphics.drawImage(menuImage, 0, 99 + (100 - frame), Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.setClip(0, -28, 176, 28);
            graphics.drawImage(menuImage, 0, -28, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 128, 176, 53);
            graphics.drawImage(menuImage, 0, 99, Graphics.TOP | Graphics.LEFT);
            // Frames 181 to 499 show the story scene, frames 601 to 949 the closing scene, and at
            // any other frame the intro map scrolls 2 pixels per frame.
            if (frame > 180 && frame < 500) {
                for (int row = 0; row < 5; ++row) {
                    for (int col = 0; col < 5; ++col) {
                        drawImageClipped(173, (row + col) % 4 << 2, 5, 5, (col * 364 + row * 67) % 176, (col * 54 + row * 243) % 128, introImage1);
                    }
                }

                drawImageClipped(0, 0, 67, 67, 14 + (frame >> 6), 10, introImage1);
                // frame >> 2 changes every 4 frames, so cases 110 to 119 cover frames 440 to 479:
                // growing picture crops first, then a five-step 9-pixel animation.
                switch (frame >> 2) {
                    case 110:
                        drawImageClipped(0, 0, 56, 66, 110, 62, introImage2);
                        break;
                    case 111:
                        drawImageClipped(56, 0, 59, 97, 105, 31, introImage2);
                        break;
                    case 112:
                        drawImageClipped(115, 0, 84, 112, 85, 16, introImage2);
                        break;
                    case 113:
                        drawImageClipped(199, 0, 111, 112, 61, 16, introImage2);
                        break;
                    case 114:
                        drawImageClipped(407, 0, 61, 112, 70, 15, introImage2);
                        break;
                    case 115:
                    case 116:
                    case 117:
                    case 118:
                    case 119:
                        drawImageClipped(9 * ((frame >> 2) - 115), 66, 9, 9, 64, 16, introImage2);
                }

                if (frame > 200 && frame < 320) {
                    drawShadowText(255, 255, 100, Assets.storyLines[0], 88, 86, 0);
                    drawShadowText(255, 220, 40, Assets.storyLines[1], 88, 100, 0);
                    drawShadowText(255, 200, 0, Assets.storyLines[2], 88, 114, 0);
                }

                if (frame > 320 && frame < 440) {
                    drawShadowText(255, 255, 100, Assets.storyLines[3], 88, 86, 0);
                    drawShadowText(255, 220, 40, Assets.storyLines[4], 88, 100, 0);
                    drawShadowText(255, 200, 0, Assets.storyLines[5], 88, 114, 0);
                }
            } else if (frame > 600 && frame < 950) {
                for (int row = 0; row < 3; ++row) {
                    for (int col = 0; col < 3; ++col) {
                        drawImageClipped(173, (row + col) % 4 << 2, 5, 5, (col * 367 + row * 57) % 176, (col * 34 + row * 243) % 128, introImage1);
                    }
                }

                // The picture rises one pixel every 64 frames.
                drawImageClipped(0, 106, 138, 36, 0, 106- (frame >> 6), introImage1);
                switch (frame >> 2) {
                    case 216:
                        drawImageClipped(468, 72, 30, 39, 146, 10, introImage2);
                        break;
                    case 217:
                        drawImageClipped(468, 17, 80, 94, 96, 10, introImage2);
                        break;
                    case 222:
                    case 223:
                    case 224:
                    case 225:
                    case 226:
                        drawImageClipped(9 * ((frame >> 2) - 222), 66, 9, 9, 92, 101, introImage2);
                }

                // During frames 872 to 894 this crop loses 4 pixels per frame from its top.
                if (frame >= 872 && frame < 895) {
                    int shift = frame - 872 << 2;
                    drawImageClipped(468, 17 + shift, 80, 94 - shift, 96, 10 + shift, introImage2);
                }

                if (frame > 620 && frame < 740) {
                    drawShadowText(255, 255, 100, Assets.endingLines[0], 88, 4, 0);
                    drawShadowText(255, 220, 40, Assets.endingLines[1], 88, 18, 0);
                    drawShadowText(255, 200, 0, Assets.endingLines[2], 88, 32, 0);
                }

                if (frame > 740 && frame < 860) {
                    drawShadowText(255, 255, 100, Assets.endingLines[3], 88, 4, 0);
                    drawShadowText(255, 220, 40, Assets.endingLines[4], 88, 18, 0);
                    drawShadowText(255, 200, 0, Assets.endingLines[5], 88, 32, 0);
                }
            } else {
                tileLayer.scrollTo(mapOffset - 100, 0);
                tileLayer.paint(graphics);
                graphics.setColor(0, 0, 0);
                graphics.setClip(0, 0, 176, 128);
                mapOffset += 2;
            }

            // Until frame 142 the title splits: from frame 110 both halves and the black bars move
            // apart 2 pixels per frame, 32 pixels by frame 126. Before frame 110 the halves stay
            // closed.
            if (frame < 142) {
                graphics.fillRect(0, 0, 176, 64 - (frame - 110) * 2);
                graphics.fillRect(0, 64 + (frame - 110) * 2, 176, 64 - (frame - 110) * 2);
                drawImageCentered(0, 0, 160, 46, 88, 18 - Math.max((frame - 110) * 2, 0), titleImage);
                drawImageCentered(0, 46, 160, 54, 88, 64 + Math.max((frame - 110) * 2, 0), titleImage);
            }
        }

        // The intro leaves after frame 1130, or when -6 or star is held.
        if (frame > 1130 || keyHeld && (keyCode == -6 || keyCode == KEY_STAR)) {
            ending = true;
        }

        if (ending) {
            updateHeat();
            // Only updateHeat raises tension here, by one per frame, so this exact test fires 26
            // frames after ending is set when tension starts at 0.
            if (tension == 26) {
                screenState = 4;
                keyCode = 0;
                menu.k = 0;
            }
        }

    }

    /**
     * Starts a new game level.
     */
    public void startLevel() {
        // Dropping titleImage before asking for collection frees the intro art and makes the next
        // intro reload it.
        titleImage = null;
        System.gc();
        screenState = 0;
        subState = 0;
        // New game: 3 lives, 128 health and an empty charge meter.
        Player.lives = 3;
        player.health = 128;
        player.chargeMeter = 0;
        Player.reloadDelay = 6;
        Player.mode = 3;
        Player.fireMode = 0;
        score = 0;
        // tension picks the starting level: 2 or 3 load those levels, and any other value loads
        // level one.
        switch (tension) {
            case 2:
                loadLevelTwo();
                break;
            case 3:
                loadLevelThree();
                break;
            default:
              loadLevelOne();
        }

        // Both intro tunes are stopped.
        JalreRelMidlet.sounds[0].stop();
        JalreRelMidlet.sounds[7].stop();
    }
    
    public void updateEffects() {
        for (int i = 0; i < effectCount; ++i) {
            if (effects[i].active) {
                // velocityY drops by 1 every frame before the effect moves.
                --effects[i].velocityY;
                effects[i].update(0, 0, true);
                // frame advances on even ticks. When it passes 7, odd slots restart at 0 while
                // ticks is 20 or less, and every other slot is removed, so half of the debris
                // keeps looping for a while.
                if (effects[i].ticks % 2 == 0 && effects[i].frame++ == 7) {
                    if (i % 2 != 0 && effects[i].ticks <= 20) {
                        effects[i].frame = 0;
                    } else {
                        effects[i].deactivate();
                    }
                }

                // A chain explosion advances one frame per call. At frame 3 the next link spawns
                // within lifetime-1 pixels with health one lower, and at frame 5 this link ends.
                // health 3 gives four links before spawnBurst refuses -1.
                if (effects[i].state == 2) {
                    ++effects[i].frame;
                    if (effects[i].frame == 3) {
                        spawnBurst(effects[i].posX + (random.nextInt() % effects[i].lifetime), effects[i].posY + (random.nextInt() % effects[i].lifetime), 2, effects[i].health - 1, effects[i].lifetime);
                    }

                    if (effects[i].frame == 5) {
                        effects[i].deactivate();
                    }
                }
            }
        }

        // A particle lives for as many frames as its health.
        for (int i = 0; i < particleCount; ++i) {
            if (particles[i].active) {
                particles[i].tick();
                ++particles[i].frame;
                if (particles[i].frame == particles[i].health) {
                    particles[i].deactivate();
                }
            }
        }

    }

    /**
     * Spawns a burst effect.
     *
     * @param x Origin X
     * @param y Origin Y
     * @param kind Effect type
     * @param param Count or frame param
     * @param len Range or frame param
     */
    public static void spawnBurst(int x, int y, int kind, int param, int len) {
        // The burst sound plays only while the player is alive.
        if (player.health > 0) {
            playSound(1, 1);
        }

        switch (kind) {
            case 1:
                // Kind 1 makes 12 debris pieces within 19 pixels of the origin, with random speeds
                // up to 199 across and 399 vertically. frameOffset cycles sprite rows from param
                // to len-1: param 10 and len 13 give rows 10, 11, 12, 10 and so on, times 8.
                for (int index = 0; index < 12; ++index) {
                    int slot = findFree(effects, effectCount);
                    effects[slot].setPositionAndVelocity(x + (random.nextInt() % 20), y + (random.nextInt() % 20), random.nextInt() % 200, random.nextInt() % 400);
                    effects[slot].frameOffset = (param + index % (len - param)) * 8;
                    effects[slot].state = kind;
                }
                break;
            case 2:
                {
                    // Kind 2 makes one chain explosion: health is the number of links still to
                    // come and lifetime their scatter range.
                    if (param < 0) {
                        return;
                    }

                    int slot = findFree(effects, effectCount);
                    effects[slot].setPositionAndVelocity(x, y, 0, 0);
                    effects[slot].state = kind;
                    effects[slot].health = param;
                    effects[slot].lifetime = len;
                    break;
                }
            default:
                // Any other kind makes 6 pieces at the exact origin with the same row cycling;
                // when the pool is full findFree hands back slot 0.
                for (int index = 0; index < 6; ++index) {
                    int slot = findFree(effects, effectCount);
                    effects[slot].setPositionAndVelocity(x, y, random.nextInt() % 200, random.nextInt() % 400);
                    effects[slot].frameOffset = (param + index % (len - param)) * 8;
                    effects[slot].state = kind;
                }
        }

    }

    public static void spawnParticle(int x, int y) {
        int spawned = 0;

        // Only the first free particle is used; when every particle is busy nothing spawns.
        for (int i = 0; i < particleCount && spawned == 0; ++i) {
            if (!particles[i].active) {
                spawned = 1;
                particles[i].reset();
                particles[i].setPosition(x, y);
            }
        }

    }

    public void updatePickup() {
        if (!pickup.active) {
            return;
        }

        // The pickup bobs by sin(ticks*2) >> 5 each frame and is removed once past x -8 or when
        // the player touches it.
        pickup.update(0, 0, true);
        pickup.posY += MathUtil.sin(pickup.ticks << 1) >> 5;
        if (pickup.posX < -8) {
            pickup.deactivate();
        }

        if (player.collidesWith(pickup)) {
            player.applyCommand(pickup.frame);
            pickup.deactivate();
        }

    }

    public static void spawnPickup(int x, int y, int kind) {
        // There is only one pickup, so a request while it is active is ignored.
        if (pickup.active) {
            return;
        }

        pickup.reset();
        pickup.frame = kind;
        pickup.setPositionAndVelocity(x, y, -125, 0);
    }

    public static void spawnShotLeft(int x, int y) {
        int slot = findFree(bullets, bulletCount);
        int vy;

        // The vertical speed points toward the player's row, and the shot starts 8 pixels below y.
        if (y > player.posY) {
            vy = -250;
        } else {
            vy = 250;
        }

        bullets[slot].setPositionAndVelocity(x, y + 8, -400, vy);
    }
    public static void spawnShot(int x, int y, int angle) {
        // The velocity is MathUtil cos and sin of angle divided by 4; spawnShotSmall divides by 2
        // instead, so its shots move twice as fast.
        int dx = MathUtil.cos(angle) >> 2;
        int dy = MathUtil.sin(angle) >> 2;
        int slot = findFree(bullets, bulletCount);
        bullets[slot].setPositionAndVelocity(x, y + 4, dx, dy);
    }

    public static void spawnShotSmall(int x, int y, int angle) {
        int dx = MathUtil.cos(angle) >> 1;
        int dy = MathUtil.sin(angle) >> 1;
        int slot = findFree(bullets, bulletCount);
        bullets[slot].setPositionAndVelocity(x, y + 4, dx, dy);
    }
    public static void spawnShotAimed(int x, int y) {
        int slot = findFree(bullets, bulletCount);
        int vy;
        int vx;

        // Moves at 150 on both axes toward the player's side vertically and horizontally.
        if (y > player.posY) {
            vy = -150;
        } else {
            vy = 150;
        }

        if (x > player.posX) {
            vx = -150;
        } else {
            vx = 150;
        }

        bullets[slot].setPositionAndVelocity(x, y + 8, vx, vy);
    }

    public void updateBullets() {
        for (int i = 0; i < bulletCount; ++i) {
            if (bullets[i].active) {
                // The hit test runs before the shot moves, and a shot stays active only while its
                // outOfBounds flag is false.
                if (player.collidesWith(bullets[i]) && Player.flashTimer <= 0) {
                    player.health -= 11;
                    playSound(6, 1);
                }

                bullets[i].update(0, 0, true);
                bullets[i].active = !bullets[i].outOfBounds;
            }
        }

    }

    /**
     * Game loop.
     * 
     * @see java.lang.Runnable#run()
     */
    public void run() {
        // Each pass paints one frame synchronously and then sleeps for whatever is left of 15 ms,
        // at least 1 ms. State 6 ends the loop and the app.
        while(screenState != 6) {
            long start = System.currentTimeMillis();
            repaint();
            serviceRepaints();
            int delay = 15 - (int)(System.currentTimeMillis() - start);
            if (delay < 1) delay = 1;
            try { Thread.sleep(delay); } catch (InterruptedException ex) {}
        }
        thread = null;
        JalreRelMidlet.instance.destroyApp(true);
    }

    public void keyPressed(int key) {
        // Only one key is tracked. Keys with a game action are replaced by the Canvas action
        // constant so handleInput can test them alongside the digit codes.
        keyCode = key;
        lastKey = key;

        switch (getGameAction(key)) {
            case UP: keyCode = UP; break;
            case LEFT: keyCode = LEFT; break;
            case RIGHT: keyCode = RIGHT; break;
            case DOWN: keyCode = DOWN; break;
            case FIRE: keyCode = FIRE; break;
        }

        keyHeld = true;
    }

    public void keyReleased(int key) {
        // Any release clears keyHeld, even the release of a key other than the one last pressed.
        keyCode = key;
        keyHeld = false;
    }

    // Advances each cheat sequence on a matching digit key; -6 marks a completed sequence
    public static void checkCheat(int digit) {
        // Each sequence ends in -6. Reaching it sets the flag and rewinds to the start, and the
        // same digit is then tested against the first entry.
        byte[] seqA = {3, 3, 6, 6, 3, 3, 3, 7, 7, 7, -6};
        if (seqA[cheatIndexA] == -6) {
            cheatFlagA = true;
            cheatIndexA = 0;
        }
        // digit - KEY_NUM0 turns key codes '0'..'9' (48..57) into 0..9. Any miss restarts the
        // sequence from its start.
        if (seqA[cheatIndexA] == digit - KEY_NUM0) {
            ++cheatIndexA;
        } else {
            cheatIndexA = 0;
        }
        byte[] seqB = {8, 8, 8, 7, 7, 7, 7, 7, 7, 4, 4, 4, 2, 2, 2, 2, 6, 6, -6};
        if (seqB[cheatIndexB] == -6) {
            cheatFlagB = true;
            cheatIndexB = 0;
        }
        if (seqB[cheatIndexB] == digit - KEY_NUM0) {
            ++cheatIndexB;
        } else {
            cheatIndexB = 0;
        }
        byte[] seqC = {2, 2, 2, 4, 4, 2, 6, 6, 4, 4, 4, -6};
        if (seqC[cheatIndexC] == -6) {
            cheatFlagC = true;
            cheatIndexC = 0;
        }
        if (seqC[cheatIndexC] == digit - KEY_NUM0) {
            ++cheatIndexC;
        } else {
            cheatIndexC = 0;
        }
    }

    private void handleInput() {
        int dx = 0;
        int dy = 0;
        boolean fire = false;
        // Only the one held key counts, so diagonal moves come from the digits 1, 3, 7 and 9.
        if (keyHeld) {
            switch(keyCode) {
                // -6 or star asks to quit unless a quit or level exit is already under way.
                case -6:
                case KEY_STAR:
                    if (!ending && !leavingLevel) {
                        ending = true;
                        endingMode = false;
                        tension = 0;
                    }
                    break;
                case UP:
                case KEY_NUM2:
                    dy = -1;
                    break;
                case LEFT:
                case KEY_NUM4:
                    dx = -1;
                    break;
                case RIGHT:
                case KEY_NUM6:
                    dx = 1;
                    break;
                case DOWN:
                case KEY_NUM8:
                    dy = 1;
                    break;
                case FIRE:
                    fire = true;
                    break;
                case KEY_POUND:
                    // # skips the level once cheatFlagA is set and frame 30 has passed; clearing
                    // keyCode makes one press act only once.
                    if (frameCount > 30 && !leavingLevel && cheatFlagA) {
                        leavingLevel = true;
                    }
                    keyCode = 0;
                    tension = 0;
                    break;
                case KEY_NUM0:
                    // Clearing keyCode makes a held 0 toggle autoFire only once.
                    player.autoFire = !player.autoFire;
                    keyCode = 0;
                    break;
                case KEY_NUM1:
                    dy = -1;
                    dx = -1;
                    break;
                case KEY_NUM3:
                    dy = -1;
                    dx = 1;
                    break;
                case KEY_NUM7:
                    dy = 1;
                    dx = -1;
                    break;
                case KEY_NUM9:
                    dy = 1;
                    dx = 1;
                    break;
            }
        }

        // The player updates every frame, with no movement when nothing is held.
        player.update(dx, dy, fire);
        MenuScreen.sel = 0;
    }
    
    /**
     * Loads initial assets for the game.
     */
    public void loadAssets() {
        // Runs once, from boot state -102, and ends by switching to the intro.
        random = new Random();
        menu = new MenuScreen();
        loadSoundData();
        shipImage = loadImage("/nave");
        explosionImage = loadImage("/explosiones");
        menuImage = loadImage("/menu");
        fontImage = loadImage("/font");
        backBuffer = Image.createImage(176, 128);
        Graphics backGraphics = backBuffer.getGraphics();
        // The backBuffer gets the fully covered heat-grid pattern, each tile at its updateHeat
        // position with frame 0.
        for (int row = 0; row < 12; ++row) {
            for (int col = 0; col < 9; ++col) {
                drawImageTo(40, 0, 16, 25, -8 * (col % 2) + row * 16, -12 + col * 18, shipImage, backGraphics);
            }
        }
        labelImage = Image.createImage(96, 32);
        Graphics labelGraphics = labelImage.getGraphics();
        // labelImage is filled with one 32 by 32 crop from each level's sheet at x 0, 32 and 64,
        // with tileImage used as a scratch reference.
        tileImage = loadImage("/raices");
        drawImageTo(74, 2, 32, 32, 0, 0, tileImage, labelGraphics);
        tileImage = loadImage("/nivel2");
        drawImageTo(39, 10, 32, 32, 32, 0, tileImage, labelGraphics);
        tileImage = loadImage("/techdungeon");
        drawImageTo(32, 16, 32, 32, 64, 0, tileImage, labelGraphics);
        bullets = new Insect[bulletCount];

        // Bullets, effects and particles are fixed pools, allocated once here and reused through
        // findFree and the spawn methods.
        for (int i = 0; i < bulletCount; ++i) {
            bullets[i] = new Insect(shipImage, 4, 4, 1, 8, 122, 0);
        }

        effects = new Insect[effectCount];

        for (int i = 0; i < effectCount; ++i) {
            effects[i] = new Insect(explosionImage, 8, 8, 8, 0, 0, 0);
        }

        particles = new Insect[particleCount];

        for (int i = 0; i < particleCount; ++i) {
            particles[i] = new Insect(shipImage, 8, 8, 3, 17, 80, 0);
        }
        
        player = new Player(shipImage, 16, 14, 0, 0, 0);
        pickup = new Insect(shipImage, 8, 8, 12, 32, 104, 0);
        // State 1 makes the next paint run the intro.
        screenState = 1;
    }
    
    public InsectGame() {
        // The thread starts at once, and its first repaint reaches paint in state -101.
        thread = new Thread(this);
        thread.start();
        System.gc();
    }
    
    public void paint(Graphics target) {
        // The static draw helpers use this stored Graphics, so each paint sets it first.
        graphics = target;
        
        if (screenState == 0) {
            updateGame();
        } else if (screenState == 1) {
            runIntro();
        } else if (screenState == -101) {
            // Boot state -101 draws the title once and moves to -102, whose next paint loads the
            // assets, so the title stays on screen while loading.
            titleImage = loadImage("/caratula");
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.translate(0, 28);
            graphics.drawImage(titleImage, 88, 18, Graphics.TOP | Graphics.HCENTER);
            titleImage = null;
            screenState = -102;
        } else if (screenState == -102) {
            loadAssets();
        } else if (screenState == 2) {
            startLevel();
        } else if (screenState == -99) {
            runCredits();
        } else {
            // Any other state is a menu screen: the status bar and frame are drawn, and the menu
            // returns the next state.
            graphics.setClip(0, 0, 176, 28);
            graphics.setColor(203, 10, 0);
            graphics.fillRect(6, 5, 138, 14);
            drawText(message.substring(0, Math.min(23, message.length())), 10, 7, false);
            graphics.setClip(0, 0, 176, 28);
            graphics.drawImage(menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 156, 176, 53);
            graphics.drawImage(menuImage, 0, 127, Graphics.TOP | Graphics.LEFT);
            screenState = menu.drawMenu(graphics, keyCode, keyHeld, screenWidth, screenHeight);
        }
    }
    
    // Decodes an upper-case hex string into bytes
    private static byte[] hexToBytes(String hex) {
        // Reads two characters per byte, high digit first; only 0 to 9 and upper-case A to F are
        // recognised, so "1F" gives 31.
        byte[] bytes = new byte[hex.length() / 2];

        for (int pos = 0; pos < hex.length(); pos += 2) {
            char lowChar = hex.charAt(pos + 1);
            int low;
            if (lowChar >= '0' && lowChar <= '9') {
                low = lowChar - 48;
            } else {
                low = lowChar - 65 + 10;
            }

            char highChar = hex.charAt(pos);
            int value;
            if (highChar >= '0' && highChar <= '9') {
                value = low + (highChar - 48) * 16;
            } else {
                value = low + (highChar - 65 + 10) * 16;
            }

            bytes[pos / 2] = (byte)value;
        }

        return bytes;
    }

    /**
     * Plays a sound by index unless another sound is still playing.
     * 
     * @param index Sound index
     * @param mode Value passed to Sound.play; 0 also clears the last played sound
     */
    public static void playSound(int index, int mode) {
        // mode 0 clears lastSoundIndex, so the sound plays even if another is still going.
        if (mode == 0) {
            lastSoundIndex = -1;
        }
        // A sound starts only when sound is on and the last sound reports state 1 (stopped) or
        // none has played. lastSoundIndex is recorded even when play throws.
        if (JalreRelMidlet.soundOn && (lastSoundIndex < 0 || JalreRelMidlet.sounds[lastSoundIndex].getState() == 1)) {
            try {
                JalreRelMidlet.sounds[index].play(mode);
            } catch (Exception ignored) {
            }
            lastSoundIndex = index;
        }
    }

    /**
     * Finds a free sprite in a pool.
     * 
     * @param pool Sprite pool
     * @param count Pool size
     * @return First inactive index or 0 if none
     */
    public static int findFree(Insect[] pool, int count) {
        // The chosen slot is reset before it is returned. When every slot is active, 0 comes back
        // without a reset, and the caller takes over slot 0.
        for (int idx = 0; idx < count; ++idx) {
            if (!pool[idx].active) {
                pool[idx].reset();
                return idx;
            }
        }

        return 0;
    }

    public void loadSound(int index, String data) {
        // The decoded bytes go to both the constructor and init with type 1; any failure leaves
        // the slot as it was.
        try {
            byte[] bytes = hexToBytes(data);
            JalreRelMidlet.sounds[index] = new Sound(bytes, 1);
            JalreRelMidlet.sounds[index].init(bytes, 1);
        } catch (Exception ignored) {
        }
    }

    public void loadSoundData() {
        // Eight slots, indexed by the sound numbers passed to playSound.
        JalreRelMidlet.sounds = new Sound[8];
        loadSound(0, "024A3A4D2CC9040400F51CB2B02702D02703102702D02702B02702D02702B027023027021051361062C9C0AC09C0B409C0C409C0B409C0AC09C0B409C0AC09C08C09C084144D8418B2702B02702D02703102702D02703102703502703102702D02702B027023027020C35021051382CD4084144E0B35051382CC4084144E0B31021051382CC4144E0B2D021051382CB4084144E0B2D051382CAC144E0B2D051382CC4144E0B2D000");
        loadSound(1, "024A3A59D1BD8D8591BC0400233C620720560A2704938289C12620A27049C8188000");
        loadSound(2, "024A3A59B5D595C9D19404001B147186A05605606185A0A23049C61681680000");
        loadSound(3, "024A3A55B99985CD940400271A710A27027049C828AA0AC12720A2704988288C0B3000");
        loadSound(4, "024A3A6595E1D1C985B1A5D994040017246207206A0A27049C8289C0B40000");
        loadSound(5, "024A3A4D99A5B80400231EA27027026C49A81C628AB12718A2703502702B0000");
        loadSound(6, "024A3A55B185CD95C80400113C720A27049C8188158000");
        loadSound(7, "024A3A4D2CC90404013B1CB31021051382CC4084144E0B31051382CB4084144E0B2D021051382CB4144E0B2B021051382CAC084144E0B2B051382CB4144E0B31051382CB4144E0B2B021035021051382CD4084144E0B35051382CC4084144E0B31021051382CC4144E0B2D021051382CB4084144E0B2D051382CAC144E0B2D051382CC4144E0B2D021031021051382CC4084144E0B31051382CB4084144E0B2D021051382CB4144E0B2B02102702102D02702B02302D02703102302D0270230000");
    }
}
