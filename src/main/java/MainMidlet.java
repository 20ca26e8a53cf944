/*
 * Runs the MIDlet. The constructor builds the splash and game canvases, loads the string table
 * that labels the commands and the name form, and assembles that form. startApp shows the splash
 * once and starts its thread. The form's two commands both return to the game canvas, and one of
 * them first stores the typed names and loads screen 81.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MainMidlet extends MIDlet implements CommandListener {
    public Display display;
    public BadmintonCanvas canvas;
    public SplashCanvas splash;
    public TextField firstField;
    public TextField secondField;
    public Command helpCommand;
    public Command backCommand;
    public Form nameForm;
    public String firstValue;
    public String secondValue;
    /**
     * True until the first startApp call, so later resumes do not restart the splash or its
     * thread.
     */
    public boolean started;

    public MainMidlet() {
        firstValue = "";
        secondValue = "";
        started = true;

        splash = new SplashCanvas(this);
        canvas = new BadmintonCanvas(this);
        // The string table must be loaded before the commands and the form, which take their
        // labels from it.
        canvas.strings = BadmintonCanvas.loadStrings("/myText.txt");
        // The labels are entries 1 and 6 of the text file, so it must hold at least seven entries.
        backCommand = new Command(canvas.strings[1], Command.BACK, 1);
        helpCommand = new Command(canvas.strings[6], Command.HELP, 1);
        // The name form for the score server: entries 2 and 3 label its fields, entry 7 titles it.
        firstField = new TextField(canvas.strings[2], "", 20, TextField.ANY);
        secondField = new TextField(canvas.strings[3], "", 20, TextField.ANY);
        nameForm = new Form(canvas.strings[7]);
        nameForm.append(firstField);
        nameForm.append(secondField);
        nameForm.addCommand(backCommand);
        nameForm.addCommand(helpCommand);
        nameForm.setCommandListener(this);
        display = Display.getDisplay(this);
    }

    /**
     * On later calls, after a pause, the current screen is left as it is.
     */
    public void startApp() throws MIDletStateChangeException {
        if (started) {
            started = false;
            splash.thread = new Thread(splash);
            splash.thread.start();
            display.setCurrent(splash);
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        try {
            // Any exception from cancelling the timer is ignored, so shutdown always goes on to
            // the gc call.
            canvas.timer.cancel();
        } catch (Exception e) {
        }
        System.gc();
    }

    public void commandAction(Command command, Displayable displayable) {
        // Commands other than the two created here are ignored.
        if (command != backCommand) {
            if (command != helpCommand) {
                return;
            }
            firstValue = firstField.getString();
            secondValue = secondField.getString();
            // A blank first field keeps the form on screen and loads nothing. The second field may
            // be empty.
            if (firstValue.trim().equals("")) {
                return;
            }
            // The typed values are stored in firstValue and secondValue before screen 81 is
            // loaded.
            canvas.loadScreen(81);
        }
        display.setCurrent(canvas);
    }
}
