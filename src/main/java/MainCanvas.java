import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas implements Runnable {

	private static final int BACKGROUND=0x304878;

	private static String[] texts;

	private static MainCanvas instance;

	// The key pressed since the last tick of the loop, 0 for none
	private static int pendingKey;

	private static boolean visible=true;

	private GameState state;

	// True while the invite-by-SMS flow runs
	private boolean inviting;

	public MainCanvas() {
		instance=this;
		this.setFullScreenMode(true);
		this.state=new GameState();
		ImageCache cache=new ImageCache();
		GameState.markRegions(cache);
		this.state.tileImages=cache.getFrames();
		new Thread(this).start();
	}

	/**
	 * Line index of the texts resource, counted from 0.
	 */
	public static String getText(int index) {
		if(texts==null) {
			Vector lines=new Vector();
			StringBuffer line=new StringBuffer();
			try {
				Reader reader=new InputStreamReader(MainCanvas.class.getResourceAsStream("/texts.txt"),"UTF-8");
				int character;
				while((character=reader.read())!=-1) {
					if(character=='\n') {
						lines.addElement(line.toString());
						line.setLength(0);
					} else {
						line.append((char)character);
					}
				}
				reader.close();
			} catch(IOException exception) {
				throw new RuntimeException(exception.toString());
			}
			String[] loaded=new String[lines.size()];
			lines.copyInto(loaded);
			texts=loaded;
		}
		return texts[index];
	}

	public static int getScreenWidth() {
		return instance.getWidth();
	}

	public static int getScreenHeight() {
		return instance.getHeight();
	}

	public static void resetState() {
		pendingKey=0;
	}

	/**
	 * While the canvas is hidden the loop does not tick; showing it makes it current again.
	 */
	public static void setVisible(boolean shown) {
		visible=shown;
		if(shown) {
			DisplayManager.setCurrent(instance);
		}
	}

	/**
	 * Paints the screen now, so the "sending" box is up before the blocking send.
	 */
	public static void prepareSend() {
		instance.repaint();
		instance.serviceRepaints();
	}

	public final void run() {
		while(true) {
			if(this.inviting&&visible) {
				int key=pendingKey;
				pendingKey=0;
				if(SmsScreen.processState(key)!=0) {
					this.inviting=false;
				}
				// Only the invite changes the screen; its last tick paints the character again
				this.repaint();
				this.serviceRepaints();
			}
			try {
				Thread.sleep(50);
			} catch(InterruptedException exception) {
			}
		}
	}

	protected final void paint(Graphics graphics) {
		int width=this.getWidth();
		int height=this.getHeight();
		graphics.setColor(BACKGROUND);
		graphics.fillRect(0,0,width,height);
		if(this.inviting) {
			SmsScreen.paint(graphics);
			return;
		}
		this.state.paint(graphics,width/2,(height+this.state.getHeight())/2,false);
		graphics.setColor(0xffffff);
		graphics.setFont(Font.getDefaultFont());
		graphics.drawString(getText(90),2,height-2,Graphics.LEFT|Graphics.BOTTOM);
	}

	protected final void keyPressed(int keyCode) {
		if(this.inviting) {
			pendingKey=keyCode;
		} else if(keyCode==-6) {
			this.startInvite();
		}
	}

	protected final void pointerPressed(int x,int y) {
		Font font=Font.getDefaultFont();
		if(this.inviting) {
			SmsScreen.pointerEvent(x,y);
		} else if(x<font.stringWidth(getText(90))+4&&y>=this.getHeight()-font.getHeight()-4) {
			this.startInvite();
		}
	}

	private void startInvite() {
		SmsScreen.setMessage(getText(95));
		this.inviting=true;
	}

}
