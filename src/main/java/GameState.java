/*
 * Tracks one player's progress through the fixed 41-row CELL_TABLE, plus five equipped pieces and
 * score counters, and draws those pieces as layered tiles. Generation 0 reads table columns 2–4
 * and generation 1 reads columns 6–8. addElapsed spends time against nextCost. Each time a row is
 * reached, advanceCursor moves cursor to the next priced, labelled row, and historyCount records
 * the step for getHistory. State travels in two ways: through save and load as a binary stream,
 * and through writeTo and readFrom as a keyed Hashtable. readFrom clears valid when the stored
 * data fails its checks, and that stops paint.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class GameState {

	/**
	 * Three icon layers, each indexed first by generation and then by variant, giving a tile
	 * index. markRegions also loads index+1, the highlighted form of each tile.
	 */
	private static final int[][][] ICON_POSITIONS={new int[][]{new int[]{19,21},new int[]{71,73}},new int[][]{new int[]{15,17},new int[]{67,69}},new int[][]{new int[]{11,13},new int[]{63,65}}};

	/**
	 * Text ids looked up by getKeyName, for keyIndex 0 to 4.
	 */
	private static final int[] STRING_KEYS={117,118,115,116,119};

	/**
	 * Rows are ordered by level (column 0, from 1 to 5), with cost in column 1. Columns 2–4 hold
	 * text id, tile index and piece slot for generation 0, and columns 6–8 hold the same for
	 * generation 1. A tile index of -1 means the row has no tile. Rows 0–5 cost 0, so
	 * advanceCursor never stops on them.
	 */
	private static final int[][] CELL_TABLE={new int[]{1,0,160,0,0,1,160,0,0,2},new int[]{1,0,140,26,1,3,181,79,1,3},new int[]{1,0,120,42,2,3,161,93,2,1},new int[]{1,0,130,36,3,1,171,87,3,3},new int[]{1,0,145,51,4,3,186,104,4,1},new int[]{1,0,150,57,0,1,150,110,0,1},new int[]{1,315,122,46,2,1,163,97,2,1},new int[]{1,315,129,34,3,2,170,85,3,1},new int[]{1,400,143,32,1,1,184,83,1,3},new int[]{1,400,144,50,4,2,185,-1,4,1},new int[]{1,400,153,-1,0,1,153,-1,0,1},new int[]{1,400,125,-1,2,3,166,-1,2,3},new int[]{1,400,133,-1,3,1,174,-1,3,1},new int[]{2,530,141,28,1,2,182,77,1,2},new int[]{2,530,147,53,4,1,188,106,4,3},new int[]{2,673,135,40,3,2,176,91,3,3},new int[]{2,673,155,-1,0,2,155,-1,0,2},new int[]{2,673,124,-1,2,3,165,-1,2,2},new int[]{2,673,159,-1,0,2,159,-1,0,2},new int[]{2,673,131,-1,3,3,172,-1,3,2},new int[]{3,660,151,59,0,3,151,112,0,3},new int[]{3,660,142,30,1,1,183,75,1,1},new int[]{3,842,128,-1,2,2,169,101,2,1},new int[]{3,842,136,-1,3,2,177,-1,3,2},new int[]{3,842,157,-1,0,3,157,-1,0,3},new int[]{3,842,123,-1,2,2,164,-1,2,2},new int[]{3,842,146,-1,4,3,187,-1,4,3},new int[]{4,1320,139,24,1,2,180,81,1,2},new int[]{4,1320,152,61,0,2,152,114,0,2},new int[]{4,1685,126,48,2,2,167,99,2,3},new int[]{4,1685,148,-1,4,2,189,-1,4,2},new int[]{4,1685,132,-1,3,1,173,-1,3,1},new int[]{4,1685,138,23,1,3,179,-1,1,1},new int[]{4,1685,154,-1,0,2,154,-1,0,2},new int[]{5,2640,121,44,2,1,162,95,2,3},new int[]{5,2640,149,55,4,1,190,108,4,2},new int[]{5,3370,134,38,3,3,175,89,3,3},new int[]{5,3370,156,-1,0,1,156,-1,0,1},new int[]{5,3370,137,-1,3,3,178,-1,3,2},new int[]{5,3370,127,-1,2,1,168,-1,2,2},new int[]{5,3370,158,-1,0,3,158,-1,0,3}};

	// Per cell and column: 0 = not checked yet, 1 = no text, 2 = has text
	private static byte[][] textFlags;

	/**
	 * Supplies level to addElapsed and getUnlockedCursor, and name to getBoardName. It must be set
	 * before addElapsed runs while a priced row is pending.
	 */
	public Board board;

	public String name;

	/**
	 * Either 0 or 1. It selects the CELL_TABLE column set and the second index of ICON_POSITIONS.
	 */
	public int generation;

	/**
	 * Grows by exactly the amount passed to each addElapsed call. It also absorbs pendingBonus
	 * when a score update does not cover the bonus.
	 */
	public int tally;

	/**
	 * Last score taken from readFrom or updateScore. getTotalScore adds tally and pendingBonus to
	 * it.
	 */
	public int score;
	public int pendingBonus;

	/**
	 * Either 0 or 1. It picks one tile from each pair in ICON_POSITIONS.
	 */
	public int variant;

	/**
	 * Holds text 347. writeTo stores it under "gr" only when asked to update, and readFrom does
	 * not read it back.
	 */
	private String grid;

	/**
	 * Indexed by tile index, including each highlighted index+1. paint draws nothing while this is
	 * null.
	 */
	public ImageFrame[] tileImages;

	/**
	 * Remaining cost before the row at cursor is reached. It is 0 once cursor is -1.
	 */
	public int nextCost;

	/**
	 * Number of rows reached by addElapsed since the last clearHistory or saveSnapshot.
	 */
	private int historyCount;

	/**
	 * Row index of the next target in CELL_TABLE, or -1 once past the last row.
	 */
	private int cursor;

	/**
	 * Holds one CELL_TABLE row for each slot 0–4. The constructor and restorePiece fill each slot
	 * only with rows whose piece column equals that slot's number.
	 */
	private int[] pieceIndices;

	/**
	 * Copy taken by saveSnapshot for hasChanges. It is null until the first snapshot.
	 */
	private int[] savedPieceIndices;

	private boolean locked;

	/**
	 * Drawing shift added to the paint position. loadOffsets sets it and resetOffsets clears it.
	 */
	private short offsetX;

	private short offsetY;

	/**
	 * buildTrailer serialises entries 5 to 24.
	 */
	private int[] trailerValues;

	/**
	 * readFrom clears this on bad data, and paint draws nothing while it is false.
	 */
	private boolean valid;

	/**
	 * Static, so the first instance to call getHeight fixes the value for every instance.
	 */
	private static int cachedHeight;

	public GameState(String name,int generation,boolean locked) {
		this.valid=true;
		this.name=name;
		this.generation=generation;
		this.pieceIndices=new int[5];
		this.locked=locked;
		this.variant=0;
		int column=generation==0?4:8;
		for(int index=0;index<this.pieceIndices.length;index++) {
			this.pieceIndices[index]=-1;
		}
		// Each slot starts with the first table row of its piece type
		for(int row=0;row<CELL_TABLE.length;row++) {
			int piece=CELL_TABLE[row][column];
			if(this.pieceIndices[piece]==-1) {
				this.pieceIndices[piece]=row;
			}
		}
		// cursor starts at 0, so this skips row 0 and stops on the first priced, labelled row,
		// setting nextCost to the costs summed on the way.
		this.advanceCursor();
		this.trailerValues=new int[25];
		this.grid=MainCanvas.getText(347);
	}

	public GameState() {
		this(null,0,true);
	}

	/**
	 * Writes the fields in a fixed order that load must read back in the same order. An
	 * IOException stops the writing silently and leaves a partial record.
	 */
	public final void save(DataOutputStream stream) {
		try {
			stream.writeInt(this.generation);
			stream.writeInt(this.score);
			stream.writeInt(this.tally);
			stream.writeInt(this.pendingBonus);
			stream.writeBoolean(this.locked);
			stream.writeInt(this.cursor);
			stream.writeInt(this.nextCost);
			stream.writeUTF(this.name);
			stream.writeInt(this.variant);
			for(int index=0;index<5;index++) {
				stream.writeInt(this.pieceIndices[index]);
			}
		} catch(IOException exception) {
		}
	}

	/**
	 * Needs pieceIndices already allocated by the constructor. If an IOException occurs, the
	 * fields not yet read keep their old values.
	 */
	public final void load(DataInputStream stream) {
		try {
			this.generation=stream.readInt();
			this.score=stream.readInt();
			this.tally=stream.readInt();
			this.pendingBonus=stream.readInt();
			this.locked=stream.readBoolean();
			this.cursor=stream.readInt();
			this.nextCost=stream.readInt();
			this.name=stream.readUTF();
			this.variant=stream.readInt();
			for(int index=0;index<5;index++) {
				this.pieceIndices[index]=stream.readInt();
			}
		} catch(IOException exception) {
		}
	}

	/**
	 * Requests every tile that paint can use: each icon index and its highlighted index+1, and
	 * each CELL_TABLE tile index of both generations except 0 and -1.
	 */
	public static void markRegions(ImageCache collector) {
		for(int i=0;i<ICON_POSITIONS.length;i++) {
			for(int j=0;j<ICON_POSITIONS[i].length;j++) {
				collector.request(ICON_POSITIONS[i][j][1]);
				collector.request(ICON_POSITIONS[i][j][1]+1);
				collector.request(ICON_POSITIONS[i][j][0]);
				collector.request(ICON_POSITIONS[i][j][0]+1);
			}
		}
		for(int i=0;i<CELL_TABLE.length;i++) {
			if(CELL_TABLE[i][3]!=0&&CELL_TABLE[i][3]!=-1) {
				collector.request(CELL_TABLE[i][3]);
				collector.request(CELL_TABLE[i][3]+1);
			}
			if(CELL_TABLE[i][7]!=0&&CELL_TABLE[i][7]!=-1) {
				collector.request(CELL_TABLE[i][7]);
				collector.request(CELL_TABLE[i][7]+1);
			}
		}
	}

	/**
	 * Draws eight layers back to front at the given position plus the loaded offsets: icon layer
	 * 0, slot 4, slot 3, icon layer 1, slot 2, icon layer 2, slot 1, then slot 0.
	 */
	public final void paint(Graphics graphics,int positionX,int positionY,boolean highlight) {
		if(!this.valid||this.tileImages==null) {
			return;
		}
		int screenWidth=MainCanvas.getScreenWidth();
		int screenHeight=MainCanvas.getScreenHeight();

		int x=positionX+this.offsetX;
		int y=positionY+this.offsetY;
		int iconColumn=this.generation==0?3:7;
		for(int i=0;i<8;i++) {
			int tileIndex;
			switch(i) {
				case 0:
					tileIndex=ICON_POSITIONS[0][this.generation][this.variant];
					break;
				case 2:
					// A slot row without a tile (-1) falls back to a fixed tile for each
					// generation.
					if((tileIndex=CELL_TABLE[this.pieceIndices[3]][iconColumn])==-1) {
						tileIndex=this.generation==0?34:85;
					}
					break;
				case 3:
					tileIndex=ICON_POSITIONS[1][this.generation][this.variant];
					break;
				case 4:
					if((tileIndex=CELL_TABLE[this.pieceIndices[2]][iconColumn])==-1) {
						tileIndex=this.generation==0?46:97;
					}
					break;
				case 5:
					tileIndex=ICON_POSITIONS[2][this.generation][this.variant];
					break;
				case 6:
					if((tileIndex=CELL_TABLE[this.pieceIndices[1]][iconColumn])==-1) {
						tileIndex=this.generation==0?24:77;
					}
					break;
				case 7:
					if((tileIndex=CELL_TABLE[this.pieceIndices[0]][iconColumn])==-1) {
						tileIndex=this.generation==0?57:112;
					}
					break;
				default:
					if((tileIndex=CELL_TABLE[this.pieceIndices[4]][iconColumn])==-1) {
						tileIndex=this.generation==0?53:106;
					}
					break;
			}
			// Tile 0 means nothing to draw. Row 0, which slot 0 holds after construction, has tile
			// 0 in both generations.
			if(tileIndex==0||tileIndex==-1) {
				continue;
			}
			// Slot 0 starts at row 0, so this switch to tile 26 applies only once slot 0 holds
			// some other row.
			if(i==6&&(tileIndex==32||tileIndex==28||tileIndex==24||tileIndex==30)&&this.pieceIndices[0]!=0) {
				tileIndex=26;
			}
			// The highlighted form sits at the next tile index, matching what markRegions
			// requests.
			if(highlight) {
				tileIndex++;
			}
			ImageFrame tileImage=this.tileImages[tileIndex];
			// Skip missing tiles and tiles fully outside the screen
			if(tileImage==null||x-tileImage.getAnchorX()>=screenWidth||y-tileImage.getAnchorY()>=screenHeight||x-tileImage.getAnchorX()<=-tileImage.getWidth()||y-tileImage.getAnchorY()<=-tileImage.getHeight()) {
				continue;
			}
			tileImage.paint(graphics,x,y);
		}
	}

	/**
	 * Does nothing once finished. Costs of priced rows skipped for lacking a label are added into
	 * nextCost. Example: from cursor 0, rows 1–5 add 0 and row 6 adds 315, so nextCost becomes 315
	 * if row 6 has a label. Running past the end sets cursor to -1 and nextCost to 0.
	 */
	private void advanceCursor() {
		if(this.cursor==-1) {
			return;
		}
		int cost=0;
		// Move to the next priced row that has a label, summing costs on the way
		do {
			this.cursor++;
			if(this.cursor<CELL_TABLE.length) {
				cost+=CELL_TABLE[this.cursor][1];
			}
		} while(this.cursor<CELL_TABLE.length&&(CELL_TABLE[this.cursor][1]==0||!this.hasLabel(this.cursor)));
		if(this.cursor<CELL_TABLE.length) {
			this.nextCost=cost;
		} else {
			this.cursor=-1;
			this.nextCost=0;
		}
	}

	/**
	 * Also clears history, so both hasChanges and getHistory measure from this call.
	 */
	public final void saveSnapshot() {
		this.clearHistory();
		if(this.savedPieceIndices==null) {
			this.savedPieceIndices=new int[5];
		}
		for(int index=0;index<5;index++) {
			this.savedPieceIndices[index]=this.pieceIndices[index];
		}
	}

	/**
	 * saveSnapshot must have run first, because savedPieceIndices starts as null.
	 */
	public final boolean hasChanges() {
		for(int index=0;index<5;index++) {
			if(this.savedPieceIndices[index]!=this.pieceIndices[index]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Slots outside 0–4 are ignored. The row value itself is not checked.
	 */
	public final void setPieceIndex(int slot,int value) {
		if(slot>=0&&slot<5) {
			this.pieceIndices[slot]=value;
		}
	}

	/**
	 * Uses the anchor Y of the icon layer 2 tile. tileImages must be set by the first call.
	 */
	public final int getHeight() {
		if(cachedHeight==0) {
			int tileIndex=ICON_POSITIONS[2][this.generation][this.variant];
			cachedHeight=this.tileImages[tileIndex].getAnchorY();
		}
		return cachedHeight;
	}

	public final int getPieceIndex(int slot) {
		return this.pieceIndices[slot];
	}

	/**
	 * Reads the text id from column 2 or column 6, according to generation.
	 */
	public final String getCellName(int cellIndex) {
		int column=this.generation==0?2:6;
		return MainCanvas.getText(CELL_TABLE[cellIndex][column]);
	}

	public static String getKeyName(int keyIndex) {
		return MainCanvas.getText(STRING_KEYS[keyIndex]);
	}

	/**
	 * Walks back from cursor, or from the table end once finished, skipping unlabelled rows. It
	 * returns historyCount names, most recent first.
	 */
	public final String[] getHistory() {
		String[] labels=new String[this.historyCount];
		int remaining=this.historyCount;
		int filled=0;
		int pos=this.cursor!=-1?this.cursor:CELL_TABLE.length;
		while(remaining>0) {
			if(!this.hasLabel(pos-1)&&pos>0) {
				pos--;
			} else {
				labels[filled]=this.getCellName(pos-1);
				filled++;
				remaining--;
				pos--;
			}
		}
		return labels;
	}

	public final boolean hasHistory() {
		if(this.historyCount>0) {
			return true;
		}
		return false;
	}

	public final void clearHistory() {
		this.historyCount=0;
	}

	public final int getTotalScore() {
		return this.tally+this.pendingBonus+this.score;
	}

	/**
	 * Splits amount across pending rows until it is used up. Every unit ends up in tally on every
	 * path, so tally grows by exactly amount. A finished cursor, a zero nextCost or a row above
	 * the board level takes no progress.
	 */
	public final void addElapsed(int amount) {
		while(amount>0) {
			if(this.cursor==-1||this.nextCost<=0||CELL_TABLE[this.cursor][0]>this.board.level) {
				this.tally+=amount;
				amount=0;
			} else if(CELL_TABLE[this.cursor][0]==this.board.level) {
				// Example: with nextCost 315 and amount 500, the row is reached, 315 is added to
				// tally, and 185 carries into the next row.
				if(amount>=this.nextCost) {
					this.tally+=this.nextCost;
					amount-=this.nextCost;
					this.historyCount++;
					this.advanceCursor();
				} else {
					this.nextCost-=amount;
					this.tally+=amount;
					amount=0;
				}
			} else if(CELL_TABLE[this.cursor][0]<this.board.level) {
				// Rows below the board level progress at double rate
				if(amount<<1>=this.nextCost) {
					this.tally+=this.nextCost>>1;
					amount-=this.nextCost>>1;
					this.historyCount++;
					this.advanceCursor();
				} else {
					// Progress counts double here, but tally still receives only amount.
					this.nextCost-=amount<<1;
					this.tally+=amount;
					amount=0;
				}
			} else {
				this.tally+=amount;
				amount=0;
			}
		}
	}

	public final boolean isUnlocked() {
		if(!this.locked) {
			return true;
		}
		return false;
	}

	public final void setUnlocked(boolean unlocked) {
		this.locked=!unlocked;
	}

	/**
	 * Adds the cursor row's cost if that row is labelled, then the costs of the unlabelled rows
	 * just before it, stopping at the first labelled row going back. Returns 0 once finished.
	 */
	public final int getPreviousCost() {
		if(this.cursor!=-1) {
			int cost=0;
			int step=1;
			if(this.hasLabel(this.cursor)) {
				cost+=CELL_TABLE[this.cursor][1];
			}
			while(!this.hasLabel(this.cursor-step)) {
				cost+=CELL_TABLE[this.cursor-step][1];
				step++;
			}
			return cost;
		}
		return 0;
	}

	/**
	 * Stores cursor state, variant and the five slot rows under short keys, which readFrom reads
	 * back when expectUpdates is set.
	 */
	public final void writeTo(Hashtable storage,boolean update) {
		storage.put("gen",new Integer(this.generation));
		storage.put("cig",new Integer(this.cursor));
		storage.put("sfg",new Integer(this.nextCost));
		storage.put("sc",new Integer(this.variant));
		if(update) {
			storage.put("gr",this.grid);
		}
		storage.put("ta",this.buildTrailer());
		storage.put("ss",new Integer(this.pieceIndices[4]));
		storage.put("ps",new Integer(this.pieceIndices[3]));
		storage.put("st",new Integer(this.pieceIndices[2]));
		storage.put("hr",new Integer(this.pieceIndices[1]));
		storage.put("ht",new Integer(this.pieceIndices[0]));
	}

	/**
	 * Joins entries 5 to 24 as decimal text with no separator.
	 */
	private String buildTrailer() {
		String trailer="";
		for(int index=5;index<this.trailerValues.length;index++) {
			trailer=trailer+this.trailerValues[index];
		}
		return trailer;
	}

	/**
	 * Keys "cig", "sfg", "sc" and "scr" must be present, because they are unboxed without a null
	 * check. A missing "gen", or a value other than 0 or 1, marks the state invalid, but reading
	 * continues.
	 */
	public final void readFrom(Hashtable persistentData,boolean expectUpdates) {
		this.generation=persistentData.get("gen")!=null?((Integer)persistentData.get("gen")).intValue():-1;
		if(this.generation!=0&&this.generation!=1) {
			this.valid=false;
		}
		this.cursor=((Integer)persistentData.get("cig")).intValue();
		this.nextCost=((Integer)persistentData.get("sfg")).intValue();
		this.variant=((Integer)persistentData.get("sc")).intValue();
		int newScore=((Integer)persistentData.get("scr")).intValue();
		if(DCCafeSudoku.syncEnabled) {
			// When the score gained covers pendingBonus the bonus is dropped; otherwise it is
			// moved to tally. pendingBonus is cleared on both paths.
			if(newScore-this.score>=this.pendingBonus) {
				this.pendingBonus=0;
			} else {
				this.tally+=this.pendingBonus;
				this.pendingBonus=0;
			}
		}
		this.score=newScore;
		// Slot keys are read only when expectUpdates is set. A missing key leaves that slot
		// unchanged.
		if(expectUpdates) {
			int pieceColumn=this.generation==1?8:4;
			int iconColumn=this.generation==1?7:3;
			int row;
			// Accept a stored piece only if it matches the slot's type and has an image
			if((row=persistentData.get("ss")!=null?((Integer)persistentData.get("ss")).intValue():-1)>-1) {
				// The tile must lie between 1 and 124, so rows with no tile (-1) are rejected.
				if(CELL_TABLE[row][pieceColumn]==4&&CELL_TABLE[row][iconColumn]>0&&CELL_TABLE[row][iconColumn]<125) {
					this.setPieceIndex(4,row);
				} else {
					this.valid=false;
				}
			}
			if((row=persistentData.get("ps")!=null?((Integer)persistentData.get("ps")).intValue():-1)>-1) {
				if(CELL_TABLE[row][pieceColumn]==3&&CELL_TABLE[row][iconColumn]>0&&CELL_TABLE[row][iconColumn]<125) {
					this.setPieceIndex(3,row);
				} else {
					this.valid=false;
				}
			}
			if((row=persistentData.get("st")!=null?((Integer)persistentData.get("st")).intValue():-1)>-1) {
				if(CELL_TABLE[row][pieceColumn]==2&&CELL_TABLE[row][iconColumn]>0&&CELL_TABLE[row][iconColumn]<125) {
					this.setPieceIndex(2,row);
				} else {
					this.valid=false;
				}
			}
			if((row=persistentData.get("hr")!=null?((Integer)persistentData.get("hr")).intValue():-1)>-1) {
				if(CELL_TABLE[row][pieceColumn]==1&&CELL_TABLE[row][iconColumn]>0&&CELL_TABLE[row][iconColumn]<125) {
					this.setPieceIndex(1,row);
				} else {
					this.valid=false;
				}
			}
			if((row=persistentData.get("ht")!=null?((Integer)persistentData.get("ht")).intValue():-1)>-1) {
				if(CELL_TABLE[row][pieceColumn]==0&&CELL_TABLE[row][iconColumn]>0&&CELL_TABLE[row][iconColumn]<125) {
					this.setPieceIndex(0,row);
				} else {
					this.valid=false;
				}
			}
		}
	}

	public final String getBoardName() {
		if(this.board!=null) {
			return this.board.name;
		}
		return null;
	}

	/**
	 * Returns -1 once finished, or when the next row's level is above the board level. Otherwise
	 * board must be set.
	 */
	public final int getUnlockedCursor() {
		if(this.cursor==-1) {
			return -1;
		}
		if(CELL_TABLE[this.cursor][0]>this.board.level) {
			return -1;
		}
		return this.cursor;
	}

	public final int getCellValue(int cellIndex) {
		int column=this.generation==0?4:8;
		return CELL_TABLE[cellIndex][column];
	}

	/**
	 * Sets slot target to the occurrence-th row (counting from 0) of that piece type. Example for
	 * generation 0: target 1 with occurrence 0 gives row 1, and occurrence 1 gives row 8. If
	 * nothing matches, the slot is unchanged.
	 */
	public final void restorePiece(int target,int occurrence) {
		int matches=0;
		int column=this.generation==0?4:8;
		for(int i=0;i<CELL_TABLE.length;i++) {
			int piece=CELL_TABLE[i][column];
			if(piece==target&&matches==occurrence) {
				this.pieceIndices[target]=i;
				return;
			}
			if(piece==target) {
				matches++;
			}
		}
	}

	/**
	 * Returns the row before cursor, or the last row once finished.
	 */
	public final int getPreviousIndex() {
		if(this.cursor==-1) {
			return CELL_TABLE.length-1;
		}
		return this.cursor-1;
	}

	/**
	 * Caches whether the row's name in this generation's column is non-empty, in the static
	 * textFlags shared by all instances. Rows out of range count as unlabelled.
	 */
	private boolean hasLabel(int index) {
		if(index<0||index>=CELL_TABLE.length) {
			return false;
		}
		if(textFlags==null) {
			textFlags=new byte[CELL_TABLE.length][];
		}
		if(textFlags[index]==null) {
			textFlags[index]=new byte[CELL_TABLE[index].length];
		}
		int column=this.generation==0?2:6;
		if(textFlags[index][column]==0) {
			textFlags[index][column]=1;
			if(this.getCellName(index).length()>0) {
				textFlags[index][column]=2;
			}
		}
		if(textFlags[index][column]==2) {
			return true;
		}
		return false;
	}

	/**
	 * Example: index 3 reads the record offset big-endian from bytes 6 and 7. A record whose flag
	 * byte is nonzero leaves the offsets unchanged, and index -1 does nothing.
	 */
	public final void loadOffsets(byte[] data,int index) {
		if(index==-1) {
			return;
		}
		// The index table holds 16-bit offsets to records of a flag byte and two 16-bit values
		int pos=index<<1;
		int offset=data[pos++]<<8|data[pos]&0xff;
		if(data[offset++]==0) {
			this.offsetX=(short)(data[offset++]<<8|data[offset++]&0xff);
			this.offsetY=(short)(data[offset++]<<8|data[offset]&0xff);
		}
	}

	public final void resetOffsets() {
		this.offsetX=0;
		this.offsetY=0;
	}

	public final void mergeProgress(GameState other) {
		this.mergeCursor(other);
	}

	/**
	 * Applies the same pendingBonus rule as readFrom. It compares against other's score but stores
	 * other's total, which includes its tally and pendingBonus.
	 */
	public final void updateScore(GameState other) {
		int newScore=other.getTotalScore();
		if(other.score-this.score>=this.pendingBonus) {
			this.pendingBonus=0;
		} else {
			this.tally+=this.pendingBonus;
			this.pendingBonus=0;
		}
		this.score=newScore;
	}

	/**
	 * Moves forward to other's cursor and nextCost when other is further along, and finishes when
	 * other has finished. It never moves backward.
	 */
	public final void mergeCursor(GameState other) {
		if(this.cursor!=-1&&other.cursor!=-1&&this.cursor<other.cursor) {
			this.cursor=other.cursor;
			this.nextCost=other.nextCost;
		} else if(this.cursor!=-1&&other.cursor==-1) {
			this.cursor=-1;
			this.nextCost=0;
		}
	}

	public static int getCellCount() {
		return CELL_TABLE.length;
	}

	/**
	 * Same as the total score without score itself.
	 */
	public final int getTimeSpent() {
		return this.tally+this.pendingBonus;
	}

}
