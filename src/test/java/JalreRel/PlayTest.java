/*
 * Checks the core rules of a running level: a new game's reset, shots wearing enemies down,
 * contact damage and lost lives, and pickups. It also covers the full-charge clear, pausing, and
 * game over leading to name entry and the hi-score store. Values are written straight into the
 * static fields of InsectGame and Player, a few frames are stepped, and each assertion reads them
 * back.
 */
package JalreRel;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PlayTest extends GameHarness {

    @Test
    public void newGameStartsLevelOneWithThreeLivesFullEnergyAndWeaponThree() {
        // Stale values from a finished game, which a new game must overwrite.
        InsectGame.level = 3;
        Player.lives = -1;
        Player.mode = Player.KIND_DIVER_CHILD;
        InsectGame.score = 77;
        toMainMenu();
        press(FIRE);
        // FIRE on entry 0 sets the level up, and one more frame starts play in state 0.
        step(1);
        assertEquals(0, InsectGame.screenState);
        assertEquals(1, InsectGame.level);
        assertEquals(3, Player.lives);
        assertEquals(128, InsectGame.player.health);
        assertEquals(3, Player.mode);
        assertEquals(0, InsectGame.score);
    }

    @Test
    public void shotsWearAFlyDownAndContactCostsEnergyAndThenALife() {
        startLevel(1);
        Insect fly = place(InsectGame.enemies[1], 70, 56);
        // The fly starts with lifetime 9 and loses some of it with no key pressed, so the ship
        // fires by itself. Killing the fly adds 9 to the score and puts the kill text in the
        // ticker.
        stepUntil(() -> fly.lifetime < 9, 40);
        assertTrue("a shot hit", fly.lifetime < 9);
        assertTrue("one shot is not enough", fly.active);
        stepUntil(() -> !fly.active, 60);
        assertFalse(fly.active);
        assertEquals(9, InsectGame.score);
        assertTrue(InsectGame.message.indexOf(Assets.killTexts[0]) >= 0);

        Player.lives = 3;
        InsectGame.player.health = 15;
        Insect ant = place(InsectGame.enemies[9], InsectGame.player.posX + 4, InsectGame.player.posY - 6);
        // Overlapping the ship, the ant costs 11 energy a frame, so 15 becomes 4. The next frame
        // takes energy to 0 or below, a life goes (3 to 2) and energy refills to 128.
        step(1);
        assertEquals(4, InsectGame.player.health);
        step(1);
        assertEquals("energy 0 costs a life", 2, Player.lives);
        assertEquals(128, InsectGame.player.health);
    }

    @Test
    public void touchingAPickupAppliesItAndAFullChargeClearsTheScreen() {
        startLevel(1);
        Player.lives = 3;
        InsectGame.spawnPickup(20, 63, Player.CMD_EXTRA_LIFE);
        // The pickup is spawned where the ship is, so one frame applies it and frees the slot.
        step(1);
        assertEquals(4, Player.lives);
        assertFalse(InsectGame.pickup.active);

        Insect moth = place(InsectGame.enemies[17], 150, 10);
        InsectGame.player.chargeMeter = 256;
        game.keyPressed(game.getKeyCode(FIRE));
        // FIRE held for two frames with the meter at 256 spends the whole charge. The flash takes
        // 16 from the moth's 7, leaving -9.
        step(2);
        game.keyReleased(game.getKeyCode(FIRE));
        assertEquals(0, InsectGame.player.chargeMeter);
        assertEquals("the white flash takes 16 hit points", 7 - 16, moth.lifetime);
    }

    @Test
    public void pauseCoversThePlayAndResumeUncoversIt() throws Exception {
        startLevel(1);
        step(30);
        pressKey(-6);
        stepUntilState(4, 20);
        assertEquals(4, InsectGame.screenState);
        assertEquals("pause menu", 0, InsectGame.subState);
        int frame = InsectGame.frameCount;

        // FIRE on the pause menu's first entry resumes. Ten frames later play runs, frameCount has
        // moved on, and every cell of the 12 by 9 heatGrid holds 4.
        press(FIRE);
        step(10);
        assertEquals(0, InsectGame.screenState);
        assertFalse(InsectGame.ending);
        assertTrue(InsectGame.frameCount > frame);
        for (int row = 0; row < 12; row++) {
            for (int col = 0; col < 9; col++) {
                assertEquals("cell " + row + "," + col, 4, InsectGame.heatGrid[row][col]);
            }
        }

        // the phone pauses the MIDlet (a call) and then resumes it
        JalreRelMidlet.soundOn = false;
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        // startApp returns at once because gameScreen is set, so the game object stays and the
        // prefs are not read again. Reading them would have overwritten soundOn.
        assertSame("the running game goes on", game, midlet.gameScreen);
        assertFalse("the unsaved sound setting is kept", JalreRelMidlet.soundOn);
    }

    @Test
    public void gameOverReturnsToTheIntroAndAGoodScoreGoesIntoTheTable() throws Exception {
        startLevel(3);
        InsectGame.score = 1000;
        Player.lives = 0;
        InsectGame.player.health = 0;
        step(1);
        // With no lives and energy 0 the game ends and returns to the intro, state 1, within 20
        // frames.
        stepUntilState(1, 20);
        assertEquals(1, InsectGame.screenState);
        step(1);
        assertEquals("the intro does not scroll with the dungeon", 0, InsectGame.scrollY);
        // The switch to the name form goes through the emulator's event thread, so settle waits
        // for it before the current screen is read.
        settle();
        Displayable form = midlet.display.getCurrent();
        assertSame(midlet.nameForm, form);

        JalreRelMidlet.nameField.setString("ZED");
        midlet.commandAction(midlet.saveCommand, form);
        park();
        HighScores table = new HighScores("kinsscores");
        assertArrayEquals(new String[] { "ZED", "AAA", "BBB" }, table.names);
        // A fresh HighScores reads the store back: 1000 goes in first and pushes the default 200
        // off the three-entry table.
        assertArrayEquals(new int[] { 1000, 500, 300 }, table.scores);
    }
}
