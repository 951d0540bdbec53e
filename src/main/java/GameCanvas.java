/*
 * Draws the intro logos, the soft-key main menu, the end-of-game result screen and the
 * between-games fade, and keeps a ten-entry high-score table in a record store. showIntro runs on
 * the caller's thread and loops repaint and serviceRepaints while paint draws whatever phase
 * holds. keyPressed runs on key events, moves phase and sets Pong.state; setting phaseIdle ends
 * the loop so the caller can act on the new state. Scores live in scoreData as ten fixed 10-byte
 * entries: loadScores fills them, insertScore edits them and saveScores writes them back as record
 * 1.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class GameCanvas extends Canvas {

	public static BlankCanvas blankCanvas;

	public int counter = 0, startPhase=2;
	
	/**
	 * Each value selects what paint draws and how showIntro advances; phaseIdle is the only value
	 * that lets showIntro return.
	 */
	public final int phaseIdle=0, phaseLogo=1, phaseLicensor=2, phaseMenu=3, phaseScores=5, phaseFade = 6;
	public int phase=phaseMenu;

	public Image publisherLogo=null, licensorLogo=null, fadeImage=null, 
	titleLogo=null, optionsImage=null, playImage=null, 
	spareImage1=null, spareImage2=null, spareImage3=null;

	public int menuIndex=0;
	public boolean keyLocked=false, menuDirty=true, firstRun=true, active=true;

	/**
	 * Milliseconds each timed phase stays up: logo for 2000 then licensor for 4000 then menu, and
	 * fade for 8000 then menu.
	 */
	public final int logoDuration=2000, licensorDuration=4000, fadeDuration=8000;

	/**
	 * Start of the current timed phase; showIntro compares System.currentTimeMillis() against it
	 * and resets it at every phase change.
	 */
	public long startTime;
	
	/**
	 * ASCII score table: entry r takes bytes r*10 to r*10+9, three name bytes then seven
	 * zero-padded digits. It stays null until loadScores runs at the end of the logo phase.
	 */
	public byte[]scoreData=null;

	/**
	 * ENTRY_SIZE is 3+7=10 and RECORD_SIZE is 10*10=100 bytes, the exact length of the stored
	 * record.
	 */
	public final static int NAME_LENGTH=3,SCORE_DIGITS=7,ENTRY_COUNT=10,ENTRY_SIZE=NAME_LENGTH+SCORE_DIGITS,RECORD_SIZE=ENTRY_COUNT*ENTRY_SIZE;

	public static final String RECORD_STORE_NAME = "_PONG_HS";

	// Scoring	
	public int leftScore=0,rightScore=0;

	// Initials
	public char nameChars[]=null;
	/**
	 * Characters actually typed, 0 to NAME_LENGTH; the slots of nameChars past it hold spaces.
	 */
	public int nameLength=0;
	boolean nameDone=false;
	
	// Drawing defaults
	private Font font;
	/**
	 * These sizes are read once, when the field initialisers run, so later size changes are not
	 * seen; height is the reported height plus 15 pixels.
	 */
	public int  marginX=5,marginY=5,rowHeight=22, width = this.getWidth(), height = this.getHeight()+15;
	
	public GameCanvas (){
		nameChars=new char[NAME_LENGTH];
		font=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL);
		loadIntroImages();
		loadMenuImages();
	}
	
	// Load Intro Images
	public void loadIntroImages(){
		// A failed load is swallowed; the image that failed and any after it in this block stay
		// null.
		try{
			publisherLogo = Image.createImage("/iFone.png");
			licensorLogo = Image.createImage("/atari.png");
		}catch(Exception e){}
	}

	// Release Intro Images
	public void releaseIntroImages(){
		// Once cleared, loadIntroImages must run again before another logo phase is painted.
		publisherLogo=null;
		licensorLogo=null;
	}

	// Load Menu Images
	public void loadMenuImages(){
		try{
			titleLogo = Image.createImage("/logo.png");
			optionsImage = Image.createImage("/options.png");
			playImage = Image.createImage("/play.png");
		}catch(Exception e){}
	}

	// Shows the intro images and calls the main menu
	public void showIntro(){
		// Making this canvas current first sends paint and key events here while the loop below
		// runs.
		Pong.display.setCurrent(this);
		active			=true;
		menuDirty       =true;
		// startTime restarts on every entry, so a fade shown from here lasts its full duration
		// from now.
		startTime       =System.currentTimeMillis();
		// first of all show game logo
		if(firstRun){
			phase=phaseLogo;
			// reset variable
			firstRun=false;
		}
		// otherwise jump to main GUI - but check where we came from
		else{
			// phaseFade and phaseScores are kept because Pong.run or keyPressed set them before
			// this call; any other phase falls back to the menu.
			if(phase!=phaseFade && phase !=phaseScores){
				phase=phaseMenu;
			}
		}
		// phaseMenu and phaseScores have no timeout, so only a key press that leads to phaseIdle
		// ends this loop.
		while(phase!=phaseIdle){
			if(phase == phaseLogo){
				// Scores load once, at the logo-to-licensor switch, because firstRun allows only
				// one logo phase; the table is ready before the menu or any form reads it.
				if (System.currentTimeMillis() - startTime > logoDuration){
					startTime = System.currentTimeMillis();
					phase = phaseLicensor;
					// Get Hi-Scores
					loadScores();
				}
			}
			else if(phase == phaseLicensor){
				if (System.currentTimeMillis() - startTime > licensorDuration){
					startTime      =System.currentTimeMillis();
					phase          =phaseMenu;
				}
			}
			else if(phase == phaseFade){
				if (System.currentTimeMillis() - startTime > fadeDuration){
					startTime = System.currentTimeMillis();
					phase = phaseMenu;
				}
			}
			this.repaint();
			// Waits for each frame: repainting faster than frames are painted races the host's
			// event queue, which can end this thread
			this.serviceRepaints();
		}
	}

	// Handles the drawing and paintbacks for drawing game images
	public void paint(Graphics g){
		// Display intro images
		if(phase == phaseLogo){
			g.setColor(0xFFFFFF);
			g.fillRect(0,0,width,height);
			// Centered: x = width/2 - imageWidth/2, so a width of 240 and a 100-pixel logo give x
			// = 70.
			g.drawImage(publisherLogo,width/2-(publisherLogo.getWidth()/2),height/2 - (publisherLogo.getHeight()/2), Graphics.LEFT | Graphics.TOP);
		}
		// Display intro images
		else if(phase == phaseLicensor){
			g.setColor(0xFFFFFF);
			g.fillRect(0,0,width,height);
			g.drawImage(licensorLogo,width/2-(licensorLogo.getWidth()/2), height/2 - (licensorLogo.getHeight()/2), Graphics.LEFT | Graphics.TOP);
		}
		// Show main menu
		else if(phase == phaseMenu){
			// Only paintback screen after menu events
			if(menuDirty){
				// Later frames in the menu phase draw nothing and leave this picture in place;
				// showIntro and Pong.startApp set menuDirty to force a full redraw.
				g.setColor(0xFFFFFF);
				g.fillRect(0,0,width,height);
				// Add Logo
				g.drawImage(titleLogo,width-titleLogo.getWidth(),0, Graphics.LEFT | Graphics.TOP);
				g.drawImage(optionsImage,3,height-3-playImage.getHeight(), Graphics.LEFT | Graphics.TOP);
				g.drawImage(playImage,width-3-playImage.getWidth(),height-3-playImage.getHeight(), Graphics.LEFT | Graphics.TOP);
				menuDirty=false;
			}
		// Show results screen
		}else 
			if(phase == phaseScores){
			drawScoreTable(g);
		}
		// Show fade between two games
		else if(phase==phaseFade){
			// The black fill comes first so any area the fade image leaves uncovered is black.
			g.setColor(0);
			g.fillRect(0,0,width,height);
			// Then the fade image
			g.drawImage(fadeImage,0,0, Graphics.LEFT | Graphics.TOP);
		}
	}

	/**
	 * Text is anchored at its top-left corner.
	 */
	private void drawText(String text, int x, int y, Graphics g){
		g.drawString(text,x,y, Graphics.LEFT | Graphics.TOP);
	}

	// Draws the Score Table Screen
	public void drawScoreTable(Graphics g){
		// Paintback background
		g.setFont(font);
	    g.setColor(0x0);
		g.fillRect(0,0,width,height);
		g.setColor(0xFFFFFF);
		// Draw Score Table
		int textIndent=5, textDrop=height/5,valueInset=35,startY=2;
		// Table Header
		drawText(Labels.NAME,textIndent,startY,g);
		// Rows are textDrop = height/5 apart from y 2, so a height of 335 puts them at 2, 69, 136,
		// 203 and 270; values sit valueInset (35) pixels in from the right edge.
		drawText(Labels.RANK,textIndent,startY+textDrop,g);
		drawText(Labels.WINS,textIndent,startY+textDrop*2,g);
		drawText(Labels.LOSSES,textIndent,startY+textDrop*3,g);
		drawText(Labels.LEVEL,textIndent, startY+textDrop*4,g);
		// Rank
		int rank=Pong.game.rank;
		// rank is the zero-based table slot; -1 shows NONE, 0 to 9 show 1st to 10th, and any other
		// value leaves the rank row without a value.
		if(rank==-1){
			drawText(Labels.NONE,width-valueInset,startY+textDrop,g);
		}else if(rank==0){
			drawText("1st",width-valueInset,startY+textDrop,g);
		}else if(rank==1){
			drawText("2nd",width-valueInset,startY+textDrop,g);
		}else if(rank==2){
			drawText("3rd",width-valueInset,startY+textDrop,g);
		}else if(rank==3){
			drawText("4th",width-valueInset,startY+textDrop,g);
		}else if(rank==4){
			drawText("5th",width-valueInset,startY+textDrop,g);
		}else if(rank==5){
			drawText("6th",width-valueInset,startY+textDrop,g);
		}else if(rank==6){
			drawText("7th",width-valueInset,startY+textDrop,g);
		}else if(rank==7){
			drawText("8th",width-valueInset,startY+textDrop,g);
		}else if(rank==8){
			drawText("9th",width-valueInset,startY+textDrop,g);
		}else if(rank==9){
			drawText("10th",width-valueInset,startY+textDrop,g);
		}
		// Name
		String name=new String(nameChars,0,NAME_LENGTH);
		// The name spans all NAME_LENGTH characters because NameEntryForm pads short names with
		// spaces.
		drawText(name,width-valueInset,startY,g);
		String level=Integer.toString(Pong.game.level);
		String losses=Integer.toString(Pong.game.losses);
		String wins=Integer.toString(Pong.game.wins);
		// Wins
		drawText(wins,width-valueInset,startY+textDrop*2,g);
		//Losses
		drawText(losses,width-valueInset,startY+textDrop*3,g);
		//Level
		drawText(level,width-valueInset,startY+textDrop*4,g);
	}

	// Global application level key press handling
	public void keyPressed(int keyCode) {
		
		// keyLocked is set on leaving the result screen and cleared on any key release, so presses
		// are ignored until a key is let go.
		if(keyLocked)return;
		
		try {
			if(phase == phaseMenu){
				// phaseIdle ends the showIntro loop and Pong.run then opens the screen for the new
				// state.
				if(keyCode==BlankCanvas.SOFT_KEY_RIGHT){
					// Start Game
					phase=phaseIdle;
					Pong.state=Pong.STATE_NAME_ENTRY;
				}else
					if(keyCode==BlankCanvas.SOFT_KEY_LEFT){
					// Show Options Menu
					phase=phaseIdle;
					Pong.state=Pong.STATE_MENU;
				}
			}else if(phase == phaseScores){
				// Only the right soft key leaves the result screen; every other key is ignored
				// here.
				if(keyCode==BlankCanvas.SOFT_KEY_RIGHT){
					// Save High Score
					saveHighScore();
					// Reset variables
					nameLength=0;
					nameDone=false;
					leftScore=0;
					rightScore=0;
					// Reset to Game Screen
					keyLocked=true;
					// The fade's 8000 ms count from this press; without a cleared level the menu
					// is shown at once.
					if(Pong.levelCleared){
						startTime = System.currentTimeMillis();
						phase=phaseFade;
					}
					else{
						phase=phaseMenu;
					}
				}
			}
		}catch (Exception e) { 
		}
	}
	
	public void keyReleased(int keyCode){
		keyLocked=false;
	}
	
	// High Score Routines
	private void loadScores(){
		RecordStore rs = null;
		try {
			try {
				// A fresh 100-byte buffer on every call; a successful read fills it from record 1.
				scoreData = new byte[RECORD_SIZE];
				// With false, a missing store throws RecordStoreNotFoundException instead of being
				// created.
				rs = RecordStore.openRecordStore(RECORD_STORE_NAME, false);
				rs.getRecord(1, scoreData, 0);
				rs.closeRecordStore();
				rs = null;
			} catch (RecordStoreNotFoundException e) {
				try{
					// The new store is empty, so addRecord gives the default table record ID 1,
					// the ID read and written elsewhere.
					rs = RecordStore.openRecordStore(RECORD_STORE_NAME, true); 
					// Write the default Hi-Scores to the new record store
					resetScores();
					rs.addRecord(scoreData,0,RECORD_SIZE);
					rs.closeRecordStore();
					rs = null;
				}catch(Exception ex2){
					ex2.printStackTrace();
				}
			} catch (RecordStoreException e) {
				e.printStackTrace();
				// The store could not be read: show the default table
				resetScores();
			}
		}finally {
			closeStore(rs);
			rs = null;
		}
	}	
	
	/**
	 * Closes a store that an error left open; each path that closes its store clears rs first.
	 */
	private void closeStore(RecordStore rs){
		if(rs!=null){
			try {
				rs.closeRecordStore();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
	}

	private boolean saveScores(){
		boolean result=false;
		RecordStore rs = null;
		try {
			try {
				rs = RecordStore.openRecordStore(RECORD_STORE_NAME, false);
				// Overwrites record 1 with all 100 bytes; result becomes true only on this path.
				rs.setRecord(1, scoreData, 0, RECORD_SIZE);
				rs.closeRecordStore();
				rs = null;
				result=true;
			}
			catch (RecordStoreNotFoundException e) {
				try{
					rs = RecordStore.openRecordStore(RECORD_STORE_NAME, true); 
					// A store created here is empty, so addRecord yields ID 1 and setRecord writes
					// the same bytes to it again.
					rs.addRecord(scoreData,0,RECORD_SIZE);
					rs.setRecord(1, scoreData, 0, RECORD_SIZE);
					rs.closeRecordStore();
					rs = null;
				}catch(RecordStoreNotFoundException ex2){
					ex2.printStackTrace();
				}catch(RecordStoreFullException ex2){
					ex2.printStackTrace();
				}catch(RecordStoreException ex2){
					ex2.printStackTrace();
				}
			}
			catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}catch (Throwable t) {
		}finally {
			closeStore(rs);
			rs = null;
		}
		System.gc();
		return result;
	}
	
	public void saveHighScore(){
		// Only the typed characters go in; insertScore pads the name to three bytes.
		String name=new String(nameChars,0,nameLength);
		int score=0,n=0,l=0,w=0;
		// Wins
		w=Pong.game.wins;
		// Losses
		l=100*Pong.game.losses;
		// Level
		n=10000*Pong.game.level;
		// For example, level 3 with 1 loss and 5 wins packs to 30000+100+5 = 30105.
		score=w+l+n;
		// Get ranking created in GameHandler
		int rank=Pong.game.rank;
		// rank -1 means the result did not place; the table is left alone and nothing is written.
		if(rank!=-1){
			insertScore(rank,score,name);
		}
		// Reset variables
		nameLength=0;
		nameDone=false;
		leftScore=0;
		rightScore=0;
		// Resetting rank to -1 keeps a second call from inserting the same result again.
		Pong.game.rank=-1;
	}

	private void resetScores(){
		// Defaults are in descending score order, so getScore(0) is the highest; offset moves
		// ENTRY_SIZE bytes per entry.
		int offset=0;
		int score=0;
		for (int position=0; position<GameCanvas.ENTRY_COUNT; position++) {
			// Copy initials
			// Scores are encoded as level*10000 + losses*100 + wins
			byte data[]="             ".getBytes();
			if(position==0){
				data="EDS           ".getBytes();
				score=140227;
			}
			else if(position==1){
				data="GHL           ".getBytes();
				score=130324;
			}
			else if(position==2){
				data="ADE           ".getBytes();
				score=120423;
			}
			else if(position==3){
				data="HIP           ".getBytes();
				score=100518;
			}
			else if(position==4){
				data="HOP           ".getBytes();
				score=80315;
			}
			else if(position==5){
				data="DOL           ".getBytes();
				score=50509;
			}
			else if(position==6){
				data="END           ".getBytes();
				score=40207;
			}
			else if(position==7){
				data="TIM           ".getBytes();
				score=30504;
			}
			else if(position==8){
				data="MOR           ".getBytes();
				score=20403;
			}
			else if(position==9){
				data="PET           ".getBytes();
				score=10200;
			}
			// Only the first NAME_LENGTH bytes of each padded string are copied.
			System.arraycopy(data,0,scoreData,offset,NAME_LENGTH);
			// Write 7 digits for all
			encodeScore(position,score);
			offset+=ENTRY_SIZE;
		}
	}

	// Writes 7 Digits
	private void encodeScore(int rank,int score){
		// Walks the seven digit bytes from last to first, writing score%10 each step; rank 0 with
		// 140227 fills bytes 3 to 9 with "0140227". Values of 10,000,000 or more keep only their
		// low seven digits.
		for(int i=rank*ENTRY_SIZE+NAME_LENGTH+SCORE_DIGITS-1;i>=rank*ENTRY_SIZE+NAME_LENGTH;i--){
			int n=score%10;
			scoreData[i]=(byte)('0'+n);
			score=score/10;
		}
	}

	// Reads 7 Digits
	public int getScore(int rank){
		int score=0;
		// Reads the seven digits left to right as score*10+digit, so "0140227" gives 140227; bytes
		// that are not ASCII digits give meaningless values.
		for(int i=rank*ENTRY_SIZE+NAME_LENGTH;i<=(rank*ENTRY_SIZE+NAME_LENGTH+(SCORE_DIGITS-1));i++){
			int digit=scoreData[i]-'0';
			score=(score*10)+digit;
		}
		return score;
	}

	private void insertScore(int rank, int score, String name){
		// rank must be 0 to 9; the entry at rank and all below it move down one slot and the last
		// entry is dropped.
		int offset=rank*ENTRY_SIZE;
		int blockSize;
		// Shift the entries from this rank down by one rank
		if(rank<ENTRY_COUNT){
			// blockSize is (9-rank)*10, so rank 2 moves bytes 20 to 89 to 30 to 99, and rank 9
			// moves nothing. System.arraycopy copies overlapping ranges as if through a temporary
			// copy, so every moved byte arrives intact.
			blockSize=((ENTRY_COUNT-rank)*ENTRY_SIZE)-ENTRY_SIZE;
			System.arraycopy(scoreData,offset,scoreData,offset+ENTRY_SIZE,blockSize);
		}
		// Padding guarantees at least NAME_LENGTH bytes, even for an empty name.
		byte data[]=(name+"           ").getBytes();
		// ...then copy initials into position...
		System.arraycopy(data,0,scoreData,offset,GameCanvas.NAME_LENGTH);
		// ...and copy scores in
		encodeScore(rank,score);
		// Finally save into RMS
		saveScores();
	}

}
