/*
 * Checks that scores are sent and that the global scorecard is read, against local HTTP servers.
 * Before each test it finds a free port and makes that port the HTTP proxy. Any request the game
 * makes, whatever its host, then reaches whichever server the test starts there. ScoreServer
 * stores what is submitted, and its entries list can be preloaded. board serves one fixed
 * scorecard text and uses two latches to hold the answer back. playAndSubmit plays a game of 300
 * seconds and walks through the prompt, the details form and the country screen to the sending
 * form. After each test the emulator and both servers are stopped.
 */
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OnlineScoreTest {

    private int port;
    private ScoreServer server;
    private HttpServer board;
    private Cupidity midlet;

    @Before
    public void pointTheGameAtThisMachine() throws Exception {
        // The socket is closed again at once; only its port number is kept, for a server started
        // later.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    @After
    public void stop() {
        Phone.stop();
        if (server != null) {
            server.stop();
        }
        if (board != null) {
            board.stop(0);
        }
    }

    private String formText() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < midlet.submitForm.size(); i++) {
            text.append(((StringItem) midlet.submitForm.get(i)).getText());
        }
        return text.toString();
    }

    // plays a game and answers Yes, with the given name and email and United Kingdom, up to the sending form
    private int playAndSubmit(String name, String email) {
        midlet = Phone.toMainMenu(Phone.POUND);
        GameCanvas game = Phone.startGame(midlet);
        int total = Phone.endGame(game, 300);
        Phone.press(Phone.POUND, () -> Cupidity.screen == 13 && midlet.display.getCurrent() == midlet.canvas);
        Phone.enterDetails(midlet, name, email);
        Phone.press(Phone.FIRE, () -> midlet.display.getCurrent() == midlet.submitForm);
        return total;
    }

    // a server whose Global Scorecard answers the given text once the answer latch opens; counts down on the ask
    private CountDownLatch board(String text, CountDownLatch answer) throws IOException {
        CountDownLatch asked = new CountDownLatch(1);
        board = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // The handler counts down asked as soon as the request arrives, then holds its answer
        // until the test opens the answer latch, or 30 seconds pass.
        board.createContext("/backend/globalhighscore1.asp", exchange -> {
            asked.countDown();
            try {
                answer.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] body = text.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        board.start();
        return asked;
    }

    // from the main menu: Global Scorecard, then Continue(*) to fetch it
    private void fetchGlobalScorecard() {
        // Four DOWN presses move from item 0 to item 4, the Global Scorecard, which opens as
        // screen 24.
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.waitFor(() -> Phone.getInt(midlet.canvas, "menuSelection") == 4);
        Phone.press(Phone.FIRE, () -> Cupidity.screen == 24);
        Phone.press(Phone.STAR);
    }

    @Test
    public void aSubmittedScoreReachesTheServerWithAllItsFields() throws Exception {
        server = ScoreServer.start(port);
        int total = playAndSubmit("Ann Lee", "ann@example.com");
        // The sending form shows the entry, with the score that endGame returned.
        assertTrue(formText().contains("Name: Ann Lee\nEmail: ann@example.com\nCountry: United Kingdom\nScore: " + total));
        Phone.waitFor(() -> Cupidity.screen == 2 && midlet.display.getCurrent() == midlet.canvas);
        assertEquals(1, server.entries.size());
        // Spaces become underscores in what the server receives: Ann Lee arrives as Ann_Lee and
        // United Kingdom as United_Kingdom. The save key is sent as the fifth field.
        assertArrayEquals(new String[]{"Ann_Lee", String.valueOf(total), "ann@example.com", "United_Kingdom", midlet.saveKey},
                server.entries.get(0));
    }

    @Test
    public void aSendWithNoServerFailsAndTheRetrySucceedsOnceTheServerIsUp() throws Exception {
        playAndSubmit("Ann", "ann@example.com");
        // No server listens on the port yet, so the first send fails and the form says so.
        Phone.waitFor(() -> formText().contains("Connection Failed"));
        server = ScoreServer.start(port);
        // Submit sends again, and now the entry reaches the server.
        Phone.command("Submit");
        Phone.waitFor(() -> Cupidity.screen == 2 && midlet.display.getCurrent() == midlet.canvas);
        assertEquals("Ann", server.entries.get(0)[0]);
    }

    @Test
    public void theGlobalScorecardShowsTheServersRankingOfWhatWasSubmitted() throws Exception {
        server = ScoreServer.start(port);
        // The preloaded entry of 5000 ranks above the new one, so Bob is expected at rank 2.
        server.entries.add(new String[]{"Cy", "5000", "cy@example.com", "Peru", "KEY"});
        int total = playAndSubmit("Bob", "bob@example.com");
        Phone.waitFor(() -> Cupidity.screen == 2 && midlet.display.getCurrent() == midlet.canvas);
        fetchGlobalScorecard();
        Phone.waitFor(() -> Cupidity.screen == 255);
        assertEquals("YOUR RANK IS 2", Phone.get(midlet.canvas, "rankText"));
        StringBuffer[] names = (StringBuffer[]) Phone.get(midlet.canvas, "rankLines");
        StringBuffer[] scores = (StringBuffer[]) Phone.get(midlet.canvas, "scoreLines");
        // Index 1 holds the first ranking; the lines are compared as name and score together.
        assertEquals("1. Cy 5000", names[1] + " " + scores[1]);
        assertEquals("2. Bob " + total, names[2] + " " + scores[2]);
        Phone.press(Phone.DOWN, () -> Phone.getInt(midlet.canvas, "scrollOffset") == 1);
        Phone.press(Phone.UP, () -> Phone.getInt(midlet.canvas, "scrollOffset") == 0);
        Phone.press(Phone.POUND, () -> Cupidity.screen == 2);
    }

    @Test
    public void theScreenGoesOnPaintingWhileTheGlobalScorecardIsFetched() throws Exception {
        CountDownLatch answer = new CountDownLatch(1);
        // Rankings are separated by ~~, with a dash between the name and the score.
        CountDownLatch asked = board("your rank is 1~~1. Cy-5000~~", answer);
        midlet = Phone.toMainMenu(Phone.POUND);
        fetchGlobalScorecard();
        assertTrue(asked.await(20, TimeUnit.SECONDS));
        // The reference is captured while the answer is held back; the wait passes only once
        // textLines is replaced, which shows painting goes on during the fetch.
        Object painted = Phone.get(midlet.canvas, "textLines");
        Phone.waitFor(() -> Phone.get(midlet.canvas, "textLines") != painted);
        answer.countDown();
        Phone.waitFor(() -> Cupidity.screen == 255);
    }

    @Test
    public void aFirstLineShorterThanTwelveCharactersLosesNoRankings() throws Exception {
        // The count of zero lets the answer go out at once; the first line, top ten, has seven
        // characters.
        board("top ten~~1. Cy-5000~~2. Di-4000~~", new CountDownLatch(0));
        midlet = Phone.toMainMenu(Phone.POUND);
        fetchGlobalScorecard();
        Phone.waitFor(() -> Cupidity.screen == 255);
        StringBuffer[] names = (StringBuffer[]) Phone.get(midlet.canvas, "rankLines");
        StringBuffer[] scores = (StringBuffer[]) Phone.get(midlet.canvas, "scoreLines");
        assertEquals("1. Cy 5000", names[1] + " " + scores[1]);
        assertEquals("2. Di 4000", names[2] + " " + scores[2]);
    }
}
