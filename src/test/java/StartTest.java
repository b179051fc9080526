/*
 * Checks the start-up path: the splash screen, the sound prompt, the intro and the main menu. It
 * also checks that a pause followed by a resume keeps the running state. Each test starts the
 * MIDlet in MicroEmulator on the large device through Phone, and stop destroys it afterwards.
 */
import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StartTest {

    @After
    public void stop() {
        Phone.stop();
    }

    @Test
    public void splashFillsThenSoundPromptThenIntroThenMainMenu() {
        Cupidity midlet = Phone.start();
        // These values come from the device's 240 by 320 canvas, less the 20-pixel strip at the
        // bottom.
        assertEquals(240, midlet.screenWidth);
        assertEquals(300, midlet.screenHeight);
        // The splash fills a progress bar while the screen number is still 0, then the sound
        // prompt follows as screen 111.
        Phone.waitFor(() -> Phone.getInt(midlet.canvas, "progress") > 0);
        assertEquals(0, Cupidity.screen);
        Phone.waitFor(() -> Cupidity.screen == 111);
        // POUND answers No, so sound starts off.
        Phone.press(Phone.POUND, () -> Cupidity.screen == 1);
        assertEquals(1, midlet.soundOff);
        assertEquals("Sound Off", midlet.canvas.menuItems[2]);
        assertEquals("Sound Off", midlet.gameCanvas.menuItems[2]);
        Phone.press(Phone.FIRE, () -> Cupidity.screen == 2);
        assertEquals(7, midlet.canvas.menuItems.length);
        // "Start Game" is highlighted: drawn by TextRenderer from the highlight font
        Phone.waitFor(() -> Phone.pixel(6, 112) == 0x800000 && Phone.pixel(6, 128) == 0xFFFFFF);
    }

    @Test
    public void yesAtTheSoundPromptLeavesSoundOn() {
        Cupidity midlet = Phone.start();
        Phone.waitFor(() -> Cupidity.screen == 111);
        Phone.press(Phone.STAR, () -> Cupidity.screen == 1);
        assertEquals(0, midlet.soundOff);
        assertEquals("Sound On", midlet.canvas.menuItems[2]);
        assertEquals("Sound On", midlet.gameCanvas.menuItems[2]);
        // The key is made before the first screen appears, even on a first run with an empty
        // store.
        assertTrue(midlet.saveKey.length() > 0);
    }

    @Test
    public void aPauseAndResumeGoOnFromTheSameScreenWithOneTimer() throws Exception {
        Cupidity midlet = Phone.toMainMenu(Phone.STAR);
        Object timer = Phone.get(midlet, "timer");
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        // The timer already exists, so startApp returns at once, and the menu screen and its timer
        // stay as they were.
        access.pauseApp();
        access.startApp();
        assertEquals(2, Cupidity.screen);
        assertSame(timer, Phone.get(midlet, "timer"));
        Phone.press(Phone.DOWN, () -> Phone.getInt(midlet.canvas, "menuSelection") == 1);
    }
}
