/*
 * Drives GameHandler through the emulated phone. Most tests halt the worker's frames with game(),
 * set bat and ball fields directly and call step() themselves, so each frame can be traced by
 * hand. Scores live on Pong.gameCanvas, and every test ends back at the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * Drives the game's own frame step with a placed ball while the phone has paused the game, so
 * that the worker's frames stand still.
 */
public class GameHandlerTest extends PongTestCase {

	static GameHandler game(){
		// Only the handler's pause is set, not Pong.paused; the three-frame sleep lets a frame
		// already under way finish before the test writes fields.
		Pong.game.setPaused(true);
		sleep(3*GameHandler.FRAME_DELAY);
		return Pong.game;
	}

	static void place(GameHandler game, int x, int y, int dx, int dy){
		game.ballX=x;
		game.ballY=y;
		game.ballDX=dx;
		game.ballDY=dy;
		// A serve leaves 40 waiting frames, during which step() would move only the player's bat
		// and return.
		game.waitFrames=0;
		game.step();
	}

	/**
	 * The ball passes the computer's bat (a point to the player) or the player's.
	 */
	static void point(GameHandler game, boolean player){
		game.leftBatY=0;
		game.rightBatY=0;
		if(player){
			// Both bats sit at the top and the ball runs along the bottom, out of their reach;
			// from width-1 at speed 3 it ends at width+2, past the right edge.
			place(game,game.getWidth()-1,game.getHeight()-GameHandler.BALL_SIZE,GameHandler.BALL_SPEED,0);
		}else{
			// From -2 at -3 it ends at -5, so ballX+BALL_SIZE is -1; it started left of the bat
			// face at 8, so strike() ignores it.
			place(game,-2,game.getHeight()-GameHandler.BALL_SIZE,-GameHandler.BALL_SPEED,0);
		}
	}

	/**
	 * The last point of a game, and the frames to the end of the match where it ends one.
	 */
	static void lastPoint(GameHandler game, boolean player){
		if(player){
			Pong.gameCanvas.leftScore=GameHandler.POINTS_TO_WIN-1;
		}else{
			Pong.gameCanvas.rightScore=GameHandler.POINTS_TO_WIN-1;
		}
		point(game,player);
		// Only a match-ending point sets matchOver; then the 40 waiting frames run until
		// endMatch() moves the state off STATE_GAME.
		while(game.matchOver&&Pong.state==Pong.STATE_GAME){
			game.step();
		}
	}

	static void quitToMenu(){
		select(4);
		awaitMenu();
	}

	@Test
	public void pointsBouncesAndSmash(){
		play("P1");
		GameHandler game=game();
		GameCanvas canvas=Pong.gameCanvas;
		point(game,false);
		assertEquals(1,canvas.rightScore);
		assertEquals(Labels.GET_READY,game.message);
		point(game,true);
		assertEquals(1,canvas.leftScore);
		// Top wall, then the centre and the edge of a still bat, then the edge of a moving one
		place(game,80,1,GameHandler.BALL_SPEED,-3);
		assertEquals(2,game.ballY);
		assertEquals(3,game.ballDY);
		game.leftBatY=60;
		// The face is at 8 and the ball moves to 6, crossing it; offset 70+2-60-12=0 sends it back
		// flat at BALL_SPEED.
		place(game,9,70,-GameHandler.BALL_SPEED,0);
		assertEquals(GameHandler.BALL_SPEED,game.ballDX);
		assertEquals(0,game.ballDY);
		// Offset 80+2-72=10 is beyond EDGE, but the bat is still, so there is no smash; ballDY is
		// 10/4=2.
		place(game,9,80,-GameHandler.BALL_SPEED,0);
		assertEquals(GameHandler.BALL_SPEED,game.ballDX);
		assertEquals(2,game.ballDY);
		game.keyPressed(Canvas.KEY_NUM2);
		// The bat first moves from 60 to 56, so offset is 76+2-56-12=10: the edge of a moving bat,
		// hence SMASH_SPEED.
		place(game,9,76,-GameHandler.BALL_SPEED,0);
		game.keyReleased(Canvas.KEY_NUM2);
		assertEquals(56,game.leftBatY);
		assertEquals(GameHandler.SMASH_SPEED,game.ballDX);
		assertEquals(2,game.ballDY);
		game.setPaused(false);
		quitToMenu();
	}

	@Test
	public void wonMatchFadesToTheNextLevel(){
		play("P1");
		GameHandler game=game();
		int wins=game.wins;
		lastPoint(game,true);
		assertEquals(Labels.GAME_WON,game.message);
		// The last of these frames clears both scores, since one side reached POINTS_TO_WIN.
		for(int i=0;i<GameHandler.WAIT_FRAMES;i++){
			game.step();
		}
		assertEquals(0,Pong.gameCanvas.leftScore);
		lastPoint(game,true);
		assertTrue(Pong.levelCleared);
		assertFalse(game.inGame);
		await(()->Pong.gameCanvas.phase==Pong.gameCanvas.phaseFade&&current()==Pong.gameCanvas);
		assertNotNull(Pong.gameCanvas.fadeImage);
		awaitMenu();
		play("P1");
		assertEquals(2,game.level);
		assertEquals(wins+2,game.wins);
		assertFalse(Pong.levelCleared);
		quitToMenu();
	}

