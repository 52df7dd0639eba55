/*
 * Gives static access to the MIDlet's Display and a lazily created shared instance that builds
 * message boxes.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class DisplayManager {

	// Set by the MIDlet when it starts
	static Display display;

	private static DisplayManager instance;

	public static DisplayManager getInstance() {
		if(instance==null) {
			instance=new DisplayManager();
		}
		return instance;
	}

	public static void setCurrent(Displayable displayable) {
		// Needs display set by startApp first; until then it is null.
		display.setCurrent(displayable);
	}

	public final MessageBox createMessageBox() {
		return new MessageBox();
	}

}
