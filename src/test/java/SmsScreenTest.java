import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class SmsScreenTest {

	private static int[] mainScreen;

	@BeforeClass
	public static void start() {
		Phone.start();
		mainScreen=Phone.pixels(Phone.screen());
	}

	/** The box SmsScreen shows with that body text and soft keys. */
	private static int[] box(int body,int right) {
		MessageBox box=DisplayManager.getInstance().createMessageBox();
		box.setStyle(1,1,0);
		box.setTitle(MainCanvas.getText(90),null,1);
		box.addText(0,1,MainCanvas.getText(body),null,0);
		box.setSize(MainCanvas.getScreenWidth(),MainCanvas.getScreenHeight());
		box.setSoftKey(1,0);
		if(right!=-1) {
			box.setSoftKey(right,1);
		}
		Image image=Image.createImage(MainCanvas.getScreenWidth(),MainCanvas.getScreenHeight());
		box.paint(image.getGraphics(),0,0);
		return Phone.pixels(image);
	}

	private static TextField openForm() {
		Phone.press(-6);
		assertTrue(Phone.shows(box(88,5)));
		Phone.press(-6);
		return (TextField)((Form)Phone.waitFor(Form.class)).get(0);
	}

	@Test
	public void noDeclinesAndBackCancels() {
		// A tap on the label opens the invite, a tap on "No" declines it
		int height=MainCanvas.getScreenHeight();
		Phone.display().pointerPressed(4,height-4);
		assertTrue(Phone.shows(box(88,5)));
		Phone.display().pointerPressed(MainCanvas.getScreenWidth()-4,height-4);
		assertTrue(Phone.shows(mainScreen));
		Phone.press(-6);
		assertTrue(Phone.shows(box(88,5)));
		Phone.press(-7);
		assertTrue(Phone.shows(mainScreen));
		// On the form, the left soft key is Back
		openForm();
		Phone.press(-6);
		assertTrue(Phone.shows(mainScreen));
	}

	@Test
	public void sendsToTheStandInOrFails() {
		PrintStream out=System.out;
		ByteArrayOutputStream printed=new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed,true));
		try {
			// Send with no number asks for one, then shows the form again
			openForm();
			Phone.press(-7);
			assertTrue(Phone.shows(box(93,-1)));
			Phone.press(-6);
			Phone.waitFor(Form.class);
			Phone.press(-6);
			assertTrue(Phone.shows(mainScreen));

			openForm().setString("5551234");
			Phone.press(-7);
			assertTrue(Phone.shows(box(92,-1)));
			assertTrue(printed.toString().contains("SMS to 5551234: "+MainCanvas.getText(95)));
			// The box has no right soft key; select acts as the left one
			Phone.press(-7);
			assertTrue(Phone.shows(box(92,-1)));
			Phone.press(-5);
			assertTrue(Phone.shows(mainScreen));

			openForm().setString("12#4");
			Phone.press(-7);
			assertTrue(Phone.shows(box(94,-1)));
			assertFalse(printed.toString().contains("SMS to 12#4"));
			Phone.display().pointerPressed(4,MainCanvas.getScreenHeight()-4);
			assertTrue(Phone.shows(mainScreen));
		} finally {
			System.setOut(out);
		}
	}

}
