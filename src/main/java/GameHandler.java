import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game itself: the player's bat on the left against the computer's bat on the right, best of
 * three games a match. play() runs the frames on the worker thread until state leaves STATE_GAME;
 * a match left for the options list stays in progress and play() resumes it.
 */
public class GameHandler extends Canvas {

	public int level=1, wins=0, losses=0, rank=-1;
	public boolean gameOver=false, inGame=false;

	/**
	 * Points that win a game, and games that win or lose a match.
	 */
	public static final int POINTS_TO_WIN=5, GAMES_TO_WIN=2;
	public static final int FRAME_DELAY=40, WAIT_FRAMES=40;
	public static final int BAT_WIDTH=4, BAT_HEIGHT=24, BAT_MARGIN=4, BAT_SPEED=4, MAX_COMPUTER_SPEED=6;
	public static final int BALL_SIZE=4, BALL_SPEED=3, SMASH_SPEED=6;
	/**
	 * A ball struck further than this from the centre of the bat is struck with its edge.
	 */
	public static final int EDGE=8;

	// Match
	int gamesWon=0, gamesLost=0, waitFrames=0;
	boolean paused=false, matchOver=false;
	String message=null;

	// Bats and ball
	int leftBatY, rightBatY, batMove=0, ballX, ballY, ballDX, ballDY;
	/**
	 * Read once when the canvas is built. Bats, ball and walls use these fixed sizes from then on.
	 */
	private int width=this.getWidth(), height=this.getHeight();
	private Random random=new Random();

	/**
	 * Shows the game and runs its frames on the calling thread. A new match starts at the next
	 * level after a cleared one, otherwise afresh at level 1.
	 */
	public void play(){
		// A match left for the options list is still in game, so it resumes here with its scores
		// and positions kept.
		if(!inGame){
			if(Pong.levelCleared){
				level++;
				Pong.levelCleared=false;
			}else{
				level=1;
				wins=0;
				losses=0;
			}
			inGame=true;
			gameOver=false;
			matchOver=false;
			paused=false;
			Pong.paused=false;
			gamesWon=0;
			gamesLost=0;
			Pong.gameCanvas.leftScore=0;
			Pong.gameCanvas.rightScore=0;
			leftBatY=rightBatY=(height-BAT_HEIGHT)/2;
			message=Labels.GET_READY;
			serve(1);
		}
		// Clears a move left from before, whose key release may have gone to another screen.
		batMove=0;
		Pong.display.setCurrent(this);
		while(Pong.state==Pong.STATE_GAME){
			if(!paused){
				step();
			}
			this.repaint();
			try {
				Thread.sleep(FRAME_DELAY);
			}catch (InterruptedException e) {
			}
		}
	}

	/**
	 * One frame. While a message waits only the player's bat moves; then the next game starts, or
	 * the match ends.
	 */
	void step(){
		// The player's bat moves even while a message waits, so it can be placed before the serve.
		leftBatY=onScreen(leftBatY+batMove);
		if(waitFrames>0){
			waitFrames--;
			if(waitFrames==0){
				if(matchOver){
					endMatch();
				}else if(Pong.gameCanvas.leftScore==POINTS_TO_WIN||Pong.gameCanvas.rightScore==POINTS_TO_WIN){
					Pong.gameCanvas.leftScore=0;
					Pong.gameCanvas.rightScore=0;
				}
				message=null;
			}
			return;
		}
		// The computer's bat follows the ball in its own half, faster each level
		int computerMove=0;
		// The bat only tracks a ball that is heading right and already past the middle.
		if(ballDX>0&&ballX>width/2){
			// Level 1 moves 2 pixels a frame and level 5 and above the cap of 6.
			int speed=Math.min(level+1,MAX_COMPUTER_SPEED);
			// The distance from the bat's centre to the ball's centre, clamped to plus or minus
			// speed.
			computerMove=Math.max(-speed,Math.min(speed,ballY+BALL_SIZE/2-rightBatY-BAT_HEIGHT/2));
			rightBatY=onScreen(rightBatY+computerMove);
		}
		ballX+=ballDX;
		ballY+=ballDY;
		// Top and bottom
		if(ballY<0||ballY>height-BALL_SIZE){
			ballDY=-ballDY;
			// Reflects the overshoot. At the top, ballY -2 becomes 2.
			ballY=ballY<0?-ballY:2*(height-BALL_SIZE)-ballY;
		}
		// The left face is x=8 and the ball leaves rightwards. The right face is width-12, so the
		// ball's right side meets the bat.
		strike(leftBatY,batMove,BAT_MARGIN+BAT_WIDTH,1);
		strike(rightBatY,computerMove,width-BAT_MARGIN-BAT_WIDTH-BALL_SIZE,-1);
		// A ball past a bat is a point to the other side
		if(ballX+BALL_SIZE<0){
			point(false);
		}else if(ballX>width){
			point(true);
		}
	}

	private int onScreen(int batY){
		return Math.max(0,Math.min(height-BAT_HEIGHT,batY));
	}

	/**
	 * Bounces the ball off a bat whose face it crossed this frame; direction is the way it leaves.
	 * Struck with the edge of a moving bat, the ball is smashed.
	 */
	private void strike(int batY, int move, int face, int direction){
		// Moving towards the bat, on or past its face now, in front of it last frame, and
		// overlapping it vertically. A ball already behind the face is never struck again.
		if(ballDX*direction<0&&(ballX-face)*direction<=0&&(ballX-ballDX-face)*direction>0
				&&ballY+BALL_SIZE>batY&&ballY<batY+BAT_HEIGHT){
			// Ranges from -13 to 13. For a bat at 60 and a ball at 80 it is 10.
			int offset=ballY+BALL_SIZE/2-batY-BAT_HEIGHT/2;
			// Puts the ball back on the face so it cannot be counted past the bat.
			ballX=face;
			if(move!=0&&(offset>EDGE||offset<-EDGE)){
				ballDX=direction*SMASH_SPEED;
			}else{
				ballDX=direction*BALL_SPEED;
			}
			// Steeper off the ends of the bat
			ballDY=offset/4;
		}
	}

