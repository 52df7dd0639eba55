/*
 * Boots the game once inside a headless emulator, then drives it for tests: it presses emulated
 * buttons, waits for a given screen type or exact pixels, and captures the current display as
 * pixels. waitFor and shows poll every 50 ms for up to 100 tries, about five seconds, before
 * giving up.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * The MIDlet started once in MicroEmulator's Headless, with the SMS stand-in; keys and taps go
 * through the emulated phone.
 */
final class Phone {

	private static boolean started;

	/**
	 * Being synchronized, with the started flag, launches the emulator only once across test
	 * classes; every call still waits for MainCanvas to be current.
	 */
	static synchronized void start() {
		if(!started) {
			SmsService.main(new String[]{"--headless","--appclassloader","system","DCCafeSudoku"});
			started=true;
		}
		waitFor(MainCanvas.class);
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Presses and releases the phone's button with that key code. */
	static void press(int keyCode) {
		J2SEInputMethod input=(J2SEInputMethod)DeviceFactory.getDevice().getInputMethod();
		for(Enumeration buttons=DeviceFactory.getDevice().getButtons().elements();buttons.hasMoreElements();) {
			J2SEButton button=(J2SEButton)buttons.nextElement();
			if(button.getKeyCode()==keyCode) {
				// Each matching button gets a press then a release with no character; a code with
				// no button does nothing.
				input.buttonPressed(button,'\0');
				input.buttonReleased(button,'\0');
			}
		}
	}

	static Displayable waitFor(Class type) {
		for(int tries=0;tries<100;tries++) {
			Displayable current=display().getCurrent();
			if(type.isInstance(current)) {
				return current;
			}
			sleep(50);
		}
		throw new AssertionError("no "+type.getName()+" on screen but "+display().getCurrent());
	}

	/** Waits for the screen to show exactly these pixels. */
	static boolean shows(int[] expected) {
		for(int tries=0;tries<100;tries++) {
			if(java.util.Arrays.equals(expected,pixels(screen()))) {
				return true;
			}
			sleep(50);
		}
		return false;
	}

	static Image screen() {
		Image image=Image.createImage(MainCanvas.getScreenWidth(),MainCanvas.getScreenHeight());
		// Renders whatever is current now into a canvas-sized off-screen image.
		display().paint(image.getGraphics());
		return image;
	}

	static int[] pixels(Image image) {
		int[] rgb=new int[image.getWidth()*image.getHeight()];
		// Rows are packed at image width from offset 0, so pixel (x,y) is rgb[y*width+x].
		image.getRGB(rgb,0,image.getWidth(),0,0,image.getWidth(),image.getHeight());
		return rgb;
	}

	static void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch(InterruptedException exception) {
			throw new AssertionError(exception);
		}
	}

}
