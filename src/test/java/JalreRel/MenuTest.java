/*
 * Drives the main menu's key handling: turning the selection wheel, opening Help and toggling
 * sound. It also covers the idle switch to the hi-score table, level select bounded by maxLevel,
 * and the digit cheats.
 */
package JalreRel;

import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest extends GameHarness {

    @Test
    public void mainMenuTurnsChoosesAndShowsTheHiScoresWhenIdle() {
        toMainMenu();
        press(UP);
        // The wheel has five entries, 0 to 4. UP from 0 wraps to 4, and three DOWN presses go 4,
        // 0, 1, 2.
        assertEquals("the wheel wraps from the first entry to the last", 4, MenuScreen.sel);
        press(DOWN);
        press(DOWN);
        press(DOWN);
        assertEquals(2, MenuScreen.sel);
        pressKey(-7);
        assertEquals("Help", 5, InsectGame.screenState);
        press(FIRE);
        assertEquals(4, InsectGame.screenState);

        // Entry 3 toggles sound when FIRE is pressed.
        press(DOWN);
        boolean sound = JalreRelMidlet.soundOn;
        press(FIRE);
        assertEquals(!sound, JalreRelMidlet.soundOn);

        // After the last press the menu waits, and the 200th idle frame opens the hi-score table
        // (state 7); FIRE goes back to the menu.
        step(199);
        assertEquals(4, InsectGame.screenState);
        step(1);
        assertEquals("hi-score table", 7, InsectGame.screenState);
        press(FIRE);
        assertEquals(4, InsectGame.screenState);
    }

    @Test
    public void startFromALevelPicksOneUpToTheHighestReached() {
        JalreRelMidlet.maxLevel = 2;
        toMainMenu();
        press(DOWN);
        press(FIRE);
        assertEquals(9, InsectGame.screenState);
        press(DOWN);
        press(DOWN);
        // In level select the wheel stops at maxLevel 2 instead of going on to 3 or wrapping.
        assertEquals("no level past the highest reached", 2, MenuScreen.sel);
        press(FIRE);
        step(1);
        assertEquals(0, InsectGame.screenState);
        assertEquals(2, InsectGame.level);
    }

    @Test
    public void cheatsTypedInTheMainMenuTurnOn() {
        toMainMenu();
        // Each digit sequence, ending in 0, should turn on one of the three flags.
        typeDigits("3366333777" + "0");
        typeDigits("888777777444222266" + "0");
        typeDigits("22244266444" + "0");
        assertTrue(InsectGame.cheatFlagA);
        assertTrue(InsectGame.cheatFlagB);
        assertTrue(InsectGame.cheatFlagC);

        startLevel(1);
        step(31);
        pressKey('#');
        assertTrue("# ends the level", InsectGame.leavingLevel);

        Player.lives = 3;
        InsectGame.player.health = 0;
        step(1);
        // With the cheats on, energy 0 costs no life.
        assertEquals("lives are kept", 3, Player.lives);

        game.keyPressed(game.getKeyCode(FIRE));
        step(1);
        game.keyReleased(game.getKeyCode(FIRE));
        assertEquals("FIRE gives the next pickup, an extra life", 4, Player.lives);
    }
}
