/*
 * Starts the game: each start records the Display for DisplayManager, then shows the single
 * MainCanvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class DCCafeSudoku extends MIDlet {

	public static boolean syncEnabled;

	private MainCanvas canvas;

	protected final void startApp() {
		// Must come before setCurrent, which reads this field.
		DisplayManager.display=Display.getDisplay(this);
		// A resumed MIDlet reuses its canvas instead of starting another loop thread.
		if(this.canvas==null) {
			this.canvas=new MainCanvas();
		}
		DisplayManager.setCurrent(this.canvas);
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(boolean unconditional) {
	}

}
