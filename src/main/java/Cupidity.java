/*
 * Runs the game as a MIDlet and holds the state that the canvases, forms and timer task share
 * through it. startApp builds the display, both full-screen canvases and the two forms, then loads
 * the saved record, which MainCanvas parses into names, scores and settings. It makes a save key
 * if none is set, shows the menu canvas and starts one GameTimerTask. destroyApp reverses this: it
 * stops the timer and writes the six names and scores, the key and the difficulty back as record
 * 1. The static screen number is read and set by every part, tests included.
 */
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class Cupidity extends MIDlet {

    /**
     * Screen number shared by every class; startApp resets it to 0, the splash.
     */
    static int screen;
    static Image fontPlain, fontHighlight;
    Display display;
    MainCanvas canvas;
    GameCanvas gameCanvas;
    TextRenderer textRenderer;
    Font font;
    int screenWidth, screenHeight;
    /**
     * soundOff is 1 when sound is off and 0 when on, as the tests check after each sound answer.
     */
    int soundOff, resumeMusic;
    ScoreForm scoreForm;
    SubmitForm submitForm;
    Stats stats;
    String saveKey;
    private Timer timer;

    // counts kept for the whole run: each game start
    static final class Stats {
        /**
         * GameTest expects this to be 1 after the first game is started.
         */
        int loadCount;
    }

    public void startApp() {
        // resumed after pauseApp: the game, its scores and its one timer go on as they were
        if (timer != null) {
            return;
        }
        screen = 0;
        display = Display.getDisplay(this);
        font = Font.getDefaultFont();
        stats = new Stats();
        textRenderer = new TextRenderer();
        canvas = new MainCanvas(this);
        canvas.setFullScreenMode(true);
        textRenderer.setFont(fontPlain);
        // the bottom 20 pixels hold the soft-key labels
        screenWidth = canvas.getWidth();
        // On the test device this leaves 240 by 300 for play, from a 240 by 320 canvas.
        screenHeight = canvas.getHeight() - 20;
        gameCanvas = new GameCanvas(this);
        gameCanvas.setFullScreenMode(true);
        scoreForm = new ScoreForm(this);
        submitForm = new SubmitForm();
        try {
            RecordStore store = RecordStore.openRecordStore("Cupidity", true);
            if (store.getNumRecords() > 0) {
                // Record 1 holds the whole save as one string; MainCanvas must exist before this
                // call, since it parses into its own fields.
                canvas.parseSaveData(new String(store.getRecord(1)));
            }
            store.closeRecordStore();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Only generated when loading left no key, so a saved key stays the same from run to run.
        if (saveKey == null) {
            String alphaNum = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
            Random random = new Random();
            StringBuffer key = new StringBuffer();
            for (int i = 0; i < 12; ++i) {
                // nextInt % 36 lies in -35..35, so Math.abs gives an index from 0 to 35.
                key.append(alphaNum.charAt(Math.abs(random.nextInt() % alphaNum.length())));
            }
            saveKey = key.toString();
        }
        display.setCurrent(canvas);
        // ten ticks make one second of play
        timer = new Timer();
        // The first tick comes after 100 ms, then one every 100 ms.
        timer.schedule(new GameTimerTask(this), 100, 100);
    }

    public void pauseApp() {
    }

    // saves the scores in the form MainCanvas.parseSaveData reads
    public void destroyApp(boolean unconditional) {
        timer.cancel();
        String marks = "@/*~^()!#%&$";
        StringBuffer data = new StringBuffer();
        // Six entries, each with its own pair of marks: entry 0 ends with '@' after its name and
        // '/' after its score, entry 5 with '&' and '$'.
        for (int i = 0; i < 6; ++i) {
            // a name keeps none of the marks that parseSaveData splits the record at
            String name = String.valueOf(canvas.names[i]);
            for (int mark = 0; mark < marks.length(); ++mark) {
                name = name.replace(marks.charAt(mark), '_');
            }
            data.append(name).append(marks.charAt(2 * i)).append(canvas.scores[i]).append(marks.charAt(2 * i + 1));
        }
        // The key follows the last '$', which is what MainMenuTest looks for in the saved record.
        data.append(saveKey).append(canvas.difficulty);
        try {
            RecordStore store = RecordStore.openRecordStore("Cupidity", true);
            byte[] record = data.toString().getBytes();
            // A fresh store has no records, and its first added record gets id 1, so both branches
            // leave the save in record 1.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, record, 0, record.length);
            } else {
                store.addRecord(record, 0, record.length);
            }
            store.closeRecordStore();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
