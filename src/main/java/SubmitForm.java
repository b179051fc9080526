import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

// The score being sent: GameTimerTask counts status up and sends at 10
final class SubmitForm extends Form implements CommandListener {

    int score, status, attempts;
    String playerName;
    HttpConnection connection;
    Command submitCommand = new Command("Submit", Command.OK, 1);

    SubmitForm() {
        super("Submit Score");
        setCommandListener(this);
    }

    // submitCommand is shown after a failed send: it sends again
    public void commandAction(Command command, Displayable displayable) {
        // Each press appends another line. Setting status to 1 starts the count toward the send at
        // 10 again.
        append("Submitting your score please wait...");
        status = 1;
    }
}
