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
            GameCanvas canvas = game.gameCanvas;
            canvas.repaint(0, 0, game.screenWidth, game.screenHeight + 20);
        }

        if (Cupidity.screen == 11) {
            SubmitForm scoreForm = game.submitForm;
            if (scoreForm.status > 0) {
                scoreForm.status++;
            }
            // Send the score once the countdown reaches 10 ticks
            if (scoreForm.status == 10) {
                try {
                    scoreForm.connection = (HttpConnection) Connector.open(new StringBuffer("http://www.gamestudio.example/backend/scoresubmission.asp?game=Cupidity&name=")
                            .append(MainCanvas.urlEncode(scoreForm.playerName.replace(' ', '_'))).append("&score=").append(scoreForm.score).append("&series=N60")
                            .append("&email=").append(MainCanvas.urlEncode(scoreForm.midlet.scoreForm.email)).append("&country=").append(MainCanvas.urlEncode(scoreForm.midlet.scoreForm.country.replace(' ', '_'))).append("&UID=")
                            .append(scoreForm.midlet.saveKey).toString());
                    if (scoreForm.connection.getResponseCode() != HttpConnection.HTTP_OK) {
                        throw new Exception("Connection Failed");
                    }
                    while (scoreForm.size() > 0) {
                        scoreForm.delete(scoreForm.size() - 1);
                    }
                    scoreForm.removeCommand(scoreForm.submitCommand);
                    Cupidity.screen = 2;
                    scoreForm.midlet.display.setCurrent(scoreForm.midlet.canvas);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    scoreForm.addCommand(scoreForm.submitCommand);
                    while (scoreForm.size() >= 1) {
                        scoreForm.delete(scoreForm.size() - 1);
                    }
                    scoreForm.attempts = 0;
                    scoreForm.append("Connection Failed\n");
                    return;
                }
            }
            return;
        }
        game.canvas.refresh();
    }
}