	/**
	 * player is true when the player wins the point.
	 */
	private void point(boolean player){
		GameCanvas canvas=Pong.gameCanvas;
		message=Labels.GET_READY;
		if(player){
			canvas.leftScore++;
			if(canvas.leftScore==POINTS_TO_WIN){
				wins++;
				gamesWon++;
				message=Labels.GAME_WON;
			}
		}else{
			canvas.rightScore++;
			if(canvas.rightScore==POINTS_TO_WIN){
				losses++;
				gamesLost++;
				message=Labels.GAME_LOST;
			}
		}
		// Checked after each point, so the match ends on the point that wins its second game.
		if(gamesWon==GAMES_TO_WIN){
			matchOver=true;
			message=Labels.MATCH_WON;
		}else if(gamesLost==GAMES_TO_WIN){
			matchOver=true;
			message=Labels.MATCH_LOST;
		}
		// Serve towards the side that lost the point
		serve(player?1:-1);
	}

	private void serve(int direction){
		ballX=(width-BALL_SIZE)/2;
		ballY=(height-BALL_SIZE)/2;
		ballDX=direction*BALL_SPEED;
		// -2 to 2, picked at random.
		ballDY=random.nextInt(5)-2;
		// 40 frames of 40 ms, about 1.6 seconds, before play goes on.
		waitFrames=WAIT_FRAMES;
	}

	/**
	 * A won match clears the level and leaves its last frame for the fade; a lost one ends the run
	 * with the rank that its packed score beats in the hi-score table, or -1.
	 */
	private void endMatch(){
		inGame=false;
		if(gamesWon==GAMES_TO_WIN){
			// Takes the last frame before state changes, while it still shows the final score.
			Image image=Image.createImage(width,height);
			paint(image.getGraphics());
			Pong.gameCanvas.fadeImage=image;
			Pong.levelCleared=true;
		}else{
			gameOver=true;
			// Packs level, losses and wins. Level 10, 4 losses and 20 wins give 100520. Over 99
			// wins or losses carries into the next field.
			int score=level*10000+losses*100+wins;
			rank=-1;
			// The table runs in descending order, so the first entry beaten is the rank. An equal
			// score ranks nowhere.
			for(int i=0;i<GameCanvas.ENTRY_COUNT&&rank==-1;i++){
				if(score>Pong.gameCanvas.getScore(i))rank=i;
			}
		}
		// Leaving STATE_GAME ends the loop in play().
		Pong.state=Pong.STATE_SPLASH;
	}

	/**
	 * Ends the match without a score; the next play starts afresh.
	 */
	public void quitToMenu(){
		inGame=false;
		Pong.state=Pong.STATE_SPLASH;
	}

	public void setPaused(boolean paused){
		this.paused=paused;
		this.repaint();
	}

	public void paint(Graphics g){
		g.setColor(0);
		g.fillRect(0,0,width,height);
		g.setColor(0xFFFFFF);
		// Bats and ball
		g.fillRect(BAT_MARGIN,leftBatY,BAT_WIDTH,BAT_HEIGHT);
		g.fillRect(width-BAT_MARGIN-BAT_WIDTH,rightBatY,BAT_WIDTH,BAT_HEIGHT);
		g.fillRect(ballX,ballY,BALL_SIZE,BALL_SIZE);
		// Level and points
		g.drawString(Labels.LV+" "+level,BAT_MARGIN,0,Graphics.LEFT|Graphics.TOP);
		g.drawString(Pong.gameCanvas.leftScore+" "+Labels.VS+" "+Pong.gameCanvas.rightScore,width/2,0,Graphics.HCENTER|Graphics.TOP);
		// Messages
		String text=paused?Labels.PAUSED:message;
		if(text!=null){
			g.drawString(text,width/2,height/3,Graphics.HCENTER|Graphics.TOP);
		}
		if(matchOver){
			g.drawString(gamesWon==GAMES_TO_WIN?Labels.LEVEL_CLEAR:Labels.GAME_OVER,width/2,height/2,Graphics.HCENTER|Graphics.TOP);
		}
	}

	/**
	 * Left soft key: the options list, with the match still in progress. Right soft key: the
	 * player's own pause, kept in Pong.paused so that resuming the MIDlet keeps it.
	 */
	public void keyPressed(int keyCode){
		if(keyCode==BlankCanvas.SOFT_KEY_LEFT){
			Pong.state=Pong.STATE_MENU;
		}else if(keyCode==BlankCanvas.SOFT_KEY_RIGHT){
			// Toggles from this canvas's own flag, not from Pong.paused.
			Pong.paused=!paused;
			setPaused(Pong.paused);
		}else if(keyCode==KEY_NUM2||getGameAction(keyCode)==UP){
			batMove=-BAT_SPEED;
		}else if(keyCode==KEY_NUM8||getGameAction(keyCode)==DOWN){
			batMove=BAT_SPEED;
		}
	}

	public void keyReleased(int keyCode){
		// Any key released stops the bat, even one that did not move it.
		batMove=0;
	}

}
