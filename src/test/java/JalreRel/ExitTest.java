package JalreRel;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends GameHarness {

    /** The game's own thread is parked, not stopped: it still runs its loop and ends it itself. */
    static void waitForTheMidletToBeDestroyed() throws InterruptedException {
        for (int i = 0; i < 300 && MIDletBridge.getMIDletContext(midlet) != null; i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void exitInTheMainMenuEndsTheGameLoopAndDestroysTheMidlet() throws Exception {
        toMainMenu();
        press(UP);
        press(FIRE);
        assertEquals(6, InsectGame.screenState);
        waitForTheMidletToBeDestroyed();
        assertNull(game.thread);
        assertNull(MIDletBridge.getMIDletContext(midlet));
        relaunch();
    }

    @Test
    public void soundAndTheHighestLevelReachedAreSavedOnExitAndReadAtTheNextStart() throws Exception {
        JalreRelMidlet.soundOn = true;
        startLevel(2);
        assertEquals(2, JalreRelMidlet.maxLevel);
        pressKey(-6);
        stepUntilState(4, 20);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertFalse(JalreRelMidlet.soundOn);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        waitForTheMidletToBeDestroyed();

        // what a fresh start of the phone's VM would hold before the prefs are read
        JalreRelMidlet.soundOn = true;
        JalreRelMidlet.maxLevel = 1;
        relaunch();
        assertFalse(JalreRelMidlet.soundOn);
        assertEquals(2, JalreRelMidlet.maxLevel);
    }
}
