/*
 * Runs the menu side of a MIDP game on one Canvas. The paint method and the key handlers all
 * branch on the shared static Cupidity.screen code, so each screen is a case in paint plus
 * matching branches in keyPressed and handleSelect. Key presses change the screen code or a
 * selection index. The next paint then draws that state or performs a transition, such as
 * reloading images, starting the game canvas or exiting. The canvas also keeps a six-slot local
 * score table restored from a delimited save string, and fetches a global scorecard over HTTP
 * whose "~~"-separated reply is split into rank and score lines for screen 255.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Menu music comes from a single MIDI Player, and every reload of menu resources recreates it.
 */
public final class MainCanvas extends Canvas {

    /**
     * Owning MIDlet, which supplies the display, fonts, screen size, sound flags, forms and game
     * canvas used by every screen.
     */
    private Cupidity midlet;
    /**
     * Set from the last character of the save string in parseSaveData.
     */
    int difficulty;
    /**
     * Recomputed by drawPagedText on every call from the line count and the page size.
     */
    private int pageCount;
    private Image loadingImage;
    private Image introImage;
    private Image menuBackground;
    private Image[] sprites;
    private Image instructionsImage;
    /**
     * One-based page of the paged text screens. UP and DOWN move it without bounds, drawPagedText
     * clamps it into 1..pageCount, and handleSelect resets it to 0, which the next draw clamps to
     * 1.
     */
    private int page;
    /**
     * Width in pixels of the red loading bar, advanced by 5 per paint; it is reset at 120, so it
     * never passes the byte maximum of 127.
     */
    private byte progress;
    /**
     * Set by the left soft key on screens 11 and 13 and cleared by the right soft key on 13; after
     * a country is chosen it decides whether the submit form is shown.
     */
    boolean submitScore;
    /**
     * Set by the screen 15 transition; while true, menu option 0 and screen 20 return to the
     * running game instead of starting a new one.
     */
    private boolean gameInProgress;
    /**
     * Serves both as the width of the loading bar outline and as the progress value at which a
     * loading screen moves on.
     */
    final int sliderMax = 120;
    /**
     * Slots 0 to 4 of names and scores form the five-row table on screen 23; slot 5 receives the
     * latest score before placeNewScore is asked to rank it.
     */
    String[] names = new String[]{"A", "B", "C", "D", "E", "F"};
    int[] scores = new int[6];
    /**
     * Indexed by menuSelection. Items 1, 3, 4, 5 and 6 lead to screen code selection + 20, item 2
     * toggles sound, and the labels of items 0 and 2 are rewritten at runtime and compared as text
     * in handleSelect.
     */
    String[] menuItems = new String[]{"Start Game", "Instructions", "Sound On", "Top Score",
                                      "Global Scorecard", "About Tidewater", "Exit"};
    /**
     * Indices 0 to 3 map to resume, new game, main menu and exit in handleSelect.
     */
    private String[] pauseMenuItems = new String[]{"Continue", "New Game", "Main Menu", "Exit"};
    private String[] textLines;
    /**
     * Wraps within 0..6 on UP and DOWN while screen 2 is shown.
     */
    private int menuSelection;
    private int pauseSelection;
    /**
     * Set to 2 whenever the game canvas is made current, and to 0 by the reload transitions that
     * return to this canvas.
     */
    int nextScreen;
    /**
     * Row k of countries lists the names under letters[k]; both have 26 entries, so letterIndex
     * indexes both.
     */
    private String[] letters = new String[]{"a", "b", "c", "d", "e", "f", "g", "h", "i", "j",
        "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
    private String[][] countries;
    /**
     * letterIndex wraps within 0..25 and countryIndex within the current country row; helpPage
     * wraps within 0..2 on screen 7777.
     */
    private int letterIndex;
    private int countryIndex;
    private int helpPage;
    private int entryCount;
    /**
     * Filled by loadRankings with up to 100 name lines; screen 255 reads indices 0 to 10.
     */
    private StringBuffer[] rankLines;
    /**
     * Eleven buffers allocated before each rankings request. Slot 0 stays empty because the score
     * index is raised at each '-' before any character is appended.
     */
    private StringBuffer[] scoreLines;
    /**
     * Upper-cased first reply line when that line begins with "your rank is"; otherwise null, and
     * screen 255 then uses its top row for a ranking line.
     */
    private String rankText;
    private String[] entryTexts;
    private String[] rawEntries;
    private String playerName;
    private String playerEmail;
    /**
     * Reply body read by fetchScoreboard. parseEntries consumes it by cutting off each entry as it
     * is processed.
     */
    private String responseText;
    private String requestUrl;
    private HttpConnection connection;
    /**
     * Non-null while a rankings request is running; handleSelect starts no second request until
     * the thread clears it.
     */
    private Thread rankingsThread;
    private Player player;
    private InputStream midiStream;
    /**
     * Scroll position of the scorecard on screen 255, kept within 0..5 by the key handler.
     */
    private int scrollOffset;

    /**
     * Loads the splash, intro and instructions images and the two font images into static Cupidity
     * fields, then prepares the MIDI player. Everything sits in one try block, so a failure leaves
     * that resource and every later one null, and only prints the stack trace.
     */
    public MainCanvas(Cupidity midlet) {
        // Rows follow alphabetical order so that row k pairs with letters[k]. Letters with no
        // listed country get a row holding only "other", and every row ends in "other", so no row
        // is empty.
        this.countries = new String[][]{
            {"Algeria", "Argentina", "Armenia", "Australia", "Austria", "Azerbaijan", "other"},
            {"Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia", "Botswana", "Brazil", "Brunei", "Bulgaria", "other"},
            {"Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia", "Cuba", "Cyprus", "Czech Republic", "other"},
            {"Denmark", "other"},
            {"Ecuador", "Egypt", "Estonia", "Ethiopia", "other"},
            {"Finland", "France", "other"},
            {"Germany", "Ghana", "Greece", "other"},
            {"Hong Kong", "Hungary", "other"},
            {"India", "Indonesia", "Iran", "Ireland", "Israel", "Italy", "other"},
            {"Jamaica", "Japan", "Jordan", "other"},
            {"Kazakhstan", "Kenya", "Kuwait", "other"},
            {"Latvia", "Lebanon", "Libya", "Lithuania", "other"},
            {"Macao", "Macedonia", "Malaysia", "Mauritius", "Mexico", "Morocco", "other"},
            {"Namibia", "Nepal", "Netherlands", "New Zealand", "Nigeria", "Norway", "other"},
            {"Oman", "other"},
            {"Pakistan", "Paraguay", "Peru", "Philippines", "Poland", "Portugal", "other"},
            {"Qatar", "other"},
            {"Romania", "Russia", "other"},
            {"Saudi Arabia", "Serbia", "Singapore", "Slovakia", "Slovenia", "South Africa", "Spain",
             "Sri Lanka", "Sweden", "Switzerland", "Syria", "other"},
            {"Taiwan", "Tanzania", "Thailand", "Turkey", "other"},
            {"Uganda", "Ukraine", "United Arab Emirates", "United Kingdom", "United States",
             "Uruguay", "other"},
            {"Venezuela", "Vietnam", "other"},
            {"other"},
            {"other"},
            {"Yemen", "other"},
            {"Zambia", "Zimbabwe", "other"}
            };
        this.midlet = midlet;

        try {
            loadingImage = Image.createImage("/loading.png");
            introImage = Image.createImage("/intro.png");
            instructionsImage = Image.createImage("/inst.png");
            Cupidity.fontPlain = Image.createImage("/font1.png");
            Cupidity.fontHighlight = Image.createImage("/font2.png");
            // The stream is kept in a field so that releaseResources can close it after closing
            // the player.
            midiStream = getClass().getResourceAsStream("/intro.mid");
            player = Manager.createPlayer(midiStream, "audio/midi");
            // Realizing the player now acquires the MIDI data up front, so the start calls made
            // from paint do less work.
            player.realize();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The platform calls this when the canvas becomes visible. It restarts the music only when
     * resumeMusic is set, then clears the game canvas pause and menu flags.
     */
    public final void showNotify() {
         try {
           if (midlet.resumeMusic != 0) {
               player.start();
           }
       } catch (MediaException mediaException) {
           mediaException.printStackTrace();
       }

       midlet.gameCanvas.menuOpen = false;
       midlet.gameCanvas.paused = false;
    }

    /**
     * The platform calls this when the canvas is hidden. It stops a running player and marks the
     * game canvas as paused with its menu open; nothing changes when no player exists.
     */
    public final void hideNotify() {
        if(player != null) {
            if(player.getState() == Player.STARTED) {
                try {
                    player.stop();
                    if(midlet.soundOff == 1) {
                        midlet.resumeMusic = 1;
                    }
                } catch (MediaException mediaException) {
                    mediaException.printStackTrace();
                }
            }
        
            midlet.gameCanvas.menuOpen = true;
            midlet.gameCanvas.paused = true;
        }
    }

    /**
     * Drops the menu images and sprites and closes the player and its stream so the heap can be
     * reclaimed before another image set loads. The player stays null until loadGameResources
     * runs, and the paint cases that start music catch the resulting exception.
     */
    public final void releaseResources() {
        loadingImage = null;
        introImage = null;
        menuBackground = null;
        if (player != null) {
            player.close();
            try {
                midiStream.close();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        midiStream = null;
        player = null;
        sprites = null;
        // Only a hint to the VM to collect the objects just released.
        System.gc();
    }

    /**
     * Frees the game canvas's resources and then loads the menu background, the five instruction
     * sprites and a fresh player. Any load failure is printed, and the resources after it stay
     * unset.
     */
    private void loadGameResources() {
        GameCanvas gameCanvas = midlet.gameCanvas;
        try {
            // A failure while freeing the game canvas is printed, and loading continues.
            gameCanvas.freeResources();
        }
        catch(Exception exception) {
          System.out.println("Error in image loading"+exception);
        }
        
        // Marks the game as paused while the menu owns the display.
        gameCanvas.paused = true;
        try {
            // Sprite indices 0 to 4 are drawn in this order by the instructions screen, case 21.
            sprites = new Image[5];
            midiStream = getClass().getResourceAsStream("/intro.mid");
            player = Manager.createPlayer(midiStream, "audio/midi");
            player.realize();
            menuBackground = Image.createImage("/menubg.png");
            sprites[0] = Image.createImage("/cursor.png");
            sprites[1] = Image.createImage("/arr0.png");
            sprites[2] = Image.createImage("/g0.png");
            sprites[3] = Image.createImage("/m0.png");
            sprites[4] = Image.createImage("/h8.png");
        }
        catch(Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Clears the 360 by 360 area, draws the screen selected by Cupidity.screen and blanks the band
     * below it. Several cases also change the screen code or the current Displayable, so a repaint
     * can advance the state machine.
     */
    public final void paint(Graphics graphics) {
        // Reassigned on every paint because the Graphics passed to paint is valid only during that
        // call.
        midlet.textRenderer.graphics = graphics;
        graphics.setFont(midlet.font);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 360, 360);

        switch (Cupidity.screen) {
            // Splash with a progress bar. At 5 pixels per paint it takes 24 paints to fill the
            // 120-pixel bar before the sound prompt, screen 111, appears.
            case 0:
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
                // Anchor 3 is HCENTER plus VCENTER, so the image is centred on the screen.
                // Elsewhere 20 is TOP plus LEFT, 17 is TOP plus HCENTER and 24 is TOP plus RIGHT.
                graphics.drawImage(loadingImage, midlet.screenWidth / 2, midlet.screenHeight / 2, 3);
                graphics.setColor(255, 255, 255);
                graphics.fillRect(midlet.screenWidth / 2 - 60, midlet.screenHeight - 20, sliderMax, 10);
                graphics.setColor(255, 0, 0);
                graphics.fillRect(midlet.screenWidth / 2 - 60, midlet.screenHeight - 20, progress, 10);
                graphics.setColor(0, 0, 0);
                graphics.drawRect(midlet.screenWidth / 2 - 60, midlet.screenHeight - 20, sliderMax, 10);
                // Example: 115 + 5 = 120 reaches sliderMax, so progress resets to 0 and the next
                // paint shows screen 111.
                progress += 5;
                if (progress >= sliderMax) {
                    progress = 0;
					Cupidity.screen = 111;
                }
                break;
            // Intro image. Music starts only when sound is on, and any exception from start,
            // including a missing player, is ignored so the image is still drawn.
            case 1:
                try {
                    if (midlet.soundOff == 0) {
                        player.start();
                    }
                } catch (Exception e) {
                }
                graphics.drawImage(introImage, 0, 0, 20);
                break;
            // Main menu. Four dark bands at y = 110, 142, 174 and 206 and three light bands at
            // 126, 158 and 190 give each of the seven 16-pixel rows its own stripe; item i is
            // drawn at y = 110 + 16i + 1.
            case 2:
                try {
                    if (midlet.soundOff == 0) {
                        player.start();
                    }
                } catch (Exception e) {
                }
                graphics.drawImage(menuBackground, 0, 0, 20);
                for (int i = 0; i < 4; ++i) {
                    graphics.setColor(204, 51, 102);
                    graphics.fillRect(0, 110 + i * 32, 135, 16);
                }
                for (int i = 0; i < 3; ++i) {
                    graphics.setColor(204, 102, 153);
                    graphics.fillRect(0, 110 + i * 32 + 16, 135, 16);
                }
                for (int i = 0; i < menuItems.length; ++i) {
                    if (i != menuSelection) {
                        midlet.textRenderer.setFont(Cupidity.fontPlain);
                    } else {
                        midlet.textRenderer.setFont(Cupidity.fontHighlight);
                    }
                    midlet.textRenderer.drawText(menuItems[i], 5, 110 + i * 16 + 1, 20);
                }
                break;
            // Instructions screen. Horizontal lines at y = 135, 185, 235 and 285 make three rows,
            // and a 150-pixel vertical line at x = 50 separates the sprite column from the text.
            case 21:
                try {
                    if (midlet.soundOff == 0) {
                        player.start();
                    }
                } catch (Exception e) {
                }
                graphics.drawImage(menuBackground, 0, 0, 20);
                midlet.textRenderer.setFont(Cupidity.fontHighlight);
                midlet.textRenderer.drawText(menuItems[1], midlet.screenWidth / 2, 105, 17);
                for (int i = 0; i < 4; ++i) {
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 135 + i * 50, midlet.screenWidth, 1);
                }
                graphics.fillRect(50, 135, 1, 150);
                graphics.drawImage(sprites[0], 25, 160, 3);
                graphics.drawImage(sprites[1], 25, 210, 3);
                // Sprites 2 and 3 are placed from the top-left corner of sprite 1, which is
                // centred at (25, 210). For a 20 by 20 sprite 1 that corner is (15, 200), so
                // sprite 3 goes there and sprite 2 at (20, 204).
                graphics.drawImage(sprites[2],25 - sprites[1].getWidth() / 2 + 5,210 - sprites[1].getHeight() / 2 + 4,20);
                graphics.drawImage(sprites[3],25 - sprites[1].getWidth() / 2,210 - sprites[1].getHeight() / 2,20);
                graphics.drawImage(sprites[4], 25, 260, 3);
                midlet.textRenderer.setFont(Cupidity.fontHighlight);
                midlet.textRenderer.drawText("Use the mobile keypad", 70, 139, 20);
                midlet.textRenderer.drawText("(2,4,6,8) to control", 70, 154, 20);
                midlet.textRenderer.drawText("the cross hair", 70, 169, 20);
                midlet.textRenderer.drawText("Press 5 to shoot", 70, 196, 20);
                midlet.textRenderer.drawText("cupids arrow.", 70, 211, 20);
                midlet.textRenderer.drawText("You lose a heart each", 70, 239, 20);
                midlet.textRenderer.drawText("time you miss, so", 70, 254, 20);
                midlet.textRenderer.drawText("try o hit everyone.", 70, 269, 20);
                graphics.setColor(0, 0, 0);
                // Footer strip from y = screenHeight + 5, 15 pixels high, holding the key hint.
                graphics.fillRect(0, midlet.screenHeight + 20 - 15, midlet.screenWidth, 15);
                midlet.textRenderer.setFont(Cupidity.fontPlain);
                midlet.textRenderer.drawText("Back(#)", midlet.screenWidth, midlet.screenHeight + 20 - 15, 24);
                break;
            // Background only; a FIRE press on this screen moves to the submit prompt, screen 13.
            case 9:
                graphics.drawImage(menuBackground, 0, 0, 20);

                break;
            // Reload transitions 19, 18, 16, 17 and 9999 each release and reload the menu
            // resources in one paint, set the label of option 0 and show the submit prompt, screen
            // 13, or screen 9 or 910, which lead to it.
            case 19:
                this.drawLoading(graphics);
                this.releaseResources();
                this.loadGameResources();
                // The label of option 0 decides what handleSelect does with it: "Play Again"
                // starts a new game and "Continue" resumes the game canvas.
                this.menuItems[0] = "Play Again";
                this.nextScreen = 0;
                Cupidity.screen = 13;
                midlet.display.setCurrent(midlet.canvas);
                break;
            case 18:
                this.drawLoading(graphics);
                this.releaseResources();
                this.loadGameResources();
                this.menuItems[0] = "Continue";
                this.nextScreen = 0;
                Cupidity.screen = 13;
                midlet.display.setCurrent(midlet.canvas);
                break;
            case 16:
                this.drawLoading(graphics);
                this.releaseResources();
                this.loadGameResources();
                this.menuItems[0] = "Play Again";
                Cupidity.screen = 13;
                this.nextScreen = 0;
                midlet.display.setCurrent(midlet.canvas);
                break;
            case 17:
                this.releaseResources();
                this.loadGameResources();
                this.drawLoading(graphics);
                this.menuItems[0] = "Play Again";
                this.nextScreen = 0;
                Cupidity.screen = 9;
                midlet.display.setCurrent(midlet.canvas);
                break;
            // Reloads menu resources without releasing them first, marks a game as in progress and
            // opens the main menu with "Continue" as option 0 and the pause selection reset.
            case 15:
                this.drawLoading(graphics);
                this.loadGameResources();
                this.menuItems[0] = "Continue";
                this.gameInProgress = true;
                this.pauseSelection = 0;
                Cupidity.screen = 2;
                this.nextScreen = 0;
                midlet.display.setCurrent(midlet.canvas);
                break;
            // Pause menu. The four items are spaced 32 pixels apart and centred, and the
            // highlighted one follows pauseSelection.
            case 100:
                try {
                    if (midlet.soundOff == 0) {
                        player.start();
                    }
                } catch (Exception e) {
                }
                graphics.drawImage(menuBackground, 0, 0, 20);
                for (int i = 0; i < 2; ++i) {
                    graphics.setColor(204, 51, 102);
                    graphics.fillRect(0, 110 + i * 32, 135, 16);
                }
                for (int i = 0; i < 2; ++i) {
                    graphics.setColor(204, 102, 153);
                    graphics.fillRect(0, 110 + i * 32 + 16, 135, 16);
                }
                for (int i = 0; i < pauseMenuItems.length; ++i) {
                    if (i != pauseSelection) {
                        midlet.textRenderer.setFont(Cupidity.fontPlain);
                    } else {
                        midlet.textRenderer.setFont(Cupidity.fontHighlight);
                    }
                    midlet.textRenderer.drawText(pauseMenuItems[i], midlet.screenWidth / 2, 110 + i * 32 + 1, 17);
                }
                break;
            // Sound prompt. Its Yes and No labels are answered by the left and right soft keys in
            // keyPressed.
            case 111:
                // sound prompt shown over the instructions image
                midlet.textRenderer.graphics.setColor(255, 255, 255);
                graphics.drawImage(instructionsImage, 0, 0, 20);
                System.out.println("case:            " + Cupidity.screen);
                midlet.textRenderer.drawText("Yes(*)", 15, midlet.screenHeight - 20, 20);
                midlet.textRenderer.drawText("No(#)", midlet.screenWidth - 5, midlet.screenHeight - 20, 24);
                break;
            case 88888:
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
                graphics.drawImage(null, midlet.screenWidth / 2, midlet.screenHeight / 2, 3);
                progress += 5;
                if (progress >= sliderMax) {
                    progress = 0;
                    Cupidity.screen = 20;
                }
                break;
            // Country picker. A window of at most 15 letters runs across the top, and the
            // countries of the selected letter are listed below it.
            case 99999: {
                TextPainter.drawText(graphics, "select your country", midlet.screenWidth / 2, 10, 20, 0, TextPainter.selectedColor);
                TextPainter.drawText(graphics, "{", 10, 30, 20, 0, TextPainter.selectedColor);
                TextPainter.drawText(graphics, "}", midlet.screenWidth - 10, 30, 20, 0, TextPainter.selectedColor);
                // the letter strip shows 15 letters and scrolls once the selection passes the last one
                for (int i = 0; i < 15; ++i) {
                    // Example: letterIndex 20 is past the first window, so slot i shows letters[i
                    // + 6] and slot 14 shows letters[20] highlighted.
                    if (this.letterIndex < 15) {
                        if (i == this.letterIndex) {
                            String string = this.letters[i];
                            TextPainter.drawText(graphics, string, 18 + i * 10 + 32, 30, 20, 0, TextPainter.selectedColor);
                            continue;
                        }
                        String string = this.letters[i];
                        TextPainter.drawText(graphics, string, 18 + i * 10 + 32, 30, 20, 0, TextPainter.plainColor);
                        continue;
                    }
                    if (i == 14) {
                        String string = this.letters[i + (this.letterIndex - 14)];
                        TextPainter.drawText(graphics, string, 18 + i * 10 + 32, 30, 20, 0, TextPainter.selectedColor);
                        continue;
                    }
                    String string = this.letters[i + (this.letterIndex - 14)];
                    TextPainter.drawText(graphics, string, 18 + i * 10 + 32, 30, 20, 0, TextPainter.plainColor);
                }
                // Countries are drawn at y = 50 + 10i; the longest row has 12 entries, so the last
                // one lands at y = 160.
                for (int i = 0; i < this.countries[this.letterIndex].length; ++i) {
                    if (i == this.countryIndex) {
                        String string = this.countries[this.letterIndex][i];
                        TextPainter.drawText(graphics, string, midlet.screenWidth / 2, 50 + i * 10, 20, 0, TextPainter.selectedColor);
                        continue;
                    }
                    String string = this.countries[this.letterIndex][i];
                    TextPainter.drawText(graphics, string, midlet.screenWidth / 2, 50 + i * 10, 20, 0, TextPainter.plainColor);
                }
                break;
            }
            // Game start. Without a game in progress, this paint only shows LOADING and sets
            // screen 7778, so the text is visible before the next paint hands control to the game
            // canvas; with a game in progress it returns straight to the game.
            case 20:
                if (!this.gameInProgress) {
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, 360, 360);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("LOADING...", midlet.screenWidth / 2, midlet.screenHeight / 2 - 15, 17);
                    Cupidity.screen = 7778;
                    break;
                }
                this.nextScreen = 2;
                midlet.display.setCurrent(midlet.gameCanvas);
                break;
            case 910:
                graphics.drawImage(menuBackground, 0, 0, 20);

                break;
            case 999:
                this.drawLoading(graphics);
                break;
            // About screen: title from menu item 5 over a paged text box.
            case 25:
                graphics.drawImage(this.menuBackground, 0, 0, 20);
                midlet.textRenderer.setFont(Cupidity.fontHighlight);
                midlet.textRenderer.drawText(this.menuItems[5], midlet.screenWidth / 2, 110, 17);
                graphics.setColor(204, 102, 153);
                graphics.fillRect(15, 135, midlet.screenWidth - 30, 150);
                this.textLines = new String[]{"Did you know that Fugu", "is a fatal delicacy?", "Now experience the",
                                              "same heart pounding", "but yet deliciously", "prepared menu of games",
                                              "@ www.tidewater.example.", "What are you waiting", "for? Get Hooked!"};
                // Nine lines at nine per page make one page, so no scroll arrows are drawn.
                this.drawPagedText(this.textLines, midlet.screenWidth / 2, 143, 9, 15, 1);
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, midlet.screenHeight + 20 - 15, midlet.screenWidth, 15);
                midlet.textRenderer.setFont(Cupidity.fontPlain);
                midlet.textRenderer.drawText("Back(#)", midlet.screenWidth, midlet.screenHeight + 20 - 15, 24);
                break;
            // Exit. The music is stopped if sound is on, then the MIDlet is destroyed and reports
            // itself destroyed to the platform.
            case 26:
                try {
                    if (midlet.soundOff == 0) {
                        player.stop();
                    }
                } catch (Exception e) {
                }
                this.midlet.destroyApp(false);
                this.midlet.notifyDestroyed();
                break;
            // Prompt asking whether to submit the score; the left soft key opens the score form
            // and the right soft key declines.
            case 13: {
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
                graphics.drawImage(this.menuBackground, 0, 0, 20);
                graphics.setColor(204, 102, 153);
                graphics.fillRect(15, 135, midlet.screenWidth - 30, 150);
                this.textLines = new String[]{"Submit your score", "to compete with", "gamers from all",
                                           "around the globe", "(This feature", "will depend on", "carrier networks",
                                           "and handset", "compatibility.)"};
                this.drawPagedText(this.textLines, midlet.screenWidth / 2, 122, 9, 15, 1);
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, midlet.screenHeight + 20 - 15, midlet.screenWidth, 15);
                midlet.textRenderer.setFont(Cupidity.fontPlain);
                midlet.textRenderer.drawText("Yes(*)", 5, midlet.screenHeight + 20 - 15, 20);
                midlet.textRenderer.drawText("No(#)", midlet.screenWidth - 5, midlet.screenHeight + 20 - 15, 24);
                break;
            }
            case 9999:
                this.drawLoading(graphics);
                this.releaseResources();
                this.loadGameResources();
                this.menuItems[0] = "Play Again";
                this.nextScreen = 0;
                Cupidity.screen = 910;
                midlet.display.setCurrent(midlet.canvas);
                break;
            // Global scorecard. It draws the reply parsed by loadRankings, five or six rows
            // starting at scrollOffset.
            case 255: {
                try {
                    if (midlet.soundOff == 0) {
                        player.start();
                    }
                } catch (Exception e) {
                }
                graphics.drawImage(this.menuBackground, 0, 0, 20);
                midlet.textRenderer.setFont(Cupidity.fontHighlight);
                midlet.textRenderer.drawText(this.menuItems[4], midlet.screenWidth / 2, 110, 17);
                graphics.setColor(204, 102, 153);
                graphics.fillRect(15, 135, midlet.screenWidth - 30, 150);
                // Alternating black and grey bands behind the rows, 20 pixels each, starting at y
                // = 160.
                for (int i = 0; i < 2; ++i) {
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(25, 140 + i * 40 + 40, midlet.screenWidth - 50, 20);
                }
                for (int i = 0; i < 3; ++i) {
                    graphics.setColor(91, 91, 91);
                    graphics.fillRect(25, 140 + i * 40 + 20, midlet.screenWidth - 50, 20);
                }
                int y = 144;
                int scoreLine = 0;
                midlet.textRenderer.setFont(Cupidity.fontPlain);
                int lineEnd;
                int rankLine;
                // when the player's own rank is known it takes the first line
                if (this.rankText != null) {
                    midlet.textRenderer.drawText(this.rankText, 30, 124, 20);
                    // With a rank line, rows use rankLines 1 to 5 under it; without one, rows use
                    // rankLines 0 to 4. Score lines are read one slot higher because parsing
                    // raises the score index before its first append.
                    lineEnd = 6;
                    rankLine = 1;
                } else {
                    lineEnd = 5;
                    rankLine = 0;
                }
                // Example: at scrollOffset 5 without a rank line, rankLines 5 to 9 pair with
                // scoreLines 6 to 10. With a rank line, rankLines 6 to 10 pair with scoreLines 6
                // to 10, and index 10 is the last of the 11 score buffers.
                while (rankLine < lineEnd) {
                    midlet.textRenderer.drawText(this.rankLines[rankLine + this.scrollOffset].toString(), 30, y, 20);
                    midlet.textRenderer.drawText(this.scoreLines[scoreLine + 1 + this.scrollOffset].toString(), midlet.screenWidth - 30, y, 24);
                    y += 20;
                    ++rankLine;
                    ++scoreLine;
                }
                // The arrows appear only when there is room to scroll, matching the 0..5 range
                // kept by keyPressed.
                if (this.scrollOffset > 0) {
                    midlet.textRenderer.drawUpArrow(midlet.screenWidth / 2 - 4, 245);
                }
                if (this.scrollOffset < 5) {
                    midlet.textRenderer.drawDownArrow(midlet.screenWidth / 2 - 4, 250);
                }
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, midlet.screenHeight + 20 - 15, midlet.screenWidth, 15);
                midlet.textRenderer.setFont(Cupidity.fontPlain);
                midlet.textRenderer.drawText("Back(#)", midlet.screenWidth - 5, midlet.screenHeight + 20 - 15, 24);
                break;
            }
            // Local top scores. Ranks 1 to 5 come from scores[0..4]; the loop stops at length - 1,
            // which leaves the candidate slot 5 out.
            case 23: {
                try {
                    if (midlet.soundOff == 0) {
                        player.start();
                    }
                } catch (Exception e) {
                }
                graphics.drawImage(this.menuBackground, 0, 0, 20);
                midlet.textRenderer.setFont(Cupidity.fontHighlight);
                midlet.textRenderer.drawText(this.menuItems[3], midlet.screenWidth / 2, 110, 17);
                graphics.setColor(204, 102, 153);
                graphics.fillRect(15, 135, midlet.screenWidth - 30, 150);
                for (int i = 0; i < 3; ++i) {
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(25, 145 + i * 40, midlet.screenWidth - 50, 20);
                }
                for (int i = 0; i < 3; ++i) {
                    graphics.setColor(91, 91, 91);
                    graphics.fillRect(25, 145 + i * 40 + 20, midlet.screenWidth - 50, 20);
                }
                int y = 169;
                midlet.textRenderer.setFont(Cupidity.fontPlain);
                midlet.textRenderer.drawText("Rank", 40, 149, 20);
                midlet.textRenderer.drawText("Score", 120, 149, 20);
                for (int i = 0; i < this.scores.length - 1; ++i) {
                    midlet.textRenderer.drawText(i + 1 + "", 40, y, 20);
                    midlet.textRenderer.drawText(this.scores[i] + "", 120, y, 20);
                    y += 20;
                }
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, midlet.screenHeight + 20 - 15, midlet.screenWidth, 15);
                midlet.textRenderer.setFont(Cupidity.fontPlain);
                midlet.textRenderer.drawText("Back(#)", midlet.screenWidth, midlet.screenHeight + 20 - 15, 24);
                break;
            }
            // Notice shown before the global scorecard request; Continue(*) goes through
            // handleSelect to start it.
            case 24:
                try {
                    if (midlet.soundOff == 0) {
                        player.start();
                    }
                } catch (Exception e) {
                }
                graphics.drawImage(this.menuBackground, 0, 0, 20);
                midlet.textRenderer.setFont(Cupidity.fontHighlight);
                midlet.textRenderer.drawText(this.menuItems[4], midlet.screenWidth / 2, 110, 17);
                graphics.setColor(204, 102, 153);
                graphics.fillRect(15, 135, midlet.screenWidth - 30, 150);
                this.textLines = new String[]{"Retrieval of", "Global Scorecard", "will depend on", "carrier networks",
                                              "and handset", "compatibility"};
                this.drawPagedText(this.textLines, midlet.screenWidth / 2, 135, 10, 17, 1);
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, midlet.screenHeight + 20 - 15, midlet.screenWidth, 15);
                midlet.textRenderer.setFont(Cupidity.fontPlain);
                midlet.textRenderer.drawText("Continue(*)", 5, midlet.screenHeight + 20 - 15, 20);
                midlet.textRenderer.drawText("Back(#)", midlet.screenWidth - 5, midlet.screenHeight + 20 - 15, 24);
                break;
            case 8888:
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
                graphics.drawImage(null, midlet.screenWidth / 2, midlet.screenHeight / 2, 3);
                progress += 5;
                if (progress >= sliderMax) {
                    progress = 0;
                    Cupidity.screen = 1;
                }
                break;
            // Runs after the intro: it stops the music, resets progress, reloads the menu
            // resources and opens the main menu.
            case 11112:
                try {
                    if (midlet.soundOff == 0) {
                        player.stop();
                    }
                } catch (Exception e) {
                }
                progress = 0;
                this.releaseResources();
                this.loadGameResources();
                Cupidity.screen = 2;
                break;
			// Starts a new game. It counts the load, resets the game canvas total and its state to
			// 20, and makes the game canvas current.
			case 7778:
				 try {
                    if (midlet.soundOff == 0) {
                        player.stop();
                    }
                } catch (Exception e) {
                }
               
		      midlet.stats.loadCount++;
	               
			    graphics.setColor(  255, 255, 255);
			   
			    graphics.drawString("LOADING...", midlet.screenWidth / 2, midlet.screenHeight / 2 - 15, 17);
			    
	
			    midlet.gameCanvas.totalScore = 0;
	            midlet.gameCanvas.state = 20;
		        nextScreen = 2;
				midlet.display.setCurrent(midlet.gameCanvas);
			break;
            // Three-option box screen. The red fill marks the option chosen by helpPage, and white
            // outlines are drawn over every box.
            case 7777:
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, 360, 360);
                graphics.setColor(255, 0, 0);
               
