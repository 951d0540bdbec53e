/*
 * Starts one worker thread that builds the display, the canvas and the game handler, then loops on
 * the shared state value until it becomes STATE_QUIT. Each pass hands control to one blocking
 * screen: the canvas intro and menu loop, a game round, or a freshly built form or list whose
 * showAndWait polls state every 250 ms. Command handlers run on the UI event thread and only write
 * state, which ends the current wait and picks the next screen. startApp and pauseApp add resume
 * and pause on top of this loop.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class Pong extends MIDlet implements Runnable {

	public static Display display;

	public static OptionsMenu optionsMenu;

	public static GameHandler game;
	public boolean gameOver=true;
	
	/**
	 * Read by run and by GameCanvas.keyPressed to pick the fade screen instead of the menu.
	 */
	public static boolean levelCleared=false;

	public static GameCanvas gameCanvas;

	public static boolean paused=false;

	public static final int STATE_QUIT 			= 0;
	public static final int STATE_SPLASH 		= 1;
	public static final int STATE_GAME 			= 2;
	public static final int STATE_MENU 			= 3;
	public static final int STATE_INSTRUCTIONS	= 4;
	public static final int STATE_CONTROLS		= 5;
	public static final int STATE_HI_SCORES		= 6;
	public static final int STATE_CREDITS		= 7;
	public static final int STATE_NAME_ENTRY 	= 8;

	/**
	 * Written by command and key handlers on the UI event thread and read by the worker loop;
	 * volatile makes each write visible to the loop's next check.
	 */
	public static volatile int state=STATE_SPLASH;

	/**
	 * The first call starts the single worker; a later call, after pauseApp, resumes an unpaused
	 * game or forces the canvas to redraw its menu in full.
	 */
	public void startApp() {
		if(thread==null){
			thread = new Thread(this);
			thread.start();
		}
		// a game was already running
		else if(state==STATE_GAME&&!paused){
			game.setPaused(false);
		}else{
			gameCanvas.active=true;
			gameCanvas.menuDirty=true;
		}
	}

	/**
	 * Only a running game is paused; other screens keep their own waits.
	 */
	public void pauseApp() {
		if(state==STATE_GAME){
			game.setPaused(true);			
		}
	}

	public void destroyApp(boolean unconditional) {
	}

	/**
	 * Non-null once started, which is how startApp tells a first start from a resume.
	 */
	private static Thread thread;
	
	public void run() {
		initialize();
		while(state!=STATE_QUIT){
			// show intro and main menu if necessary
			if(state == STATE_SPLASH){
				gameCanvas.showIntro();
			}
			// paintback and run game
			else if(state == STATE_GAME){
				// After play returns, phase is preset so the next showIntro keeps the result or
				// fade screen instead of falling back to the menu.
				game.play();
				if(game.gameOver){
					gameOver=true;
					// show the score table
					gameCanvas.phase = gameCanvas.phaseScores;
				}else if(levelCleared){
					gameCanvas.phase = gameCanvas.phaseFade;
				}
			}
			else 
				if(state == STATE_MENU)new OptionsMenu().showAndWait();
			else 
				if(state == STATE_INSTRUCTIONS)new InstructionsForm().showAndWait();
			else 
				if(state == STATE_CONTROLS)new ControlsForm().showAndWait();
			else 
				if(state == STATE_HI_SCORES)new HiScoresForm().showAndWait();
			else 
				if(state == STATE_CREDITS)new CreditsForm().showAndWait();
			else 
				if(state == STATE_NAME_ENTRY)new NameEntryForm().showAndWait();
		// run keeps no reference to the screen just left, so the collector can reclaim it.
		System.gc();
		}
		notifyDestroyed();
	}

	private void initialize(){
		// Runs on the worker thread before the first dispatch; every screen and startApp's resume
		// branch use the objects made here.
		display = Display.getDisplay(this);
		gameCanvas=new GameCanvas();
		game = new GameHandler();
		System.gc();
	}
	
	public class NameEntryForm extends Form implements CommandListener{
	    private TextField nameField;
	    private Command doneCommand = new Command(Labels.DONE,Command.SCREEN,1);
		private Command blankCommand = new Command("",Command.OK,1);
		NameEntryForm(){
			super(Labels.ENTER_NAME);
			this.addCommand(doneCommand);
			this.setCommandListener(this);
			// Name Input
			nameField = new TextField("","P1",GameCanvas.NAME_LENGTH,TextField.ANY);
			append(nameField);
		}
		public void commandAction(Command c, Displayable d){
			if(c==doneCommand){
				// The TextField limit is NAME_LENGTH, so nameChars cannot overflow;
				// shorter names are padded with spaces so the stored entry always holds exactly
				// three characters.
				nameField.getChars(gameCanvas.nameChars);
				gameCanvas.nameLength=nameField.size();
			    if(gameCanvas.nameLength<GameCanvas.NAME_LENGTH){
			    	for(int i=gameCanvas.nameLength;i<GameCanvas.NAME_LENGTH;i++){
			    		gameCanvas.nameChars[i]=' ';
			    	}
			    }
				// Leaving name entry goes straight to play.
				state=STATE_GAME;
			}
		}
		/**
		 * Blocks the worker, polling every 250 ms, until commandAction on the UI thread changes
		 * state; an interrupt ends the wait early. The other screens wait the same way.
		 */
		public void showAndWait(){
			display.setCurrent(this);
			try {
				while(state == STATE_NAME_ENTRY)Thread.sleep(250);
			}catch (Exception e) {
			}
		}
	}
	
	public class HiScoresForm extends Form implements CommandListener{
	    private Command backCommand = new Command(Labels.BACK,Command.BACK,1);
		HiScoresForm(){
			super(Labels.HI_SCORES);
			// Hi-Scores text
			StringBuffer data=new StringBuffer();
			StringBuffer text=new StringBuffer(64);
			int offset=0;
			// One fixed-column line per entry, read straight from scoreData, which must already be
			// loaded.
			for (int position=0; position<GameCanvas.ENTRY_COUNT; position++) {
				text.setLength(0);
				// Spaces
				for (int i=0; i<(GameCanvas.ENTRY_SIZE*3); i++) {
					text.append(' ');
				}
				// Rank
				if(position<(GameCanvas.ENTRY_COUNT-1)){
					text.insert(0,0);
					text.insert(1,position+1);
				}else{
					text.insert(0,position+1);
				}
				text.insert(2,'.');
				// Score
				int score=gameCanvas.getScore(position);
				// Unpacks level*10000 + losses*100 + wins: 140227 gives level 14, losses 2 and
				// wins 27, and the line reads "01.  27   02   14   EDS" plus trailing spaces.
				int n= score/10000;
				score-=(n*10000);
				int l= score/100;
				score-=(l*100);
				int w= score;
				// Wins
				if(w<10){
					text.insert(5,'0');
					text.insert(6,w);
				}
				else{
					text.insert(5,w);
				}
				// Losses
				if(l<10){
					text.insert(10,'0');
					text.insert(11,l);
				}
				else{
					text.insert(10,l);
				}
				// Level
				if(n<10){
					text.insert(15,'0');
					text.insert(16,n);
				}
				else{
					text.insert(15,n);
				}
				// Name Offset
				String name=new String(gameCanvas.scoreData,offset,GameCanvas.NAME_LENGTH);
				// Name
				text.insert(20,name);
				data.append(text.toString()+"\n");
				offset+=GameCanvas.ENTRY_SIZE;
			}
			append(Labels.LEGEND);
			append(data.toString());
			// Add Back Command
			this.addCommand(backCommand);
			this.setCommandListener(this);
		}
		public void commandAction(Command c, Displayable d){
			if(c==backCommand){
				// Back always returns to the options menu.
				state=STATE_MENU;
			}
		}
		public void showAndWait(){
			display.setCurrent(this);
			try {
				while(state == STATE_HI_SCORES)Thread.sleep(250);
			}catch (Exception e) {
			}
		}
	}
	public class CreditsForm extends Form implements CommandListener{
	    private Command backCommand = new Command(Labels.BACK,Command.BACK,1);
		CreditsForm(){
			super(Labels.CREDITS);
			// Credits text
			append(Labels.CREDITS_TEXT);
			// Add Back Command
			this.addCommand(backCommand);
			this.setCommandListener(this);
		}
		public void commandAction(Command c, Displayable d){
			if(c==backCommand){
				state=STATE_MENU;
			}
		}
		public void showAndWait(){
			display.setCurrent(this);
			try {
				while(state == STATE_CREDITS)Thread.sleep(250);
			}catch (Exception e) {
			}
		}
	}
	public class ControlsForm extends Form implements CommandListener{
	    private Command backCommand = new Command(Labels.BACK,Command.BACK,1);
		ControlsForm(){
			super(Labels.CONTROLS);
			// Controls text
			append(Labels.CONTROLS_TEXT);
			// Add Back Command
			this.addCommand(backCommand);
			this.setCommandListener(this);
		}
		public void commandAction(Command c, Displayable d){
			if(c==backCommand){
				state=STATE_MENU;
			}
		}
		public void showAndWait(){
			display.setCurrent(this);
			try {
				while(state == STATE_CONTROLS)Thread.sleep(250);
			}catch (Exception e) {
			}
		}
	}
	public class InstructionsForm extends Form implements CommandListener{
	    private Command backCommand = new Command(Labels.BACK,Command.BACK,1);
		InstructionsForm(){
			super(Labels.INSTRUCTIONS);
			// Instructions Text Field
			append(Labels.INSTRUCTIONS_TEXT);
			// Add Back Command
			this.addCommand(backCommand);
			this.setCommandListener(this);
		}
		public void commandAction(Command c, Displayable d){
			if(c==backCommand){
				state=STATE_MENU;
			}
		}
		public void showAndWait(){
			display.setCurrent(this);
			try {
				while(state == STATE_INSTRUCTIONS)Thread.sleep(250);
			}catch (Exception e) {
			}
		}
	}

	public class OptionsMenu extends List implements CommandListener{
		private Command selectCommand;
		private Command backCommand;
		public OptionsMenu(){
			// IMPLICIT makes activating an item fire List.SELECT_COMMAND, which is handled
			// together with the explicit select command.
			super(Labels.OPTIONS, List.IMPLICIT);			
			// List Bits
			selectCommand = new Command(Labels.SELECT,Command.OK,1);
			backCommand = new Command(Labels.BACK,Command.BACK,1);
			// Add Commands
			this.addCommand(selectCommand);
			this.addCommand(backCommand);
			// Add Menus
			this.append(Labels.HI_SCORES, null);
			this.append(Labels.INSTRUCTIONS, null);
			this.append(Labels.CONTROLS, null);
			this.append(Labels.CREDITS, null);
			// The fifth item's label depends on whether a game is in progress when the menu is
			// built.
			if(game.inGame){
				this.append(Labels.QUIT_TO_MENU, null);
			}else{
				this.append(Labels.QUIT_GAME, null);
			}
			this.setCommandListener(this);
		}
	    
	    public void commandAction(Command c, Displayable d){
			// The second else pairs with this outer backCommand test, so selection is handled only
			// for other commands; back resumes the game if one is running and otherwise returns to
			// the intro and main menu.
			if(c==backCommand)
				if(game.inGame){
					state=STATE_GAME;					
				}else{
					state=STATE_SPLASH;
				}
			else
				if(c==selectCommand||c==List.SELECT_COMMAND){
				switch(this.getSelectedIndex()){
					// HiScores
					case 0:
						state=STATE_HI_SCORES;
					break;
					// Instructions
					case 1:
						state=STATE_INSTRUCTIONS;
					break;
					// Controls
					case 2:
						state=STATE_CONTROLS;
					break;
					// Credits
					case 3:
						state=STATE_CREDITS;
					break;
					// Quit
					case 4:
						// During a game, quitting is left to game.quitToMenu(); otherwise
						// STATE_QUIT ends run's loop and the MIDlet.
						if(game.inGame){							
							game.quitToMenu();
						}
						else{
							state=STATE_QUIT;
						}						
					break;
				}				
			}
	    }

		public void showAndWait(){
			display.setCurrent(this);
			try {
				while(state == STATE_MENU)Thread.sleep(250);
			}catch (Exception e) {
			}
		}
	}

}
