import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class GameTimerTask extends TimerTask {

    private Cupidity game;

    GameTimerTask(Cupidity game) {
        this.game = game;
    }

    public final void run() {
        if (game.menu.state == 0) {
            game.menu.update();
        } else if (game.menu.state == 2) {
            GameCanvas canvas = game.canvas;
            canvas.repaint(0, 0, canvas.screen.width, canvas.screen.height);
        }

        if (Cupidity.submitState == 11) {
            ScoreForm scoreForm = game.scoreForm;
            if (scoreForm.submitTimer > 0) {
                scoreForm.submitTimer++;
            }
            // Send the score once the countdown reaches 10 ticks
            if (scoreForm.submitTimer == 10) {
                try {
                    scoreForm.connection = (HttpConnection) Connector.open(new StringBuffer("http://www.gamestudio.example/backend/scoresubmission.asp?game=Cupidity&name=")
                            .append(scoreForm.playerName.replace(' ', '_')).append("&score=").append(scoreForm.score).append("&series=N60")
                            .append("&email=").append(scoreForm.game.profile.email).append("&country=").append(scoreForm.game.profile.country).append("&UID=")
                            .append(scoreForm.game.registration.uid).toString());
                    scoreForm.connection.getResponseCode();
                    while (scoreForm.size() > 0) {
                        scoreForm.delete(scoreForm.size() - 1);
                    }
                    scoreForm.removeCommand(scoreForm.submitCommand);
                    Cupidity.submitState = 2;
                    scoreForm.game.display.setCurrent(scoreForm.game.menu);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    scoreForm.addCommand(scoreForm.submitCommand);
                    while (scoreForm.size() >= 1) {
                        scoreForm.delete(scoreForm.size() - 1);
                    }
                    scoreForm.progress = 0;
                    scoreForm.append("Connection Failed\n");
                    return;
                }
            }
            return;
        }
        game.menu.update();
    }
}
