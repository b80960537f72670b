/*
 * Checks single rules one at a time: the hi-score table and its store, weapon commands and what
 * dying takes back, and pickups. It also covers cheat entry, sound playback, the ticker, a
 * turret's payout, a moth's escape, a diver shot's link and the fixed-point angles. Most tests
 * call one method and read the static state; the rest start a level and step a few frames. The
 * sound test swaps a counting stub into JalreRelMidlet.sounds and restores the real array in a
 * finally block, because static state outlasts each test within the class's JVM.
 */
package JalreRel;

import static org.junit.Assert.*;

import com.nokia.mid.sound.Sound;

import org.junit.Test;

public class RulesTest extends GameHarness {

    @Test
    public void hiScoresKeepTheBestThreeFirstWithATieAboveAndReadBackFromTheStore() {
        HighScores table = new HighScores("rules-scores");
        // A store with no record yet gives the default table 500, 300, 200. A score equal to the
        // lowest qualifies; one below it does not.
        assertArrayEquals(new int[] { 500, 300, 200 }, table.scores);
        assertTrue(table.qualifies(200));
        assertFalse(table.qualifies(199));

        table.addScore(300, "TIE");
        // The new 300 goes above the 300 already there, and the 200 drops off the end.
        assertArrayEquals(new String[] { "AAA", "TIE", "BBB" }, table.names);
        assertArrayEquals(new int[] { 500, 300, 300 }, table.scores);
        table.addScore(100, "LOW");
        assertArrayEquals(new int[] { 500, 300, 300 }, table.scores);

        // A second table opened on the same store name reads back what the first one wrote.
        HighScores again = new HighScores("rules-scores");
        assertArrayEquals(table.names, again.names);
        assertArrayEquals(table.scores, again.scores);
    }

    @Test
    public void weaponCommandsUpgradeTheSameWeaponOrSwitchAndDyingDropsALevel() {
        Player player = InsectGame.player;
        Player.fireMode = 0;
        Player.mode = Player.KIND_CRAWLER_A;
        player.applyCommand(Player.CMD_MODE_D);
        // CMD_MODE_D on KIND_CRAWLER_A gives KIND_CRAWLER_B. From that upgraded kind, CMD_MODE_C
        // gives an upgraded kind of another weapon with reloadDelay 5.
        assertEquals("a basic kind upgrades", Player.KIND_CRAWLER_B, Player.mode);
        player.applyCommand(Player.CMD_MODE_C);
        assertEquals("an upgraded kind takes the new weapon upgraded", Player.KIND_SPLIT_CHILD, Player.mode);
        assertEquals(5, Player.reloadDelay);
        Player.mode = Player.KIND_CRAWLER_B;
        player.applyCommand(Player.CMD_MODE_B);
        assertEquals("an upgraded crawler takes the walker command", Player.KIND_WALKER_B, Player.mode);
        Player.mode = Player.KIND_SPLITTER;
        player.applyCommand(Player.CMD_MODE_B);
        // From the basic KIND_SPLITTER, CMD_MODE_B gives the basic KIND_WALKER_A with reloadDelay
        // 6.
        assertEquals("a basic kind takes another weapon basic", Player.KIND_WALKER_A, Player.mode);
        assertEquals(6, Player.reloadDelay);

        player.applyCommand(Player.CMD_RAPID);
        assertEquals(Player.KIND_HOMING, Player.fireMode);
        player.die();
        // The first death only clears fireMode back to 0 and leaves the mode alone. A death with
        // fireMode already 0 takes the mode down a level, from KIND_WALKER_B to KIND_WALKER_A.
        assertEquals("homing goes first", 0, Player.fireMode);
        assertEquals(Player.KIND_WALKER_A, Player.mode);
        Player.mode = Player.KIND_WALKER_B;
        player.die();
        assertEquals(Player.KIND_WALKER_A, Player.mode);
    }

    @Test
    public void extraLifeRefillAndAShieldThatStopsShotsHurting() {
        startLevel(1);
        Player player = InsectGame.player;
        Player.lives = 3;
        player.applyCommand(Player.CMD_EXTRA_LIFE);
        assertEquals(4, Player.lives);
        player.health = 10;
        player.applyCommand(Player.CMD_REFILL);
        assertEquals(128, player.health);

        player.applyCommand(Player.CMD_SHIELD);
        // A bullet placed over the shielded ship costs no energy in the next frame.
        place(InsectGame.bullets[0], player.posX + 4, player.posY + 4);
        step(1);
        assertEquals(128, player.health);
    }

    @Test
    public void aWrongDigitRestartsACheatSequence() {
        InsectGame.cheatFlagA = false;
        InsectGame.cheatIndexA = 0;
        // The 9 breaks the sequence after five digits, and the remaining digits cannot finish it,
        // so the flag stays off. A full run typed afterwards turns it on.
        String typed = "33663" + "9" + "33777" + "0";
        for (int i = 0; i < typed.length(); i++) {
            InsectGame.checkCheat(typed.charAt(i));
        }
        assertFalse(InsectGame.cheatFlagA);
        typed = "3366333777" + "0";
        for (int i = 0; i < typed.length(); i++) {
            InsectGame.checkCheat(typed.charAt(i));
        }
        assertTrue(InsectGame.cheatFlagA);
    }

    /**
     * Counts play calls instead of sounding, and answers getState with a value the test sets.
     */
    static class Speaker extends Sound {
        int plays;
        int state = 1;

