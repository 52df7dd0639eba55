/*
 * Wraps an image with an anchor point, so callers place the image by its anchor rather than its
 * top-left corner.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageFrame {

	private Image image;

	private int anchorX;

	private int anchorY;

	public ImageFrame(Image image,int anchorX,int anchorY) {
		this.image=image;
		this.anchorX=anchorX;
		this.anchorY=anchorY;
	}

	public final int getAnchorX() {
		return this.anchorX;
	}

	public final int getAnchorY() {
		return this.anchorY;
	}

	public final int getWidth() {
		return this.image.getWidth();
	}

	public final int getHeight() {
		return this.image.getHeight();
	}

	public final void paint(Graphics graphics,int x,int y) {
		// For example, anchor (5,10) painted at (88,150) puts the image's top-left at (83,140).
		graphics.drawImage(this.image,x-this.anchorX,y-this.anchorY,Graphics.TOP|Graphics.LEFT);
	}

}
