import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A box drawn on the canvas: a title, a body wrapped to the box width and up to two soft keys.
 * Alignments are 0 left, 1 centre, 2 right; soft-key sides are 0 left, 1 right.
 */
public final class MessageBox {

	private static final int MARGIN=4;

	private static final int[] ANCHORS={Graphics.LEFT,Graphics.HCENTER,Graphics.RIGHT};

	private int border;

	private int fill;

	private int arc;

	private String title;

	private Image titleIcon;

	private int titleAlign;

	private String body;

	private int bodyStyle;

	private int bodyAlign;

	private Image[] bodyIcons;

	private int lineSpacing;

	private int width;

	private int height;

	// The command of each side, -1 for none
	private int[] softKeys={-1,-1};

	// The side of a tapped soft-key label, taken by the next handleKey; -1 for none
	private int tappedSide=-1;

	/**
	 * border: line width of the frame; fill: nonzero fills the box white; arc: corner arc.
	 */
	public final void setStyle(int border,int fill,int arc) {
		this.border=border;
		this.fill=fill;
		this.arc=arc;
	}

	public final void setTitle(String text,Image icon,int align) {
		this.title=text;
		this.titleIcon=icon;
		this.titleAlign=align;
	}

	/**
	 * Adds a paragraph in the given font style and alignment, with icons in a row below it and
	 * lineSpacing extra pixels between lines. A null text adds nothing.
	 */
	public final void addText(int style,int align,String text,Image[] icons,int lineSpacing) {
		if(text==null) {
			return;
		}
		this.body=this.body==null?text:this.body+"\n"+text;
		this.bodyStyle=style;
		this.bodyAlign=align;
		this.bodyIcons=icons;
		this.lineSpacing=lineSpacing;
	}

	public final void setSize(int width,int height) {
		this.width=width;
		this.height=height;
	}

	public final void setSoftKey(int command,int side) {
		this.softKeys[side]=command;
	}

	public final void show() {
		this.tappedSide=-1;
	}

	/**
	 * Returns {side, command} for a soft key this box has (left -6 or select -5: side 0, right -7:
	 * side 1), or for a label tapped since the last call; else null.
	 */
	public final int[] handleKey(int key) {
		int side=this.tappedSide;
		this.tappedSide=-1;
		if(side==-1) {
			side=key==-6||key==-5?0:key==-7?1:-1;
		}
		if(side==-1||this.softKeys[side]==-1) {
			return null;
		}
		return new int[]{side,this.softKeys[side]};
	}

	/**
	 * A tap in the soft-key bar at the bottom, on the half holding a label, selects that label.
	 */
	public final void handlePointer(int x,int y) {
		int side=x<this.width/2?0:1;
		if(y>=this.height-Font.getDefaultFont().getHeight()-MARGIN*2&&y<this.height&&this.softKeys[side]!=-1) {
			this.tappedSide=side;
		}
	}

	public final void paint(Graphics graphics,int x,int y) {
		if(this.fill!=0) {
			graphics.setColor(0xffffff);
			graphics.fillRoundRect(x,y,this.width,this.height,this.arc,this.arc);
		}
		graphics.setColor(0x000000);
		for(int i=0;i<this.border;i++) {
			graphics.drawRoundRect(x+i,y+i,this.width-1-i*2,this.height-1-i*2,this.arc,this.arc);
		}
		int lineY=y+MARGIN;
		Font font=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
		if(this.titleIcon!=null) {
			graphics.drawImage(this.titleIcon,x+MARGIN,lineY,Graphics.TOP|Graphics.LEFT);
		}
		if(this.title!=null) {
			this.drawAligned(graphics,font,this.title,this.titleAlign,x,lineY);
			lineY+=font.getHeight()+MARGIN;
			graphics.drawLine(x+MARGIN,lineY,x+this.width-MARGIN,lineY);
			lineY+=MARGIN;
		}
		if(this.body!=null) {
			font=Font.getFont(Font.FACE_SYSTEM,this.bodyStyle,Font.SIZE_MEDIUM);
			Vector lines=wrap(this.body,font,this.width-MARGIN*2);
			for(int i=0;i<lines.size();i++) {
				this.drawAligned(graphics,font,(String)lines.elementAt(i),this.bodyAlign,x,lineY);
				lineY+=font.getHeight()+this.lineSpacing;
			}
		}
		for(int i=0;this.bodyIcons!=null&&i<this.bodyIcons.length;i++) {
			graphics.drawImage(this.bodyIcons[i],x+MARGIN+i*(this.bodyIcons[0].getWidth()+MARGIN),lineY,Graphics.TOP|Graphics.LEFT);
		}
		font=Font.getDefaultFont();
		for(int side=0;side<2;side++) {
			if(this.softKeys[side]!=-1) {
				this.drawAligned(graphics,font,MainCanvas.getText(this.softKeys[side]),side*2,x,y+this.height-MARGIN-font.getHeight());
			}
		}
	}

	private void drawAligned(Graphics graphics,Font font,String text,int align,int x,int y) {
		graphics.setFont(font);
		graphics.drawString(text,x+MARGIN+align*(this.width-MARGIN*2)/2,y,Graphics.TOP|ANCHORS[align]);
	}

	/**
	 * Breaks text at spaces and line feeds into lines no wider than width; a word wider than width
	 * stands alone on its line.
	 */
	private static Vector wrap(String text,Font font,int width) {
		Vector lines=new Vector();
		int start=0;
		// End of the last word that fits on the line begun at start
		int fit=-1;
		for(int i=0;i<=text.length();i++) {
			boolean lineEnd=i==text.length()||text.charAt(i)=='\n';
			if(lineEnd||text.charAt(i)==' ') {
				if(font.substringWidth(text,start,i-start)>width&&fit>start) {
					lines.addElement(text.substring(start,fit));
					start=fit+1;
				}
				fit=i;
				if(lineEnd) {
					lines.addElement(text.substring(start,i));
					start=i+1;
				}
			}
		}
		return lines;
	}

}
