/*
 * Plays each of the three levels through the real game loop and then checks the end credits'
 * timing. Instead of flying, the tests move a run forward by writing InsectGame's static state
 * directly: enemy lifetimes, the ship's row and the scroll. Each test starts from startLevel or
 * startCredits and advances with step or stepUntil. The frame counts are the schedule the tests
 * expect, so a change to level timings fails here first.
 */
package JalreRel;

import static org.junit.Assert.*;

import org.junit.Test;

public class LevelTest extends GameHarness {

    /**
     * Scans only the first enemyCount slots of InsectGame.enemies, so an active slot past that
     * count is never reported.
     */
    static boolean anyActive(int kind) {
        for (int i = 0; i < InsectGame.enemyCount; i++) {
            if (InsectGame.enemies[i].active && InsectGame.enemies[i].kind == kind) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void levelOneBringsItsScheduleAndTheCentipedesDeathFliesOnToLevelTwo() {
        startLevel(1);
        // a long shield, so the ship lasts the whole schedule
        Player.flashTimer = 100000;
        // After 101 frames the schedule should have flies (kind 1) in play. After 650 more, 751 in
        // all, the Boss should hold slot 0 and still be near the right edge, since it enters at
        // viewWidth and moves 1 px a tick.
        step(101);
        assertTrue("flies", anyActive(1));
        step(650);
        assertTrue("Boss", InsectGame.enemies[0].active);
        assertTrue("enters at the right edge", InsectGame.enemies[0].posX > 150);
        step(1900);
        Centipede centipede = (Centipede) InsectGame.enemies[25];
        assertTrue(centipede.active);

        // the segments before the tail are already shot down, and one hit takes the last
        for (int i = 0; i < 9; i++) {
            centipede.segments[i].deactivate();
        }
        // Segments 0 to 8 are gone and the lifetime is 1, so the next shot that lands finishes the
        // centipede. That kill should set leavingLevel and then move play to level 2 in state 0.
        centipede.lifetime = 1;
        stepUntil(() -> InsectGame.leavingLevel, 300);
        assertFalse(centipede.active);
        stepUntil(() -> InsectGame.level == 2, 200);
        assertEquals(2, InsectGame.level);
        assertEquals(0, InsectGame.screenState);
    }

    @Test
    public void levelTwoHasCostlyWallsTurretsAndABossWhoseWreckStaysAsTheShipLeaves() {
        startLevel(2);
        InsectGame.player.posY = 10;
        step(1);
        // At posY 10 the ship touches the wall, and one frame there takes 9 off the full 128
        // energy; level three's walls take 10.
        assertEquals(128 - 9, InsectGame.player.health);

        InsectGame.player.posY = 58;
        // the map has scrolled to its first turret tile
        InsectGame.scrollX = 200;
        step(1);
        assertTrue("a turret drops in", anyActive(9));

        game.runEvent(14, 0);
        Beetle2 boss = (Beetle2) InsectGame.enemies[31];
        // With lifetime 6 the boss falls to a few shots. Its lifetime should then be at or below 0
        // while it stays active as a wreck until the ship leaves.
        boss.lifetime = 6;
        stepUntil(() -> InsectGame.leavingLevel, 300);
        assertTrue(boss.lifetime <= 0);
        assertTrue("the wreck stays", boss.active);
        stepUntil(() -> InsectGame.level == 3, 200);
        assertEquals(3, InsectGame.level);
    }

    @Test
    public void levelThreeHasCostlyWallsAndTheQueenAdvancesOnceHerGuardsFall() {
        startLevel(3);
        InsectGame.player.posY = 0;
        step(1);
        assertEquals(128 - 10, InsectGame.player.health);

        InsectGame.player.posY = 80;
        Player.flashTimer = 100000;
        // Fills slot 0 with the queen and slots 1 and 2 with her guards.
        game.runEvent(16, 0);
        Insect hunter = InsectGame.enemies[0];
        Insect guard = InsectGame.enemies[1];
        Insect second = InsectGame.enemies[2];
        guard.lifetime = 3;
        stepUntil(() -> !guard.active, 300);
        assertFalse(guard.active);
        assertTrue("the second guard comes down", second.active);
        int x = hunter.posX;
        step(20);
        // Over these 20 frames the queen's lifetime should hold at 740 while the second guard
        // lives.
        assertEquals("pinned while a guard lives", 740, hunter.lifetime);

        second.lifetime = 3;
        InsectGame.player.posY = 40;
        stepUntil(() -> !second.active, 300);
        assertFalse(second.active);
        step(60);
        // Once both guards are down she should move more than 60 px left within 60 frames, and
        // kind 18 moths should appear.
        assertTrue("the queen advances", hunter.posX < x - 60);
        assertTrue("and releases her moths", anyActive(18));

        InsectGame.player.posY = 80;
        hunter.lifetime = 3;
        // A queen with lifetime 3 dies within 400 frames, and play goes to the credits in state
        // -99, where scrollY should read 0.
        stepUntilState(-99, 400);
        assertEquals("end credits", -99, InsectGame.screenState);
        step(1);
        assertEquals("the credits do not scroll with the dungeon", 0, InsectGame.scrollY);
    }

    @Test
    public void creditsEndOnAKeyAfterFrameSevenHundredOrAtFrameOneThousand() {
        game.startCredits();
        step(50);
        // This FIRE at frame 51 is ignored: the credits are still on at frame 71 and at frame
        // 1000, and end by themselves within 20 more frames in state 1.
        press(FIRE);
        step(20);
        assertEquals(-99, InsectGame.screenState);
        step(1000 - 71);
        assertEquals(-99, InsectGame.screenState);
        stepUntilState(1, 20);
        assertEquals(1, InsectGame.screenState);

        game.startCredits();
        step(700);
        // Pressed after frame 700, FIRE ends the credits early and leaves subState 1.
        press(FIRE);
        stepUntilState(1, 20);
        assertEquals(1, InsectGame.screenState);
        assertEquals(1, InsectGame.subState);
    }
}