                // highlight the selected option box
                switch(helpPage) {
                	case 0:
                		graphics.fillRect(5, 10, midlet.screenWidth-10, 60);
                		break;
                	case 1:
                		graphics.fillRect(5, 90, midlet.screenWidth-10, 60);
                		break;
                	case 2:
                		graphics.fillRect(5, 170, midlet.screenWidth-10, 20);
                		break;
                }
                
                midlet.textRenderer.setFont(Cupidity.fontPlain);
                midlet.textRenderer.drawText("Thoi gian su dung da het,", midlet.screenWidth / 2, 25, 17);
                
                midlet.textRenderer.drawText("de choi tiep hay bam vao", midlet.screenWidth / 2, 35, 17);
                midlet.textRenderer.drawText("day de gui tin nhan kich,", midlet.screenWidth / 2, 45, 17);
                midlet.textRenderer.drawText("hoat.", midlet.screenWidth / 2, 55, 17);
               
                midlet.textRenderer.drawText("Nhap ma so vao day de tiep", midlet.screenWidth / 2, 115, 17);
                midlet.textRenderer.drawText("tuc choi", midlet.screenWidth / 2, 125, 17);
                midlet.textRenderer.drawText("Thoat", midlet.screenWidth / 2, 175, 17);
                
                graphics.setColor( 255, 255, 255);
                
