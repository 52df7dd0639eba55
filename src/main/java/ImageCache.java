import javax.microedition.lcdui.Image;

/**
 * Holds a frame for every tile index requested. No art exists: each frame is a blank (white)
 * placeholder image, anchored at its bottom centre.
 */
public final class ImageCache {

	private static final int WIDTH=24;

	private static final int HEIGHT=48;

	// All frames share one blank image
	private Image blank=Image.createImage(WIDTH,HEIGHT);

	private ImageFrame[] frames=new ImageFrame[0];

	public final void request(int index) {
		if(index>=this.frames.length) {
			ImageFrame[] grown=new ImageFrame[index+1];
			System.arraycopy(this.frames,0,grown,0,this.frames.length);
			this.frames=grown;
		}
		if(this.frames[index]==null) {
			this.frames[index]=new ImageFrame(this.blank,WIDTH/2,HEIGHT);
		}
	}

	public final ImageFrame[] getFrames() {
		return this.frames;
	}

}
