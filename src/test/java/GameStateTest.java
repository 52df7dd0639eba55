import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameStateTest {

	private static final int X=88;

	private static final int Y=150;

	// Drawings get this margin around the screen, so tiles just off it would show
	private static final int MARGIN=10;

	@BeforeClass
	public static void start() {
		Phone.start();
	}

	private static GameState state(int generation,int level) {
		GameState state=new GameState("Ann",generation,true);
		state.board=new Board();
		state.board.level=level;
		return state;
	}

	private static Hashtable table(GameState state) {
		Hashtable table=new Hashtable();
		state.writeTo(table,true);
		return table;
	}

	private static GameState read(Hashtable table,boolean expectUpdates) {
		GameState state=new GameState();
		state.readFrom(table,expectUpdates);
		return state;
	}

	/** A solid frame ten wide, anchored at its bottom centre. */
	private static ImageFrame frame(int colour,int height) {
		Image image=Image.createImage(10,height);
		Graphics graphics=image.getGraphics();
		graphics.setColor(colour);
		graphics.fillRect(0,0,10,height);
		return new ImageFrame(image,5,height);
	}

	/** Paints the state at x,y on black; the pixels hold the screen and its margin. */
	private static int[] draw(GameState state,int x,int y,boolean highlight) {
		Image image=Image.createImage(MainCanvas.getScreenWidth()+MARGIN*2,MainCanvas.getScreenHeight()+MARGIN*2);
		Graphics graphics=image.getGraphics();
		graphics.setColor(0);
		graphics.fillRect(0,0,image.getWidth(),image.getHeight());
		graphics.translate(MARGIN,MARGIN);
		state.paint(graphics,x,y,highlight);
		return Phone.pixels(image);
	}

	private static int at(int[] pixels,int x,int y) {
		return pixels[(y+MARGIN)*(MainCanvas.getScreenWidth()+MARGIN*2)+x+MARGIN]&0xffffff;
	}

	/** Whether the state draws its character with the placeholder tiles. */
	private static boolean drawn(GameState state) {
		ImageCache cache=new ImageCache();
		GameState.markRegions(cache);
		state.tileImages=cache.getFrames();
		return at(draw(state,X,Y,false),X,Y-1)!=0;
	}

	@Test
	public void savesAndLoadsTheRecord() {
		GameState saved=state(1,1);
		saved.setUnlocked(true);
		saved.score=12;
		saved.pendingBonus=3;
		saved.variant=1;
		saved.setPieceIndex(0,5);
		saved.addElapsed(700);
		ByteArrayOutputStream bytes=new ByteArrayOutputStream();
		saved.save(new DataOutputStream(bytes));
		GameState loaded=new GameState();
		loaded.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(table(saved),table(loaded));
		assertEquals("Ann",loaded.name);
		assertEquals(12,loaded.score);
		assertEquals(700,loaded.tally);
		assertEquals(3,loaded.pendingBonus);
		assertTrue(loaded.isUnlocked());
		// A cut record keeps what was read: here generation and score
		GameState cut=new GameState();
		cut.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray(),0,10)));
		assertEquals(1,cut.generation);
		assertEquals(12,cut.score);
		assertEquals(0,cut.tally);
	}

	@Test
	public void drawsTheTilesThatMarkRegionsAsksFor() {
		GameState state=state(0,1);
		ImageCache cache=new ImageCache();
		GameState.markRegions(cache);
		state.tileImages=cache.getFrames();
		// 12 icon tiles and the 40 tiles the table names, each with the next one
		int frames=0;
		for(int i=0;i<state.tileImages.length;i++) {
			frames+=state.tileImages[i]!=null?1:0;
		}
		assertEquals(104,frames);
		assertEquals(48,state.getHeight());
		// Highlighting draws the next tiles, which are asked for too
		int[] pixels=draw(state,X,Y,true);
		assertEquals(0xffffff,at(pixels,X,Y-48));
		assertEquals(0,at(pixels,X,Y-49));
		// Offsets +5,-3 from a record with flag 0; a record with another flag changes nothing
		state.loadOffsets(new byte[]{0,2,0,0,5,-1,-3},0);
		state.loadOffsets(new byte[]{0,2,1,0,0,0,0},0);
		pixels=draw(state,X,Y,false);
		assertEquals(0xffffff,at(pixels,X+16,Y-51));
		assertEquals(0,at(pixels,X-8,Y-4));
		state.resetOffsets();
		assertEquals(0,at(draw(state,X,Y,false),X+16,Y-4));
	}

	@Test
	public void drawsLayersInOrderWithHighlightAndHatRule() {
		GameState state=state(0,1);
		// Icon 0, slot 4, slot 3, icon 1, slot 2, icon 2, slot 1 (slot 0 holds the row without a
		// tile); each later one is shorter, so every layer shows above the next
		int[] order={19,51,36,15,42,11,26};
		state.tileImages=new ImageFrame[116];
		for(int i=0;i<order.length;i++) {
			state.tileImages[order[i]]=frame((i+1)*0x202020,70-i*10);
		}
		int[] pixels=draw(state,X,Y,false);
		for(int i=0;i<order.length;i++) {
			assertEquals((i+1)*0x202020,at(pixels,X,Y-70+i*10));
		}
		state.tileImages=new ImageFrame[116];
		state.tileImages[27]=frame(0xff0000,10);
		assertEquals(0,at(draw(state,X,Y,false),X,Y-1));
		assertEquals(0xff0000,at(draw(state,X,Y,true),X,Y-1));
		// Hair tile 32 gives way to tile 26 under a hat
		state.tileImages[26]=frame(0x00ff00,10);
		state.tileImages[32]=frame(0x0000ff,10);
		state.setPieceIndex(1,8);
		assertEquals(0x0000ff,at(draw(state,X,Y,false),X,Y-1));
		state.setPieceIndex(0,5);
		assertEquals(0x00ff00,at(draw(state,X,Y,false),X,Y-1));
	}

	@Test
	public void skipsTilesOffTheScreen() {
		GameState state=state(0,1);
		state.tileImages=new ImageFrame[116];
		state.tileImages[26]=frame(0xff0000,10);
		int width=MainCanvas.getScreenWidth();
		int height=MainCanvas.getScreenHeight();
		// Anchor x, anchor y, drawn; the tile covers x-5..x+4 and y-10..y-1
		int[][] cases={{width+5,Y,0},{width+4,Y,1},{-5,Y,0},{-4,Y,1},{X,height+10,0},{X,height+9,1},{X,0,0},{X,1,1}};
		for(int i=0;i<cases.length;i++) {
			int x=cases[i][0];
			int y=cases[i][1];
			assertEquals("case "+i,cases[i][2]*0xff0000,at(draw(state,x,y,false),x-5,y-1));
		}
	}

	@Test
	public void unlocksItemsByTimePlayed() {
		GameState state=state(0,1);
		assertEquals(41,GameState.getCellCount());
		assertEquals(6,state.getUnlockedCursor());
		assertEquals(315,state.nextCost);
		state.addElapsed(1030);
		assertEquals(1030,state.tally);
		assertEquals(9,state.getUnlockedCursor());
		assertArrayEquals(new String[]{MainCanvas.getText(143),MainCanvas.getText(129),MainCanvas.getText(122)},state.getHistory());
		assertEquals(MainCanvas.getText(184),state(1,1).getCellName(8));
		assertEquals(1,state.getCellValue(8));
		state.clearHistory();
		assertFalse(state.hasHistory());
	}

	@Test
	public void skipsBlankRowsAndFollowsTheBoardLevel() {
		GameState state=state(0,1);
		state.addElapsed(1430);
		// Rows 10 to 12 have blank names: their costs join row 13's
		assertEquals(1730,state.nextCost);
		assertEquals(1730,state.getPreviousCost());
		assertEquals(12,state.getPreviousIndex());
		// Row 13 needs level 2: time only adds to the tally
		assertEquals(-1,state.getUnlockedCursor());
		state.addElapsed(5000);
		assertEquals(6430,state.tally);
		assertEquals(1730,state.nextCost);
		assertEquals(4,state.getHistory().length);
		// Below the board level rows go at double rate: 157 buys row 6, the 1 left counts 2
		GameState ahead=state(0,2);
		ahead.addElapsed(158);
		assertEquals(1,ahead.getHistory().length);
		assertEquals(313,ahead.nextCost);
		// Past the last row
		GameState done=state(0,5);
		done.addElapsed(100000);
		assertEquals(16,done.getHistory().length);
		assertEquals(MainCanvas.getText(134),done.getHistory()[0]);
		assertEquals(40,done.getPreviousIndex());
		assertEquals(-1,done.getUnlockedCursor());
		assertEquals(0,done.nextCost);
		assertEquals(100000,done.tally);
	}

	@Test
	public void dressesAndTellsChanges() {
		GameState state=state(0,1);
		state.addElapsed(315);
		state.saveSnapshot();
		assertFalse(state.hasHistory());
		assertFalse(state.hasChanges());
		state.setPieceIndex(2,6);
		state.setPieceIndex(5,6);
		assertEquals(6,state.getPieceIndex(2));
		assertTrue(state.hasChanges());
		// The first top row, then the second hat row; a missing occurrence changes nothing
		state.restorePiece(2,0);
		assertEquals(2,state.getPieceIndex(2));
		assertFalse(state.hasChanges());
		state.restorePiece(0,1);
		state.restorePiece(0,99);
		assertEquals(5,state.getPieceIndex(0));
		assertEquals(MainCanvas.getText(117),GameState.getKeyName(0));
		assertEquals(MainCanvas.getText(115),GameState.getKeyName(2));
	}

	@Test
	public void syncTableRoundTrip() {
		GameState sent=state(1,1);
		sent.setPieceIndex(0,5);
		sent.variant=1;
		sent.addElapsed(630);
		Hashtable table=table(sent);
		assertEquals(MainCanvas.getText(347),table.get("gr"));
		table.put("scr",new Integer(40));
		GameState received=read(table,true);
		table.remove("scr");
		assertEquals(table,table(received));
		assertEquals(40,received.score);
		assertTrue(drawn(received));
	}

	@Test
	public void readFromChecksPiecesAndGeneration() {
		Hashtable table=table(state(0,1));
		table.put("scr",new Integer(0));
		// Row 0, the hat row without a tile, would be refused
		table.remove("ht");
		assertTrue(drawn(read(table,true)));
		table.put("st",new Integer(6));
		assertEquals(6,read(table,true).getPieceIndex(2));
		assertEquals(2,read(table,false).getPieceIndex(2));
		// A trousers row under the top key, a hat row with no tile in this generation
		table.put("st",new Integer(3));
		GameState state=read(table,true);
		assertEquals(2,state.getPieceIndex(2));
		assertFalse(drawn(state));
		table.put("st",new Integer(2));
		table.put("ht",new Integer(10));
		state=read(table,true);
		assertEquals(0,state.getPieceIndex(0));
		assertFalse(drawn(state));
		table.remove("ht");
		table.put("gen",new Integer(2));
		assertFalse(drawn(read(table,false)));
	}

	@Test
	public void syncBonusCountsOnce() {
		GameState state=state(0,1);
		state.score=10;
		state.pendingBonus=5;
		Hashtable table=table(state);
		table.put("scr",new Integer(12));
		state.readFrom(table,false);
		assertEquals(5,state.pendingBonus);
		DCCafeSudoku.syncEnabled=true;
		try {
			// A gain of 2 does not cover the bonus: it moves to the tally
			state.readFrom(table,false);
			assertEquals(5,state.tally);
			assertEquals(17,state.getTotalScore());
			assertEquals(5,state.getTimeSpent());
			state.readFrom(table,false);
			assertEquals(17,state.getTotalScore());
			// A gain of 5 covers it: it is dropped
			state.pendingBonus=5;
			table.put("scr",new Integer(17));
			state.readFrom(table,false);
			assertEquals(22,state.getTotalScore());
		} finally {
			DCCafeSudoku.syncEnabled=false;
		}
	}

	@Test
	public void mergesProgressAndScore() {
		GameState ahead=state(0,1);
		ahead.addElapsed(630);
		GameState behind=state(0,1);
		behind.mergeProgress(ahead);
		assertEquals(7,behind.getPreviousIndex());
		assertEquals(400,behind.nextCost);
		ahead.mergeCursor(state(0,1));
		assertEquals(7,ahead.getPreviousIndex());
		GameState done=state(0,5);
		done.addElapsed(100000);
		behind.mergeCursor(done);
		assertEquals(40,behind.getPreviousIndex());
		assertEquals(0,behind.nextCost);
		behind.mergeCursor(ahead);
		assertEquals(40,behind.getPreviousIndex());
		// The score becomes the other's total; a gain short of the bonus moves it to the tally
		GameState other=state(0,1);
		other.score=12;
		other.tally=100;
		ahead.score=10;
		ahead.pendingBonus=5;
		ahead.updateScore(other);
		assertEquals(112,ahead.score);
		assertEquals(635,ahead.tally);
		assertEquals(0,ahead.pendingBonus);
		// A gain that covers the bonus drops it
		other.score=200;
		ahead.pendingBonus=5;
		ahead.updateScore(other);
		assertEquals(635+300,ahead.getTotalScore());
	}

}