                graphics.drawRect(5, 10, midlet.screenWidth-10, 60);
                graphics.drawRect(5, 90, midlet.screenWidth-10, 60);
                graphics.drawRect(5, 170, midlet.screenWidth-10, 20);
                
                break;
        }
        // Blanks the 50-pixel band below the 360-pixel drawing area.
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 360, 360, 50);
    }

    /**
     * Requests a repaint of the whole 360 by 360 drawing area.
     */
    public final void refresh() {
        repaint(0, 0, 360, 360);
    }

    /**
     * Cases that match a game action always return, so the soft-key block after the switch runs
     * only for keys that map to none of UP, DOWN, LEFT, RIGHT or FIRE.
     */
    public final void keyPressed(int keyCode) {
        switch (getGameAction(keyCode)) {
            case Canvas.UP:
                if (Cupidity.screen == 2) {
                    // Selection wraps at both ends: UP at 0 gives 0 + 6 = 6, the Exit item.
                    this.menuSelection = this.menuSelection <= 0 ? this.menuSelection + (this.menuItems.length - 1) : --this.menuSelection;
                    return;
                }
                if (Cupidity.screen == 100) {
                    this.pauseSelection = this.pauseSelection <= 0 ? this.pauseSelection + (this.pauseMenuItems.length - 1) : --this.pauseSelection;
                    return;
                }
                if (Cupidity.screen == 99999) {
                    // UP on the country list wraps to the last entry of the current letter's row.
                    this.countryIndex = this.countryIndex <= 0 ? this.countryIndex + (this.countries[this.letterIndex].length - 1) : --this.countryIndex;
                    return;
                }
                if (Cupidity.screen == 255) {
                    if (this.scrollOffset > 0) {
                        --this.scrollOffset;
                        return;
                    }
                    return;
                }
                if (Cupidity.screen == 7777) {
                    if (helpPage > 0) {
                    	--helpPage;
                    	return;
                    }
                    
                    helpPage = 2;
                    return;
                }
                // Paged screens only move page here; drawPagedText clamps it on the next paint.
                if (Cupidity.screen == 210 || Cupidity.screen == 21 || Cupidity.screen == 212 ||
					Cupidity.screen == 213 || Cupidity.screen == 214) {
                    --this.page;
                    return;
                }
                return;
            case Canvas.DOWN:
                if (Cupidity.screen == 2) {
                    this.menuSelection = this.menuSelection >= this.menuItems.length - 1 ? 0 : ++this.menuSelection;
                    return;
                }
                if (Cupidity.screen == 100) {
                    this.pauseSelection = this.pauseSelection >= this.pauseMenuItems.length - 1 ? 0 : ++this.pauseSelection;
                    return;
                }
                if (Cupidity.screen == 255) {
                    if (this.scrollOffset < 5) {
                        ++this.scrollOffset;
                        return;
                    }
                    return;
                }
                if (Cupidity.screen == 99999) {
                    this.countryIndex = this.countryIndex >= this.countries[this.letterIndex].length - 1 ? 0 : ++this.countryIndex;
                    return;
                }
                if (Cupidity.screen == 7777) {
                    if (helpPage < 2) {
                    	++helpPage;
                    	return;
                    }
                    
                    helpPage = 0;
                    return;
                }
                if (Cupidity.screen == 210 || Cupidity.screen == 21 || Cupidity.screen == 212 ||
                		Cupidity.screen == 213 || Cupidity.screen == 214) {
                    ++this.page;
                    return;
                }
                return;
            case Canvas.LEFT:
                if (Cupidity.screen == 99999) {
                    // LEFT at letter 0 wraps to 0 + 26 - 1 = 25.
                    this.letterIndex = this.letterIndex <= 0 ? this.letterIndex + this.countries.length - 1 : --this.letterIndex;
                    // The country index is reset because rows differ in length; for example, row 3
                    // has only two entries.
                    this.countryIndex = 0;
                    return;
                }
                return;
            case Canvas.RIGHT:
                if (Cupidity.screen == 99999) {
                    this.letterIndex = this.letterIndex >= this.countries.length - 1 ? 0 : ++this.letterIndex;
                    this.countryIndex = 0;
                    return;
                }
                return;
            case Canvas.FIRE:
                // On these screens FIRE does not call handleSelect; only screen 9 reacts, by
                // moving to the submit prompt.
                if (Cupidity.screen == 10 || Cupidity.screen == 7 ||
					Cupidity.screen == 13 || Cupidity.screen == 11 || Cupidity.screen == 9) {
                    if (Cupidity.screen == 9) {
                        Cupidity.screen = 13;
                        midlet.display.setCurrent(midlet.canvas);
                    }
                    return;
                }
                this.handleSelect();
                return;
        }  {
            // left soft key or '*'
            if (keyCode == -21 || keyCode == Canvas.KEY_STAR || keyCode == 21 || keyCode == -6) {
                // After the prompt the screen becomes 1, and the check below excludes screen 1, so
                // the same press does not also skip the intro.
                if (Cupidity.screen == 111) {
                    this.midlet.soundOff = 0;
                    this.menuItems[2] = "Sound On";
                    this.midlet.gameCanvas.menuItems[2] = "Sound On";
                    Cupidity.screen = 1;
                }
                if (Cupidity.screen == 11) {
                    this.submitScore = true;
                    midlet.display.setCurrent(midlet.submitForm);
                } else if (Cupidity.screen == 13) {
                    this.submitScore = true;
                    midlet.display.setCurrent(midlet.scoreForm);
                }
                // Screens whose left-key action is fully handled above are excluded; every other
                // screen treats the key like FIRE.
                if (Cupidity.screen != 10 && Cupidity.screen != 7 && Cupidity.screen != 13 && Cupidity.screen != 11 && Cupidity.screen != 111 && Cupidity.screen != 1) {
                    this.handleSelect();
                }
            }
            // right soft key or '#'
            if (keyCode == -22 || keyCode == Canvas.KEY_POUND || keyCode == 22 || keyCode == -7) {
                if (Cupidity.screen == 111) {
                    this.midlet.soundOff = 1;
                    this.menuItems[2] = "Sound Off";
                    this.midlet.gameCanvas.menuItems[2] = "Sound Off";
                    Cupidity.screen = 1;
                }
                // Back from the info and score screens returns to the main menu.
                if (Cupidity.screen == 24 || Cupidity.screen == 21 ||
					Cupidity.screen == 23 || Cupidity.screen == 25 ||
					Cupidity.screen == 255) {
                    Cupidity.screen = 2;
                } else if (Cupidity.screen == 13) {
                    // Declining submission still records the score locally before returning to the
                    // main menu.
                    this.submitScore = false;
                    this.scores[5] = this.midlet.gameCanvas.totalScore;
                    // The candidate goes to placeNewScore only when it is at least one of the five
                    // table scores; ties count.
                    if (this.midlet.gameCanvas.totalScore >= this.scores[0] || this.midlet.gameCanvas.totalScore >= this.scores[1] || this.midlet.gameCanvas.totalScore >= this.scores[2] || this.midlet.gameCanvas.totalScore >= this.scores[3] || this.midlet.gameCanvas.totalScore >= this.scores[4]) {
                        this.midlet.canvas.scores[5] = this.midlet.gameCanvas.totalScore;
                        this.midlet.canvas.names[5] = this.midlet.scoreForm.playerName;
                        this.midlet.scoreForm.placeNewScore();
                    }
                    Cupidity.screen = 2;
                    midlet.display.setCurrent(midlet.canvas);
                }
            }
        }
    }

    /**
     * Acts on a select key for the current screen. It moves between screens, toggles sound, starts
     * or resumes the game, launches the scorecard request or finishes country entry, and it always
     * resets the scroll offset and page afterwards.
     */
    private void handleSelect() {
        if (Cupidity.screen == 23 || Cupidity.screen == 21 ||
			Cupidity.screen == 25 || Cupidity.screen == 211 ||
			Cupidity.screen == 212 || Cupidity.screen == 213 ||
			Cupidity.screen == 214 || Cupidity.screen == 255) {
            Cupidity.screen = 2;
        } else if (Cupidity.screen == 1) {
            Cupidity.screen = 11112;
        } else if (Cupidity.screen == 20) {
            Cupidity.screen = 7778;
        } else if (Cupidity.screen == 2) {
            // Options other than 0 are handled here; option 2 toggles sound in place and leaves
            // the screen unchanged.
            if (this.menuSelection > 0) {
                if (this.menuSelection == 2) {
                    if (this.menuItems[2].equals("Sound On")) {
                        this.menuItems[2] = "Sound Off";
                        this.midlet.gameCanvas.menuItems[2] = "Sound Off";
                        try {
                            player.stop();
                        }
                        catch(Exception e) {}
                        this.midlet.soundOff = 1;
                    } else if (this.menuItems[2].equals("Sound Off")) {
                        this.menuItems[2] = "Sound On";
                        this.midlet.gameCanvas.menuItems[2] = "Sound On";
                        try {
                            player.start();
                        }
                        catch(Exception e) {}
                        this.midlet.soundOff = 0;
                    }
                } else {
                    // Example: option 4, "Global Scorecard", gives screen 24.
                    Cupidity.screen = this.menuSelection + 20;
                }
            } else {
            	
                // Only the current label of option 0 decides the action; the three labels are
                // distinct, so at most one branch runs.
                if (this.menuItems[0].equals("Play Again")) {
                    this.gameInProgress = false;
                    Cupidity.screen = 20;
                    midlet.display.setCurrent(midlet.canvas);
                }
                if (this.menuItems[0].equals("Start Game")) {
                	
                    Cupidity.screen = 20;
                    midlet.display.setCurrent(midlet.canvas);
                }
                if (this.menuItems[0].equals("Continue")) {
                    if (this.midlet.soundOff == 0) {
                        try {
                            player.stop();
                        }
                        catch(Exception e) {}
                    }
                    // Resuming clears the game's menu flag before calling resume and showing the
                    // game canvas.
                    this.midlet.gameCanvas.menuOpen = false;
                    this.midlet.gameCanvas.resume();
                    this.nextScreen = 2;
                    midlet.display.setCurrent(midlet.gameCanvas);
                }
            }
        } else if (Cupidity.screen == 24 && this.rankingsThread == null) {
            // The score buffers must exist before the thread starts, because loadRankings appends
            // to them.
            this.scoreLines = new StringBuffer[11];
            for (int i = 0; i < this.scoreLines.length; ++i) {
                this.scoreLines[i] = new StringBuffer("");
            }
            // off the key thread: the request may wait on the network or on the user's permission
            this.rankingsThread = new Thread() {
                public void run() {
                    rankLines = loadRankings();
                    // Cleared when the request ends, so a later select can fetch again.
                    rankingsThread = null;
                }
            };
            this.rankingsThread.start();
        } else if (Cupidity.screen == 240) {
            // This request runs on the key-handling thread and blocks it until the reply is read.
            this.fetchScoreboard();
        } else if (Cupidity.screen == 100) {
            // Pause menu actions: 0 resumes the game, 1 starts a new game, 2 opens the main menu,
            // 3 exits through screen 26.
            switch (this.pauseSelection) {
                case 0: {
                    if (this.midlet.soundOff == 0) {
                        try {
                            player.stop();
                        }
                        catch(Exception e) {}
                    }
                    this.nextScreen = 2;
                    midlet.display.setCurrent(midlet.gameCanvas);
                    break;
                }
                case 1: {
                    this.gameInProgress = false;
                    Cupidity.screen = 20;
                    midlet.display.setCurrent(midlet.canvas);
                    break;
                }
                case 2: {
                    Cupidity.screen = 2;
                    midlet.display.setCurrent(midlet.canvas);
                    break;
                }
                case 3: {
                    Cupidity.screen = 26;
                    break;
                }
            }
        } else if(Cupidity.screen == 910) {
            Cupidity.screen = 13;
            midlet.display.setCurrent(midlet.canvas);
        } else if (Cupidity.screen == 99999) {
            // Stores the chosen country, then ranks the score the same way declining on screen 13
            // does.
            this.midlet.scoreForm.country = this.countries[this.letterIndex][this.countryIndex];
            this.scores[5] = this.midlet.gameCanvas.totalScore;
            if (this.midlet.gameCanvas.totalScore >= this.scores[0] || this.midlet.gameCanvas.totalScore >= this.scores[1] || this.midlet.gameCanvas.totalScore >= this.scores[2] || this.midlet.gameCanvas.totalScore >= this.scores[3] || this.midlet.gameCanvas.totalScore >= this.scores[4]) {
                this.midlet.canvas.scores[5] = this.midlet.gameCanvas.totalScore;
                this.midlet.canvas.names[5] = this.midlet.scoreForm.playerName;
                this.midlet.scoreForm.placeNewScore();
            }
            // When the player chose to submit, the submit form is filled with the score and the
            // entered details and then shown; otherwise the main menu returns.
            if (this.submitScore) {
                Cupidity.screen = 11;
                int finalScore = this.midlet.gameCanvas.totalScore;
                String name = this.midlet.scoreForm.playerName;
                midlet.submitForm.score = finalScore;
                midlet.submitForm.status = 1;
                midlet.submitForm.attempts = 0;
                midlet.submitForm.playerName = name;
                midlet.submitForm.append("Name: " + name + "\nEmail: " + midlet.scoreForm.email
                        + "\nCountry: " + midlet.scoreForm.country + "\nScore: "
                        + midlet.submitForm.score + "\n");
                midlet.submitForm.append("Submitting your score please wait...");
                midlet.display.setCurrent(midlet.submitForm);
            } else {
                Cupidity.screen = 2;
                midlet.display.setCurrent(midlet.canvas);
            }
        }
        // Every select resets scrolling and paging, so the next scrollable screen starts at its
        // top.
        this.scrollOffset = 0;
        this.page = 0;
    }

    /**
     * Black screen with a centred LOADING label; the caller repaints over it.
     */
    private void drawLoading(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
        graphics.setColor(255, 255, 255);
        graphics.drawString("LOADING...", midlet.screenWidth / 2, midlet.screenHeight / 2 - 15, 17);
    }

    /**
     * Draws one page of lines centred at x, starting at y, and adds up and down arrows based on
     * the page position. The shared page field is clamped here, so callers may leave it out of
     * range.
     */
    private void drawPagedText(String[] lines, int x, int y, int linesPerPage, int lineHeight, int n5) {
        // Page count is the ceiling of lines over page size; for example, 6 lines at 10 per page
        // give 0 + 1 = 1 page.
        if (lines.length % linesPerPage == 0) {
            this.pageCount = lines.length / linesPerPage;
        } else {
            this.pageCount = lines.length / linesPerPage + 1;
        }
        if (this.page < 1) {
            this.page = 1;
        }
        if (this.page > this.pageCount) {
            this.page = this.pageCount;
        }
        midlet.textRenderer.setFont(Cupidity.fontPlain);
        // Page p covers indices (p - 1) * linesPerPage up to p * linesPerPage - 1, each drawn
        // lineHeight below the previous one.
        for (int i = this.page * linesPerPage - linesPerPage; i < this.page * linesPerPage; ++i) {
            midlet.textRenderer.drawText(lines[i], x, y + (i - this.page * linesPerPage + linesPerPage) * lineHeight, 17);
            if (i != lines.length - 1) continue;
            // Setting i to 100 ends the loop on a short last page. Example: 6 lines at 10 per page
            // stop after index 5, since i then becomes 101, past the bound of 10.
            i = 100;
        }
        // First page of several gets the up arrow, last page the down arrow, middle pages both; a
        // single page gets none.
        if (this.page == 1 && this.pageCount != 1) {
            midlet.textRenderer.drawUpArrow(midlet.screenWidth / 2 - 4, midlet.screenHeight - 20);
        } else if (this.page == this.pageCount && this.pageCount != 1) {
            midlet.textRenderer.drawDownArrow(midlet.screenWidth / 2 - 4, midlet.screenHeight - 15);
        } else if (this.pageCount > 1) {
            midlet.textRenderer.drawUpArrow(midlet.screenWidth / 2 - 4, midlet.screenHeight - 20);
            midlet.textRenderer.drawDownArrow(midlet.screenWidth / 2 - 4, midlet.screenHeight - 15);
        }
    }

    /**
     * Reads a save string shaped
     * name@score/name*score~name^score(name)score!name#score%name&score, optionally followed by $
     * and a key, with the last character read as difficulty. Each separator is found by its first
     * occurrence, so names must not contain them. A parse failure is printed, and the fields
     * already assigned keep their new values.
     */
    final void parseSaveData(String string) {
        try {
            this.names[0] = string.substring(0, string.indexOf('@'));
            this.scores[0] = Integer.parseInt(string.substring(string.indexOf('@') + 1, string.indexOf('/')));
            this.names[1] = string.substring(string.indexOf('/') + 1, string.indexOf('*'));
            this.scores[1] = Integer.parseInt(string.substring(string.indexOf('*') + 1, string.indexOf('~')));
            this.names[2] = string.substring(string.indexOf('~') + 1, string.indexOf('^'));
            this.scores[2] = Integer.parseInt(string.substring(string.indexOf('^') + 1, string.indexOf('(')));
            this.names[3] = string.substring(string.indexOf('(') + 1, string.indexOf(')'));
            this.scores[3] = Integer.parseInt(string.substring(string.indexOf(')') + 1, string.indexOf('!')));
            this.names[4] = string.substring(string.indexOf('!') + 1, string.indexOf('#'));
            this.scores[4] = Integer.parseInt(string.substring(string.indexOf('#') + 1, string.indexOf('%')));
            this.names[5] = string.substring(string.indexOf('%') + 1, string.indexOf('&'));
            // With '$' present, scores[5] is the text between '&' and '$', the key becomes the
            // text between '$' and the final character, and that final character is the
            // difficulty. Example: a tail "&5$k2" gives score 5, key "k" and difficulty 2.
            if (string.indexOf("$") != -1) {
                this.scores[5] = Integer.parseInt(string.substring(string.indexOf('&') + 1, string.indexOf('$')));
                this.midlet.saveKey = string.substring(string.indexOf('$') + 1, string.length());
            } else {
                // Without '$', everything after '&' is parsed as scores[5], and the final
                // character is also parsed below as difficulty.
                this.scores[5] = Integer.parseInt(string.substring(string.indexOf('&') + 1, string.length()));
            }
            if (string.indexOf("$") != -1) {
                this.midlet.saveKey = string.substring(string.indexOf('$') + 1, string.length() - 1);
            }
            this.difficulty = Integer.parseInt(string.substring(string.length() - 1));
        }
		catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // percent-encodes a query parameter value from its UTF-8 bytes
    static String urlEncode(String value) {
        String hexDigits = "0123456789ABCDEF";
        StringBuffer encoded = new StringBuffer();
        byte[] bytes;
        try {
            // Falls back to the platform default encoding if UTF-8 is not supported.
            bytes = value.getBytes("UTF-8");
        } catch (Exception exception) {
            bytes = value.getBytes();
        }
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns a negative byte into 0..255; for example, the byte -61 becomes 195.
            int code = bytes[i] & 0xFF;
            if ((code >= 'a' && code <= 'z') || (code >= 'A' && code <= 'Z') || (code >= '0' && code <= '9')
                    || code == '-' || code == '_' || code == '.') {
                encoded.append((char) code);
            } else {
                encoded.append('%');
                // High and low nibbles become two hex digits. Example: 195 gives 195 >> 4 = 12,
                // 'C', and 195 & 15 = 3, '3', so "%C3"; a space gives "%20".
                encoded.append(hexDigits.charAt(code >> 4));
                encoded.append(hexDigits.charAt(code & 0x0F));
            }
        }
        return encoded.toString();
    }

    /**
     * Requests the scoreboard synchronously with the name and email from the score form, reads the
     * whole reply into responseText and passes it to parseEntries. Any failure returns to the main
     * menu, and the stream and connection are closed in every case.
     */
    private void fetchScoreboard() {
        InputStream responseStream = null;
        try {
            if(midlet.scoreForm.inputs[0] != null && midlet.scoreForm.inputs[0] != "")
                playerName = midlet.scoreForm.inputs[0];
            else
                playerName = "";

            if(midlet.scoreForm.inputs[1] != null && midlet.scoreForm.inputs[1] != "")
                playerEmail = midlet.scoreForm.inputs[1];
            else
                playerEmail = "";

            responseText = "";
            // Name and email are percent-encoded so that spaces or '&' in them cannot break the
            // query string.
            requestUrl = "http://www.tidewater.example/backend/globalhighscore1.asp?game=Cupidity&name="+urlEncode(playerName)+"&email="+urlEncode(playerEmail);
            connection = (HttpConnection) Connector.open(requestUrl);

            responseStream = connection.openInputStream();
            connection.getLength();
            connection.getResponseCode();

            int ch;
            while ((ch = responseStream.read()) != -1)
                responseText += (char) ch;

            System.out.println(responseText);
            parseEntries();
        } catch (Exception exception) {
            Cupidity.screen = 2;
            exception.printStackTrace();
        } finally {
            try {
                if (responseStream != null) {
                    responseStream.close();
                }
                connection.close();
                connection = null;
                System.gc();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }
    
    /**
     * Runs on rankingsThread. It fetches the scoreboard, splits the reply into up to 100 name
     * lines and into the 11 score buffers, and records a leading rank line. It returns the line
     * array for the caller to store, and closing the connection sets the screen to 255.
     */
    private StringBuffer[] loadRankings() {
        rankLines = null;
        HttpConnection connection = null;
        InputStream inputStream = null;
        
        try {
            // Every line buffer is created before parsing, so appends never see a null entry.
            rankLines = new StringBuffer[100];
            
            if(midlet.scoreForm.inputs[0] != null && midlet.scoreForm.inputs[0] != "")
                playerName = midlet.scoreForm.inputs[0];
            else
                playerName = "";

            if(midlet.scoreForm.inputs[1] != null && midlet.scoreForm.inputs[1] != "")
                playerEmail = midlet.scoreForm.inputs[1];
            else
                playerEmail = "";

            for (int i = 0; i < rankLines.length; i++)
                rankLines[i] = new StringBuffer("");

            StringBuffer responseText = new StringBuffer("");
            String url = "http://www.tidewater.example/backend/globalhighscore1.asp?game=Cupidity&name="+urlEncode(playerName)+"&email="+urlEncode(playerEmail);
            connection = (HttpConnection) Connector.open(url);
            inputStream = connection.openInputStream();

            int ch;
            while ((ch = inputStream.read()) != -1) {
                responseText.append((char) ch);
            }
            
            System.out.println(responseText);

            // rankIndex counts "~~" separators; scoreIndex counts '-' marks across the whole
            // reply.
            int rankIndex = 0;
            int scoreIndex = 0;
            boolean atName = true;
            boolean atScore = false;
            rankText = null;

            // lines are separated by "~~"; the text after '-' on a line is its score
            for (int i = 0; i < responseText.length(); i++) {
                if (responseText.charAt(i) == '~' && responseText.charAt(i + 1) == '~') {
                    if (atName) {
                        atName = !atName;
                        String temp = rankLines[rankIndex].toString();
                        // Keeps at most the first 12 characters, trimmed; "your rank is" is 12
                        // characters, so a match means the line starts with that phrase. Example:
                        // "your rank is 42" gives rankText "YOUR RANK IS 42".
                        temp = temp.substring(0, Math.min(12, temp.length())).trim();
                        System.out.println("temp=" + temp);

                        if (temp.endsWith("your rank is")) {
                            rankText = rankLines[rankIndex].toString().toUpperCase();
                            System.out.println("rank=" + rankText);
                        }
                    }
                    // Skips the second '~' of the separator.
                    i++;
                    rankIndex++;
                    atScore = false;
                } else {
                    if (rankLines[rankIndex] == null) {
                        rankLines[rankIndex] = new StringBuffer(responseText.charAt(i));
                    } else if (atScore && scoreIndex < 11) {
                        scoreLines[scoreIndex].append(responseText.charAt(i));
                    } else {
                        // The dash itself is not stored; it only switches the line to its score
                        // part.
                        if (responseText.charAt(i) == '-') {
                            atScore = true;
                            scoreIndex++;
                        } else {
                            rankLines[rankIndex].append(responseText.charAt(i));
                        }
                    }
                }
            }
            
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                connection.close();
                System.gc();
                // The scorecard screen is set after the connection is closed.
                Cupidity.screen = 255;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return rankLines;
    }

    private void parseEntries() {
        try {
	    // Example: a reply ending in "{3" gives a count of 3. Without a '{', indexOf returns -1
	    // and the whole reply is parsed as the number, which normally throws and is caught.
	    entryCount =
	      Integer.parseInt(responseText.substring(responseText.indexOf('{') + 1,
						      responseText.length()));
	    // Rejects a negative count or one larger than the reply length before the arrays are sized
	    // from it.
	    if (entryCount < 0 || entryCount > responseText.length()) {
	        throw new IllegalArgumentException("entry count " + entryCount);
	    }
		
	    rawEntries = new String[entryCount];
	    entryTexts = new String[entryCount];
	    int entryIdx = 0;
	    // Each pass takes the text before the next "~~" as one entry, then cuts it and the
	    // separator off responseText.
	    while (responseText.indexOf("~~") != -1) {
                rawEntries[entryIdx] = responseText.substring(0, responseText.indexOf("~~"));
                String temp = rawEntries[entryIdx];
                StringBuffer processed = new StringBuffer();

                // replace each "\\uXXXX" escape in the entry with its character
		int current = -2;
	       // A negative start index makes indexOf search from 0, so next holds the first escape
	       // position, or -1 when the entry has none.
	       int next = temp.indexOf("\\u", -2);
		while (current != next) {
				// An entry without escapes is copied unchanged.
				if(next == -1) {
					processed.append(temp);
					break;
				}
				if(current < 0) current = 0;
				// When an escape sits at position 0, the first piece is empty and next moves to
				// the following escape, or to 0 when there is none, so the escape is decoded on
				// the next pass.
				if(next == 0) next = temp.indexOf("\\u", current + 2);
				if(next == -1) next = 0;
				String substr = temp.substring(current, next);
				if(substr.indexOf("\\u") >= 0) {
					// A piece runs from one escape to the next, so its first six characters are
					// the escape and the rest is plain text.
					String hex = substr.substring(2, 6);
					String body = substr.substring(6, substr.length());
					char code = (char)Integer.parseInt(hex, 16);
                        processed.append(code);
                        processed.append(body);
                    } else {
                        processed.append(substr);
                    }
                    current = next;
                    next = temp.indexOf("\\u", current + 2);
                    if(next == -1) {
                        next = temp.length();
                    }
                }

                entryTexts[entryIdx] = processed.toString();
                // Drops the processed entry and its separator so the next pass finds the following
                // "~~".
                responseText = responseText.substring(responseText.indexOf("~~") + 2);
                // The index stops at entryCount - 1, and reaching that slot shows the scorecard
                // screen on this canvas.
                if (entryIdx < entryCount - 1) {
                    entryIdx++;
                    if (entryIdx == entryCount - 1) {
                        Cupidity.screen = 255;
                        midlet.display.setCurrent(midlet.canvas);
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
