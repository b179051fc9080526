/*
 * Drives the main menu in the emulator and checks its moves, subscreens, sound toggle and exit.
 * Every test first answers Yes at the sound prompt through Phone.toMainMenu, so music is on and
 * the menu is at item 0. Selections and screens are read by reflection and polled until they
 * change, because key events are handled on the emulator's own thread.
 */
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class MainMenuTest {

    @After
    public void stop() {
        Phone.stop();
    }

    @Test
    public void upAndDownWrapAtBothEnds() {
        Cupidity midlet = Phone.toMainMenu(Phone.STAR);
        // The menu has seven items, 0 to 6: UP from 0 wraps to 6, and DOWN from 6 wraps back to 0.
        Phone.press(Phone.UP, () -> Phone.getInt(midlet.canvas, "menuSelection") == 6);
        Phone.press(Phone.DOWN, () -> Phone.getInt(midlet.canvas, "menuSelection") == 0);
    }

    @Test
    public void instructionsTopScoreAndAboutOpenAndBackReturns() {
        Cupidity midlet = Phone.toMainMenu(Phone.STAR);
        // Each pair is a menu item and the screen it opens: item 1 opens screen 21, item 3 opens
        // 23 and item 5 opens 25.
        int[][] itemAndScreen = {{1, 21}, {3, 23}, {5, 25}};
        for (int[] pair : itemAndScreen) {
            Phone.waitFor(() -> Cupidity.screen == 2);
            // DOWN is pressed one step at a time, and each press waits for the selection to
            // change, so no press is lost.
            while (Phone.getInt(midlet.canvas, "menuSelection") != pair[0]) {
                int selection = Phone.getInt(midlet.canvas, "menuSelection");
                Phone.press(Phone.DOWN, () -> Phone.getInt(midlet.canvas, "menuSelection") != selection);
            }
            Phone.press(Phone.FIRE, () -> Cupidity.screen == pair[1]);
            Phone.press(Phone.POUND, () -> Cupidity.screen == 2);
        }
    }

    @Test
    public void soundOnOffTogglesLabelsSoundAndMusic() {
        Cupidity midlet = Phone.toMainMenu(Phone.STAR);
        Player music = (Player) Phone.get(midlet.canvas, "player");
        // With sound on, the menu music is playing before the toggle.
        Phone.waitFor(() -> music.getState() == Player.STARTED);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN, () -> Phone.getInt(midlet.canvas, "menuSelection") == 2);
        Phone.press(Phone.FIRE, () -> midlet.soundOff == 1);
        assertEquals("Sound Off", midlet.canvas.menuItems[2]);
        assertEquals("Sound Off", midlet.gameCanvas.menuItems[2]);
        // Turning sound off stops the music, and turning it on again starts it.
        assertTrue(music.getState() != Player.STARTED);
        Phone.press(Phone.FIRE, () -> midlet.soundOff == 0);
        assertEquals("Sound On", midlet.canvas.menuItems[2]);
        assertEquals("Sound On", midlet.gameCanvas.menuItems[2]);
        assertEquals(Player.STARTED, music.getState());
    }

    @Test
    public void exitSavesAndEnds() throws Exception {
        Cupidity midlet = Phone.toMainMenu(Phone.STAR);
        // One UP from item 0 reaches item 6, Exit.
        Phone.press(Phone.UP, () -> Phone.getInt(midlet.canvas, "menuSelection") == 6);
        Phone.press(Phone.FIRE, () -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        // false means the store must already exist, made by destroyApp when the game exits.
        RecordStore store = RecordStore.openRecordStore("Cupidity", false);
        assertTrue(new String(store.getRecord(1)).contains("$" + midlet.saveKey));
        store.closeRecordStore();
    }
}
