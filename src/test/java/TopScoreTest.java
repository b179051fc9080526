/*
 * Drives the game through the Phone helper to check the top-score table after one game. Each test
 * seeds six stored scores, plays to a total near a chosen time, then answers the submit prompt
 * with POUND or by entering details, and compares the first five scores and names. playToPrompt
 * must run first, since showTopScore and the checks read the midlet it sets. The last test also
 * exits and restarts to check that the table and save key carry over.
 */
import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class TopScoreTest {

    private Cupidity midlet;
    private GameCanvas game;

    @After
    public void stop() {
        Phone.stop();
    }

    // a game that ends near the given total, up to the "Submit your score" prompt
    private int playToPrompt(int[] topScores, int seconds) {
        midlet = Phone.toMainMenu(Phone.POUND);
        // The seed arrays need at least six entries or arraycopy throws, though only five ranks
        // are checked.
        System.arraycopy(topScores, 0, midlet.canvas.scores, 0, 6);
        game = Phone.startGame(midlet);
        int total = Phone.endGame(game, seconds);
        // The wait holds until screen 13 is up and the canvas is current, so the next key reaches
        // the prompt.
        Phone.press(Phone.POUND, () -> Cupidity.screen == 13 && midlet.display.getCurrent() == midlet.canvas);
        return total;
    }

    private void showTopScore() {
        // Three DOWN presses reach menu selection 3, and only the last one waits for that value.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN, () -> Phone.getInt(midlet.canvas, "menuSelection") == 3);
        Phone.press(Phone.FIRE, () -> Cupidity.screen == 23);
        // five rows under the heading row: the fifth rank shows in the last row
        Phone.waitFor(() -> Phone.pixel(41, 250) == 0xFFFFFF);
    }

    @Test
    public void noPutsTheScoreInTopScoreInRankOrder() {
        int total = playToPrompt(new int[]{900, 300, 0, 0, 0, 0}, 500);
        Phone.press(Phone.POUND, () -> Cupidity.screen == 2);
        showTopScore();
        // Seeds of 900 and 300 with a 500-second game put the total between them, so it ranks
        // second and 300 moves to third.
        assertArrayEquals(new int[]{900, total, 300, 0, 0}, java.util.Arrays.copyOf(midlet.canvas.scores, 5));
    }

    @Test
    public void yesTakesNameEmailAndCountryAndStoresTheEntryUnderTheName() {
        int total = playToPrompt(new int[]{900, 300, 0, 0, 0, 0}, 600);
        Phone.enterDetails(midlet, "Ann Lee", "ann@example.com");
        Phone.press(Phone.FIRE, () -> Cupidity.screen == 11);
        assertEquals("Ann Lee", midlet.scoreForm.inputs[0]);
        assertEquals("ann@example.com", midlet.scoreForm.email);
        assertEquals("United Kingdom", midlet.scoreForm.country);
        assertArrayEquals(new int[]{900, total, 300, 0, 0}, java.util.Arrays.copyOf(midlet.canvas.scores, 5));
        assertEquals("Ann Lee", midlet.canvas.names[1]);
    }

    @Test
    public void anEntryBelowTheFifthLeavesTheFive() {
        // The fifth best is 550, and a 400-second game scores below it, so the five stay
        // unchanged.
        int[] best = {900, 800, 700, 600, 550, 0};
        playToPrompt(best, 400);
        Phone.press(Phone.POUND, () -> Cupidity.screen == 2);
        assertArrayEquals(java.util.Arrays.copyOf(best, 5), java.util.Arrays.copyOf(midlet.canvas.scores, 5));
    }

    @Test
    public void theTableAndTheKeySurviveExitAndANewStart() {
        playToPrompt(new int[]{900, 300, 0, 0, 0, 0}, 500);
        // the name of an earlier entry, holding marks of the saved record
        midlet.scoreForm.playerName = "ann@example.com (1/2)";
        Phone.press(Phone.POUND, () -> Cupidity.screen == 2);
        // The scores are copied before exit so the check compares against the table as it stood
        // then.
        int[] scores = midlet.canvas.scores.clone();
        String key = midlet.saveKey;
        Phone.press(Phone.UP, () -> Phone.getInt(midlet.canvas, "menuSelection") == 6);
        // Waiting until the bridge reports another midlet keeps the restart from running before
        // the exit finishes.
        Phone.press(Phone.FIRE, () -> MIDletBridge.getCurrentMIDlet() != midlet);
        Cupidity again = Phone.restart();
        assertArrayEquals(scores, again.canvas.scores);
        assertEquals(key, again.saveKey);
        midlet = again;
        // After a restart, screen 111 comes first, and POUND then FIRE pass through screen 1 to
        // the menu on screen 2.
        Phone.waitFor(() -> Cupidity.screen == 111);
        Phone.press(Phone.POUND, () -> Cupidity.screen == 1);
        Phone.press(Phone.FIRE, () -> Cupidity.screen == 2);
        showTopScore();
    }
}
