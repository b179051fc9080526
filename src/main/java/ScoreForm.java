/*
 * Collects the player's name and email for a score entry and places a new score in the top table.
 * Its OK command copies both fields into playerName, email and inputs, sets screen 99999 and hands
 * the display back to the menu canvas. placeNewScore works on MainCanvas's own names and scores
 * arrays, and it needs the new entry already in slot 5.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

// The player's entry: name and email here, then the country on MainCanvas's country screen
final class ScoreForm extends Form implements CommandListener {

    private Cupidity midlet;
    String[] inputs = new String[2];
    String playerName, email, country;
    private TextField nameField = new TextField("Name", "", 20, TextField.ANY);
    private TextField emailField = new TextField("Email", "", 50, TextField.EMAILADDR);

    ScoreForm(Cupidity midlet) {
        super("Your Details");
        this.midlet = midlet;
        append(nameField);
        append(emailField);
        addCommand(new Command("OK", Command.OK, 1));
        setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        // inputs holds the same two strings as playerName and email, name first.
        inputs[0] = playerName = nameField.getString();
        inputs[1] = email = emailField.getString();
        Cupidity.screen = 99999;
        midlet.display.setCurrent(midlet.canvas);
    }

    // the entry in slot 5 takes its place among the best five, highest first
    void placeNewScore() {
        int[] scores = midlet.canvas.scores;
        String[] names = midlet.canvas.names;
        // The loop stops at the first higher or equal score, so on a tie the older entry stays
        // above. With scores 50,40,30,20,10,35 the 35 passes 10, 20 and 30 and stops at index 2,
        // under 40.
        for (int i = 5; i > 0 && scores[i] > scores[i - 1]; --i) {
            int score = scores[i];
            scores[i] = scores[i - 1];
            scores[i - 1] = score;
            String name = names[i];
            names[i] = names[i - 1];
            names[i - 1] = name;
        }
    }
}
