/*
 * Runs as a repeating timer tick: it refreshes or repaints whichever canvas is pending and, on
 * screen 11, advances the submit form's status counter and uploads the score over HTTP when the
 * counter hits 10. Success clears the form and switches to screen 2 on the main canvas. Failure
 * restores the submit command and shows an error. Ticks on screen 11 skip the final refresh.
 */
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class GameTimerTask extends TimerTask {

    private Cupidity game;

    GameTimerTask(Cupidity game) {
        this.game = game;
    }

    public final void run() {
        if (game.canvas.nextScreen == 0) {
            game.canvas.refresh();
        } else if (game.canvas.nextScreen == 2) {
            // The repaint height is 20 pixels more than screenHeight.
            game.gameCanvas.repaint(0, 0, game.screenWidth, game.screenHeight + 20);
        }

        if (Cupidity.screen == 11) {
            SubmitForm submitForm = game.submitForm;
            // A zero status leaves the counter idle. Any positive status counts up once per tick,
            // so a status of 1 reaches 10 on the ninth run and then moves past it.
            if (submitForm.status > 0) {
                submitForm.status++;
            }
            // Send the score once the countdown reaches 10 ticks
            if (submitForm.status == 10) {
                try {
                    // Spaces in the name and country become underscores before URL encoding, and
                    // saveKey is sent as UID.
                    submitForm.connection = (HttpConnection) Connector.open(new StringBuffer("http://www.gamestudio.example/backend/scoresubmission.asp?game=Cupidity&name=")
                            .append(MainCanvas.urlEncode(submitForm.playerName.replace(' ', '_'))).append("&score=").append(submitForm.score).append("&series=N60")
                            .append("&email=").append(MainCanvas.urlEncode(game.scoreForm.email)).append("&country=").append(MainCanvas.urlEncode(game.scoreForm.country.replace(' ', '_'))).append("&UID=")
                            .append(game.saveKey).toString());
                    // A non-OK response goes to the same failure handling as an I/O exception.
                    if (submitForm.connection.getResponseCode() != HttpConnection.HTTP_OK) {
                        throw new Exception("Connection Failed");
                    }
                    while (submitForm.size() > 0) {
                        submitForm.delete(submitForm.size() - 1);
                    }
                    submitForm.removeCommand(submitForm.submitCommand);
                    Cupidity.screen = 2;
                    game.display.setCurrent(game.canvas);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    submitForm.addCommand(submitForm.submitCommand);
                    while (submitForm.size() >= 1) {
                        submitForm.delete(submitForm.size() - 1);
                    }
                    submitForm.attempts = 0;
                    submitForm.append("Connection Failed\n");
                    return;
                }
            }
            return;
        }
        game.canvas.refresh();
    }
}