        Speaker() {
            super(null, 1);
        }

        public void play(int loop) {
            plays++;
        }

        public int getState() {
            return state;
        }
    }

    @Test
    public void aSoundPlaysOnlyWithSoundOnAndTheLastOneOverUnlessItsModeIsZero() {
        Sound[] sounds = JalreRelMidlet.sounds.clone();
        Speaker first = new Speaker();
        Speaker second = new Speaker();
        JalreRelMidlet.sounds[1] = first;
        JalreRelMidlet.sounds[2] = second;
        try {
            JalreRelMidlet.soundOn = true;
            InsectGame.lastSoundIndex = -1;
            // With lastSoundIndex at -1, the first request is expected to play.
            InsectGame.playSound(1, 1);
            assertEquals(1, first.plays);
            first.state = 0;
            // With the last sound's state at 0, a mode-1 request is dropped, but a mode-0 request
            // plays anyway. With sound off, nothing plays.
            InsectGame.playSound(2, 1);
            assertEquals("dropped while the last one plays", 0, second.plays);
            InsectGame.playSound(2, 0);
            assertEquals(1, second.plays);

            JalreRelMidlet.soundOn = false;
            InsectGame.playSound(1, 0);
            assertEquals(1, first.plays);
        } finally {
            JalreRelMidlet.sounds = sounds;
            JalreRelMidlet.soundOn = true;
        }
    }

    @Test
    public void aTickerTextScrollsInFastAndStopsAtTheLeft() {
        InsectGame.message = "                        ";
        InsectGame.messageTimer = 0;
        InsectGame.showMessage("FLY DOWN");
        // showMessage appends "..." and the text to the current message: 24 spaces plus 11
        // characters make 35.
        assertEquals("                        ...FLY DOWN", InsectGame.message);
        InsectGame.scrollMessage();
        // One call takes the length from 35 to 33.
        assertEquals("two characters a call while more than 16 wait", 33, InsectGame.message.length());
        for (int i = 0; i < 30; i++) {
            InsectGame.scrollMessage();
        }
        // After 31 calls in all, the text sits at the left with nothing in front of it.
        assertEquals("FLY DOWN", InsectGame.message);
    }

    @Test
    public void aDestroyedTurretPaysOnceAndStopsFiring() {
        startLevel(2);
        Insect turret = place(InsectGame.enemies[0], 60, 55);
        turret.lifetime = 4;
        stepUntil(() -> turret.lifetime <= 0, 40);
        // The turret, with lifetime 4, falls to the ship's shots and pays 53 once. With its
        // bullets cleared, no new bullet appears in slot 0 for 60 frames, and the score stays 53.
        assertEquals(53, InsectGame.score);
        for (int i = 0; i < InsectGame.bulletCount; i++) {
            InsectGame.bullets[i].deactivate();
        }
        for (int i = 0; i < 60; i++) {
            step(1);
            assertFalse(InsectGame.bullets[0].active);
        }
        assertEquals(53, InsectGame.score);
    }

    @Test
    public void aMothFleesOnceHit() {
        startLevel(1);
        Insect moth = place(InsectGame.enemies[17], 70, 56);
        moth.velocityY = 50;
        stepUntil(() -> moth.lifetime < 7, 40);
        step(1);
        assertTrue(moth.active);
        // One frame after the first hit the moth is still active but has turned to flee: its
        // vertical speed is 0 and its horizontal speed negative.
        assertEquals(0, moth.velocityY);
        assertTrue(moth.velocityX < 0);
    }

    @Test
    public void aDiverHitFollowsOnlyADiversLinkToAThirdShot() {
        startLevel(1);
        Insect fly = place(InsectGame.enemies[1], 70, 56);
        // The diver's points of 1 name slot 1 of Player.enemies as its link.
        Insect diver = place(Player.enemies[0], 74, 60);
        diver.kind = Player.KIND_DIVER;
        diver.health = 2;
        diver.points = 1;
        // the linked slot now holds a homing shot, whose points hold a target: the Centipede
        Insect homing = place(Player.enemies[1], 0, 0);
        homing.kind = Player.KIND_HOMING;
        homing.points = 25;
        step(1);
        assertFalse(diver.active);
        // The fly loses exactly 2, from 9 to 7, matching the diver's health of 2. The homing
        // shot's points of 25 are not followed on as a link.
        assertEquals(9 - 2, fly.lifetime);
    }

    @Test
    public void anglesRunClockwiseFromTheRightAt256ATurn() {
        assertEquals(0, MathUtil.atan2(0, 5));
        assertEquals(64, MathUtil.atan2(5, 0));
        assertEquals(128, MathUtil.atan2(0, -5));
        assertEquals(192, MathUtil.atan2(-5, 0));
        // For (-3, -3) the loop stops at 32, where both sides equal SINE[32] * 3. Then dx < 0
        // gives 96 and dy < 0 gives 160.
        assertEquals(160, MathUtil.atan2(-3, -3));
        assertEquals(1024, MathUtil.cos(0));
        assertEquals(1024, MathUtil.sin(64));
        // -64 wraps to 192, the top of the circle, so its sine is -1024. cos 128 is sin 192, the
        // same value, and at 32 both sine and cosine read SINE[32], which is 724.
        assertEquals(-1024, MathUtil.sin(-64));
        assertEquals(-1024, MathUtil.cos(128));
        assertEquals(MathUtil.sin(32), MathUtil.cos(32));
    }
}