	/**
	 * Plays to a lost match from the given score: one game lost and the last point to lose.
	 */
	static GameHandler loseMatch(int level, int wins, int losses){
		play("ZZ");
		GameHandler game=game();
		// The lost game adds one to losses, so loseMatch(1,0,1) packs as 10000+200+0=10200 and
		// loseMatch(10,20,4) as 100000+500+20=100520.
		game.level=level;
		game.wins=wins;
		game.losses=losses;
		game.gamesLost=GameHandler.GAMES_TO_WIN-1;
		lastPoint(game,false);
		assertTrue(game.gameOver);
		assertFalse(game.inGame);
		await(()->Pong.gameCanvas.phase==Pong.gameCanvas.phaseScores&&current()==Pong.gameCanvas);
		return game;
	}

	@Test
	public void lostMatchRanksAndSavesTheScore() throws Exception{
		// 10200 equals the last entry and beats none
		assertEquals(-1,loseMatch(1,0,1).rank);
		byte[] before=(byte[])Pong.gameCanvas.scoreData.clone();
		press("SOFT2");
		awaitMenu();
		await(()->!Pong.gameCanvas.keyLocked);
		assertEquals(new String(before),new String(Pong.gameCanvas.scoreData));
		// 100520 beats entry 3 (100518) but not entry 2 (120423)
		GameHandler game=loseMatch(10,20,4);
		assertEquals(3,game.rank);
		press("SOFT2");
		awaitMenu();
		await(()->!Pong.gameCanvas.keyLocked);
		assertEquals(-1,game.rank);
		RecordStore store=RecordStore.openRecordStore(GameCanvas.RECORD_STORE_NAME,false);
		String table=new String(store.getRecord(1));
		store.closeRecordStore();
		// Entries are ten characters, three of name then seven digits, so characters 30 to 50 hold
		// the new entry 3 and the former one, moved down.
		assertEquals("ZZ 0100520HIP0100518",table.substring(30,50));
		select(0);
		Form form=(Form)awaitScreen(Pong.HiScoresForm.class);
		String[] lines=((StringItem)form.get(1)).getText().split("\n");
		// Wins 20, losses 05 and level 10 are the packed 100520 split back into columns.
		assertEquals(MenuTest.line("04.","20","05","10","ZZ "),lines[3].substring(0,23));
		press("SOFT1");
		awaitScreen(Pong.OptionsMenu.class);
		press("SOFT1");
		awaitMenu();
	}

	@Test
	public void leftSoftKeyLeavesTheMatchInProgress(){
		play("P1");
		press("SOFT1");
		List list=(List)awaitScreen(Pong.OptionsMenu.class);
		assertEquals(Labels.QUIT_TO_MENU,list.getString(4));
		// These survive the return only because inGame stayed true and play() skipped its reset.
		Pong.gameCanvas.leftScore=3;
		Pong.game.level=4;
		press("SOFT1");
		await(()->current()==Pong.game);
		assertTrue(Pong.game.inGame);
		assertEquals(3,Pong.gameCanvas.leftScore);
		assertEquals(4,Pong.game.level);
		quitToMenu();
		assertFalse(Pong.game.inGame);
		play("P1");
		assertEquals(1,Pong.game.level);
		assertEquals(0,Pong.gameCanvas.leftScore);
		quitToMenu();
	}

	@Test
	public void rightSoftKeyAndTheMidletPause() throws Exception{
		play("P1");
		GameHandler game=Pong.game;
		press("SOFT2");
		await(()->game.paused&&Pong.paused);
		sleep(3*GameHandler.FRAME_DELAY);
		// With no waiting frames, a running worker would move the ball within five frames.
		game.waitFrames=0;
		int x=game.ballX;
		sleep(5*GameHandler.FRAME_DELAY);
		assertEquals(x,game.ballX);
		press("SOFT2");
		await(()->game.ballX!=x);
		assertFalse(Pong.paused);
		MIDletAccess midlet=MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet());
		// startApp() restores the pause from Pong.paused: false here, true after the player's own
		// pause below.
		midlet.pauseApp();
		assertTrue(game.paused);
		midlet.startApp();
		assertFalse(game.paused);
		press("SOFT2");
		await(()->game.paused);
		midlet.pauseApp();
		midlet.startApp();
		assertTrue(game.paused);
		press("SOFT2");
		await(()->!game.paused);
		quitToMenu();
	}
}
