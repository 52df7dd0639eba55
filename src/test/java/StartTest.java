/*
 * Checks that the started game runs full screen, draws its character at the centre and paints the
 * invite label in the bottom-left corner.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {

	@Test
	public void showsTheCharacterFullScreenWithTheSoftKeyLabel() {
		Phone.start();
		assertTrue(Phone.display().isFullScreenMode());
		Image screen=Phone.screen();
		int width=screen.getWidth();
		int height=screen.getHeight();
		int[] pixels=Phone.pixels(screen);
		// The top-left pixel is taken as the background colour.
		int background=pixels[0];
		// Blank placeholder tiles, 48 high, stand with their bottom centre below the middle
		assertEquals(0xffffffff,pixels[height/2*width+width/2]);
		assertEquals(background,pixels[((height+48)/2+1)*width+width/2]);
		Font font=Font.getDefaultFont();
		int label=0;
		for(int y=height-font.getHeight();y<height;y++) {
			for(int x=0;x<font.stringWidth(MainCanvas.getText(90));x++) {
				label+=pixels[y*width+x]!=background?1:0;
			}
		}
		// More than ten differing pixels in the label's area show that text was drawn.
		assertTrue(label>10);
	}

}
