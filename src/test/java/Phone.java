import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.device.ui.CommandUI;

import static org.junit.Assert.fail;

// Runs the real Cupidity in MicroEmulator in-process and presses the phone's keys
final class Phone {

    /**
     * MIDP game keys as negative codes; STAR and POUND are the character codes of '*' and '#'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static final int STAR = 42, POUND = 35;

    static Cupidity start() {
        // The system class loader lets the test share Cupidity's classes and static fields. The
        // memory record store starts empty on each start, and the large device gives a 240x320
        // screen.
        Headless.main(new String[]{"--usesystemclassloader", "--rms", "memory", "--device",
                "org/microemu/device/large/device.xml", "Cupidity"});
        return midlet();
    }

    // starts Cupidity again in the same emulator, on the same record store
    static Cupidity restart() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return midlet();
    }

    static void stop() {
        // After an Exit the MIDlet has already ended; otherwise it is ended here, which saves the
        // scores as exit would.
        if (MIDletBridge.getCurrentMIDlet() instanceof Cupidity) {
            midlet().destroyApp(true);
        }
    }

    static Cupidity midlet() {
        return (Cupidity) MIDletBridge.getCurrentMIDlet();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void press(int key) {
        DisplayAccess display = display();
        // Pressed and released at once, without waiting.
        display.keyPressed(key);
        display.keyReleased(key);
    }

    static void press(int key, BooleanSupplier until) {
        press(key);
        waitFor(until);
    }

    // holds the key down until the condition holds
    static void hold(int key, BooleanSupplier until) {
        // The key stays down across the wait, so the canvas sees it held.
        display().keyPressed(key);
        waitFor(until);
        display().keyReleased(key);
    }

    // chooses the command of the form on the screen, as its soft key does
    static void command(String label) {
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) ui).getCommand();
            if (command.getLabel().equals(label)) {
                // The command is handed to the form's listener as its soft key would.
                display().commandAction(command, display().getCurrent());
                return;
            }
        }
        fail("no command " + label);
    }

    static void waitFor(BooleanSupplier condition) {
        // Polls every 10 ms for up to 20 s; a timeout reports the screen it stopped on.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out on screen " + Cupidity.screen);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static Object get(Object owner, String name) {
        try {
            // Finds only fields declared on the owner's own class, not inherited ones.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    // the sound players MicroEmulator holds: each one created and not yet closed
    static java.util.List<Object> openPlayers() {
        try {
            Field field = MIDletBridge.class.getDeclaredField("players");
            field.setAccessible(true);
            // A copy, so later changes to the emulator's list do not show in it and removeAll
            // leaves that list alone.
            return new java.util.ArrayList<Object>((java.util.List<?>) field.get(null));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static int getInt(Object owner, String name) {
        return ((Number) get(owner, name)).intValue();
    }

    static void set(Object owner, String name, Object value) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    // a pixel of the phone's screen as last painted, 0xRRGGBB
    static int pixel(int x, int y) {
        EmulatorContext context = (EmulatorContext) get(MIDletBridge.getMicroEmulator(), "emulatorContext");
        J2SEMutableImage image = (J2SEMutableImage) context.getDisplayComponent().getDisplayImage();
        // The mask drops the alpha byte.
        return ((java.awt.image.BufferedImage) image.getImage()).getRGB(x, y) & 0xFFFFFF;
    }

    // from the splash to the main menu, answering the sound prompt with Yes or No
    static Cupidity toMainMenu(int soundAnswer) {
        Cupidity midlet = start();
        // 111 is the sound prompt, 1 the intro and 2 the main menu.
        waitFor(() -> Cupidity.screen == 111);
        press(soundAnswer, () -> Cupidity.screen == 1);
        press(FIRE, () -> Cupidity.screen == 2);
        return midlet;
    }

    // from the main menu's Start Game through the in-game menu and the grey intro into play
    static GameCanvas startGame(Cupidity midlet) {
        GameCanvas game = midlet.gameCanvas;
        // Start Game first opens the in-game menu in state 20 on the game canvas.
        press(FIRE, () -> game.state == 20 && game.menuOpen && display().getCurrent() == game);
        press(FIRE, () -> game.state == 201);
        press(FIRE, () -> game.state == 0);
        return game;
    }

    // at the "Submit your score" prompt: Yes, the name and email, OK, then United Kingdom (letter u, its fourth country)
    static void enterDetails(Cupidity midlet, String name, String email) {
        press(STAR, () -> midlet.display.getCurrent() == midlet.scoreForm);
        ((TextField) midlet.scoreForm.get(0)).setString(name);
        ((TextField) midlet.scoreForm.get(1)).setString(email);
        command("OK");
        waitFor(() -> Cupidity.screen == 99999 && midlet.display.getCurrent() == midlet.canvas);
        // Six LEFT presses land on letterIndex 20, the letter u.
        for (int i = 0; i < 6; i++) {
            press(LEFT);
        }
        waitFor(() -> getInt(midlet.canvas, "letterIndex") == 20);
        press(DOWN);
        press(DOWN);
        // Three DOWN presses reach countryIndex 3, United Kingdom.
        press(DOWN, () -> getInt(midlet.canvas, "countryIndex") == 3);
    }

    // plays on to the scorecard after the given seconds: the last heart goes on a missed shot
    static int endGame(GameCanvas game, int seconds) {
        set(game, "timeCounter", seconds);
        set(game, "lives", 0);
        // With no hearts left, the missed shot ends the game in phase 1.
        press(FIRE, () -> getInt(game, "phase") == 1);
        press(FIRE, () -> game.state == 1);
        return game.totalScore;
    }
}
