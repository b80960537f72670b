package JalreRel;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts JalreRelMidlet in MicroEmulator's Headless mode, once for each test class (each runs in
 * a JVM of its own), and waits for the game's own thread to run the intro. Then the display is
 * parked on a blank form, so that thread paints nothing, and step() calls the canvas's paint
 * itself, one frame at a time.
 */
abstract class GameHarness {
    static final int UP = Canvas.UP, DOWN = Canvas.DOWN, FIRE = Canvas.FIRE;

    static JalreRelMidlet midlet;
    static InsectGame game;
    static Image screen;

    @Before
    public void startMidlet() throws Exception {
        if (midlet == null) {
            // Headless adds --rms memory itself
            Headless.main(new String[] { "--appclassloader", "system", "JalreRel.JalreRelMidlet" });
            attach();
        }
    }

    /** Starts the MIDlet again the way the emulator's launcher does, in the same record stores. */
    static void relaunch() throws Exception {
        JalreRelMidlet.instance = null;
        InsectGame.screenState = -101;
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        attach();
    }

    static void attach() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!introRunning() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        midlet = JalreRelMidlet.instance;
        game = midlet.gameScreen;
        park();
        screen = Image.createImage(176, 208);
    }

    /** The intro's first frame has loaded its images. */
    static boolean introRunning() {
        JalreRelMidlet started = JalreRelMidlet.instance;
        return started != null && started.gameScreen != null && started.gameScreen.frame > 0;
    }

    static void park() throws InterruptedException {
        midlet.display.setCurrent(new Form(""));
        settle();
    }

    /**
     * Waits for the emulator's event thread to handle what was put to it before, a paint under way
     * or a change of the current screen.
     */
    static void settle() throws InterruptedException {
        final CountDownLatch handled = new CountDownLatch(1);
        midlet.display.callSerially(new Runnable() {
            public void run() {
                handled.countDown();
            }
        });
        handled.await(5, TimeUnit.SECONDS);
    }

    static void step(int frames) {
        for (int i = 0; i < frames; i++) {
            game.paint(screen.getGraphics());
        }
    }

    /** Steps until done holds, at most the given number of frames. */
    static void stepUntil(BooleanSupplier done, int frames) {
        for (int i = 0; i < frames && !done.getAsBoolean(); i++) {
            step(1);
        }
    }

    static void stepUntilState(int state, int frames) {
        stepUntil(() -> InsectGame.screenState == state, frames);
    }

    /** Brings an enemy, a shot or a bullet into play at a place, standing still. */
    static Insect place(Insect insect, int x, int y) {
        insect.reset();
        insect.setPositionAndVelocity(x, y, 0, 0);
        return insect;
    }

    /** Presses a game action (UP, DOWN, FIRE) for one frame. */
    static void press(int action) {
        pressKey(game.getKeyCode(action));
    }

    static void pressKey(int key) {
        game.keyPressed(key);
        step(1);
        game.keyReleased(key);
    }

    static void typeDigits(String digits) {
        for (int i = 0; i < digits.length(); i++) {
            pressKey(digits.charAt(i));
        }
    }

    /** Skips the intro with the left soft key and waits for the main menu. */
    static void toMainMenu() {
        if (InsectGame.screenState != 1) {
            InsectGame.screenState = 1;
            InsectGame.subState = 1;
            step(1);
        }
        pressKey(-6);
        stepUntilState(4, 60);
    }

    /** Starts a level the way the menus do: tension picks it, state 2 loads it. */
    static void startLevel(int level) {
        InsectGame.tension = level;
        InsectGame.screenState = 2;
        step(1);
        Player.flashTimer = 0;
    }
}
