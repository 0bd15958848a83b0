/*
 * Ties the MIDlet lifecycle to one game canvas. startApp creates the canvas on first use, starts
 * its thread and shows it. pauseApp stops the start sound, resets loadingStep and stops the
 * thread. Destroy and exit stop the thread, clear the running flag and end the MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet
extends MIDlet {

    public Display display = null;
    private GameScreen canvas = null;

    @Override
    public void startApp() {
        this.display = Display.getDisplay(this);
        try {
            // The canvas is built only once, so a resume after pauseApp reuses the same object.
            if (this.canvas == null) {
                this.canvas = new GameScreen(this);
            }
            this.canvas.startThread();
            this.display.setCurrent(this.canvas);
        } catch (Exception e) {
        }
    }

    @Override
    public void pauseApp() {
        if (this.canvas.soundOn) {
            this.canvas.startSound.stop();
        }
        this.canvas.loadingStep = 0;
        this.canvas.stopThread();
    }

    @Override
    public void destroyApp(boolean bl) {
        this.exitGame();
    }

    public void exitGame() {
        this.canvas.stopThread();
        BaseGameCanvas.isGameRunning = false;
        this.notifyDestroyed();
    }
}
