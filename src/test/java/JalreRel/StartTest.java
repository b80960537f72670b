package JalreRel;

import static org.junit.Assert.*;

import org.junit.Test;

/** The harness has waited for the game's own thread to run the splash and the asset load. */
public class StartTest extends GameHarness {

    @Test
    public void startRunsTheIntroAndTheLeftSoftKeySkipsItToTheMainMenu() {
        assertEquals(1, InsectGame.screenState);
        // both story scenes
        step(700);
        assertEquals(1, InsectGame.screenState);

        pressKey(-6);
        stepUntilState(4, 60);
        assertEquals(4, InsectGame.screenState);
        assertEquals(1, InsectGame.subState);
    }
}
