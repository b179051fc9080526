/*
 * Plays the game through the emulator with Phone and checks the results through GameCanvas's
 * private fields, which are read and set by reflection. Each test starts the game afresh, and stop
 * destroys the MIDlet after it. Setting fields such as lives, timeCounter, score and the bird's
 * position puts the game straight into the case under test, without playing up to it. Many checks
 * wait for animationCounter to move, so that at least one frame has run since a key or a field
 * changed.
 */
import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GameTest {

    private Cupidity midlet;
    private GameCanvas game;

    @After
    public void stop() {
        Phone.stop();
    }

    private void play() {
        // Answers Yes at the sound prompt, then goes from the main menu into play.
        midlet = Phone.toMainMenu(Phone.STAR);
        game = Phone.startGame(midlet);
    }

    private int field(String name) {
        return Phone.getInt(game, name);
    }

    private int[] array(String name) {
        return (int[]) Phone.get(game, name);
    }

    // holds an arrow key until the cross hair reaches the mark, then lets go
    private void steer(int key, String axis, int mark) {
        if (key == Phone.RIGHT || key == Phone.DOWN) {
            Phone.hold(key, () -> field(axis) >= mark);
        } else {
            Phone.hold(key, () -> field(axis) <= mark);
        }
    }

    // fires and waits until the arrow is back on the bow
    private void shoot() {
        // shotsFired is read first, so the wait knows this shot has been counted before it waits
        // for the arrow to return to state 0.
        int shots = field("shotsFired");
        Phone.press(Phone.FIRE, () -> field("shotsFired") == shots + 1);
        Phone.waitFor(() -> field("arrowState") == 0);
    }

    @Test
    public void startGameShowsTheInGameMenuThenTheGreyIntroThenPlay() {
        midlet = Phone.toMainMenu(Phone.POUND);
        game = midlet.gameCanvas;
        Phone.press(Phone.FIRE, () -> game.state == 20 && game.menuOpen);
        // The count only goes up when a game starts, so after one start it reads 1.
        assertEquals(1, midlet.stats.loadCount);
        Phone.press(Phone.FIRE, () -> game.state == 201);
        Phone.press(Phone.FIRE, () -> game.state == 0);
        // A new game starts with ten hearts.
        assertEquals(10, field("lives"));
    }

    @Test
    public void crossHairMovesWithinItsBounds() {
        play();
        // Each pair is an arrow key and the bound of its axis: x runs from 0 to 220 and y from 195
        // to 275.
        int[][] keyAxisBound = {{Phone.RIGHT, 220}, {Phone.DOWN, 275}, {Phone.LEFT, 0}, {Phone.UP, 195}};
        for (int[] move : keyAxisBound) {
            String axis = move[0] == Phone.RIGHT || move[0] == Phone.LEFT ? "xHand" : "yHand";
            steer(move[0], axis, move[1]);
            int frame = field("animationCounter");
            // The key is held for more than three further frames at the bound, so the check proves
            // the cross hair stays there and does not pass it.
            Phone.hold(move[0], () -> field("animationCounter") > frame + 3);
            assertEquals(move[1], field(axis));
        }
    }

    @Test
    public void aMissTakesAHeart() {
        play();
        shoot();
        assertEquals(1, field("shotsFired"));
        assertEquals(9, field("lives"));
        assertEquals(0, field("score"));
    }

    @Test
    public void anArrowOnAWalkerColoursItAndGivesScoreAndAHeart() {
        play();
        int[] x = array("xIndex"), y = array("yIndex"), speed = array("speedIndex");
        int[] direction = array("walkDirection"), hit = array("hitState");
        // Waits until some walker moves in a direction of 0 or more and has an x from 40 to 200.
        Phone.waitFor(() -> {
            for (int k = 0; k < 4; k++) {
                if (direction[k] >= 0 && x[k] >= 40 && x[k] <= 200) {
                    return true;
                }
            }
            return false;
        });
        // Speeds are zeroed twice, each time followed by a new frame, so the walkers stand still
        // before their positions are read.
        for (int pass = 0; pass < 2; pass++) {
            java.util.Arrays.fill(speed, 0);
            int frame = field("animationCounter");
            Phone.waitFor(() -> field("animationCounter") > frame);
        }
        int target = 0;
        while (!(direction[target] >= 0 && x[target] >= 40 && x[target] <= 200)) {
            target++;
        }
        int walkerX = x[target], walkerY = y[target];
        // the bird waits off the screen, out of the arrow's way
        Phone.set(game, "birdX", 1000);
        Phone.set(game, "birdSpeed", 0);
        // The cross hair is put 16 left of and 14 above the walker's position; the test expects a
        // shot from there to hit.
        steer(Phone.RIGHT, "xHand", walkerX - 16);
        steer(Phone.DOWN, "yHand", walkerY - 14);
        Phone.set(game, "timeCounter", 1);
        int lives = field("lives");
        shoot();
        // A walker hit gives 25 from a score of 0, adds one hit and one heart, and leaves a
        // hitState of 1 on some walker.
        assertEquals(25, field("score"));
        assertEquals(1, field("hits"));
        assertEquals(lives + 1, field("lives"));
        boolean coloured = false;
        for (int k = 0; k < 4; k++) {
            coloured |= hit[k] == 1;
        }
        assertTrue(coloured);
    }

    @Test
    public void anArrowOnABirdTakes15AndAHeart() {
        play();
        Phone.waitFor(() -> field("birdState") == 0 && field("birdX") >= 60 && field("birdX") <= 200);
        Phone.set(game, "birdSpeed", 0);
        steer(Phone.RIGHT, "xHand", field("birdX") - 16);
        // The score starts at 40 so the test can see 15 taken from it: 40 - 15 = 25.
        Phone.set(game, "score", 40);
        Phone.set(game, "timeCounter", 1);
        int lives = field("lives");
        shoot();
        assertTrue(field("birdState") > 0);
        assertEquals(25, field("score"));
        assertEquals(lives - 1, field("lives"));
    }

    @Test
    public void everyFifteenSecondsOfPlayTakesAHeart() {
        play();
        Phone.set(game, "timeCounter", 14);
        // Moving from 14 through 15 to 16 takes one heart, from 10 down to 9.
        Phone.waitFor(() -> field("timeCounter") == 16);
        assertEquals(9, field("lives"));
    }

    @Test
    public void withNoHeartsLeftTheGameEndsAndFireOpensTheScorecard() {
        play();
        Phone.set(game, "lives", 0);
        // With lives already 0, the missed shot ends play: phase becomes 1.
        shoot();
        assertEquals(1, field("phase"));
        int time = field("timeCounter");
        Phone.press(Phone.FIRE, () -> game.state == 1);
        // With a score of 0, the test expects the total to equal the seconds counted.
        assertEquals(time, game.totalScore);
    }

    @Test
    public void inGameMenuContinueNewGameAndSound() {
        play();
        Phone.press(Phone.STAR, () -> game.menuOpen);
        Phone.press(Phone.FIRE, () -> !game.menuOpen);
        assertEquals(0, game.state);
        Phone.press(Phone.SOFT_LEFT, () -> game.menuOpen);
        Phone.press(Phone.DOWN);
        // Two DOWN presses move the in-game menu from item 0 to item 2, the sound item.
        Phone.press(Phone.DOWN, () -> field("menuIndex") == 2);
        Phone.press(Phone.FIRE, () -> midlet.soundOff == 1);
        // One change of sound relabels the item in both menus.
        assertEquals("Sound Off", game.menuItems[2]);
        assertEquals("Sound Off", midlet.canvas.menuItems[2]);
        // Item 1 starts a new game, which opens with the grey intro, state 201.
        Phone.press(Phone.UP, () -> field("menuIndex") == 1);
        Phone.press(Phone.FIRE, () -> game.state == 201);
        assertFalse(game.menuOpen);
    }

    @Test
    public void mainMenuFromTheGameOffersContinueWhichResumesTheSameGame() {
        // Players that already existed before this game are left out of the final check.
        java.util.List<Object> open = Phone.openPlayers();
        play();
        Phone.set(game, "score", 75);
        Phone.press(Phone.STAR, () -> game.menuOpen);
        Phone.press(Phone.UP);
        // UP from item 0 wraps to item 4, and a second UP reaches item 3, the main menu.
        Phone.press(Phone.UP, () -> field("menuIndex") == 3);
        Phone.press(Phone.FIRE, () -> Cupidity.screen == 2 && midlet.display.getCurrent() == midlet.canvas);
        assertEquals("Continue", midlet.canvas.menuItems[0]);
        // Continue shows the game canvas again, neither paused nor in its menu, with the score of
        // 75 still set.
        Phone.press(Phone.FIRE, () -> midlet.display.getCurrent() == game && !game.paused && !game.menuOpen);
        assertEquals(0, game.state);
        assertEquals(75, field("score"));
        int frame = field("animationCounter");
        Phone.waitFor(() -> field("animationCounter") > frame);
        // every player the menu and the game made on the way is closed but the game's three
        java.util.List<Object> players = Phone.openPlayers();
        players.removeAll(open);
        assertEquals(java.util.Arrays.asList(Phone.get(game, "hitPlayer"), Phone.get(game, "missPlayer"),
                Phone.get(game, "shootPlayer")), players);
    }

    @Test
    public void inGameExitEndsTheGame() {
        play();
        Phone.press(Phone.STAR, () -> game.menuOpen);
        // A single UP from item 0 wraps to item 4, Exit.
        Phone.press(Phone.UP, () -> field("menuIndex") == 4);
        Phone.press(Phone.FIRE, () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }

    @Test
    public void poundPausesAndResumes() {
        play();
        // While paused, the pixel at 5,140 is painted black.
        Phone.press(Phone.POUND, () -> game.paused && Phone.pixel(5, 140) == 0x000000);
        int frame = field("animationCounter");
        Phone.press(Phone.SOFT_RIGHT, () -> !game.paused);
        Phone.waitFor(() -> field("animationCounter") > frame);
    }

    @Test
    public void scorecardPlayAgainStartsANewGameAndSubmitShowsThePrompt() {
        play();
        // A game ended at 5 seconds opens the scorecard, state 1.
        Phone.endGame(game, 5);
        // the soft-key labels in the bottom 20 pixels are painted too
        Phone.waitFor(() -> Phone.pixel(200, 308) == 0xFFFFFF);
        // STAR on the scorecard starts again through the intro; POUND opens screen 13, the submit
        // prompt.
        Phone.press(Phone.STAR, () -> game.state == 201);
        Phone.press(Phone.FIRE, () -> game.state == 0);
        Phone.endGame(game, 5);
        Phone.press(Phone.POUND, () -> Cupidity.screen == 13 && midlet.display.getCurrent() == midlet.canvas);
    }
}
