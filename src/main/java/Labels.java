/**
 * Holds the fixed user-facing strings as compile-time constants shared by the canvas and the
 * forms: command and menu captions, the long help texts used as form bodies, the score-table
 * labels and the in-game status words. Nothing here changes at run time, so editing a value
 * changes only what is displayed.
 */
public class Labels {
	
	/**
	 * BACK and SELECT caption the form and list commands; OPTIONS titles the options list, whose
	 * entries are the other strings of this group.
	 */
	public final static String BACK="BACK",SELECT="SELECT",
			HI_SCORES	="Hi-Scores",INSTRUCTIONS="Instructions",CONTROLS		="Controls",
			CREDITS		="Credits",	OPTIONS		="Options",QUIT_TO_MENU ="Quit to Menu",
			QUIT_GAME	="Quit Game";
			
	public final static String INSTRUCTIONS_TEXT=
			"Move the paddle on the left up and down to strike the ball and beat the opponants bat on the right." +
			"\n\nWin two games out of three to progress to the next match." +
			"\n\nYou can smash the ball by striking the ball on the edge of the bat while moving.";
	
	public final static String CONTROLS_TEXT=
		"D-Pad Up or Key 2\nMove Up" +
		"\n\nD-Pad Down or Key 8\nMove Down" +
		"\n\nLeft Soft Key\nMenu" +
		"\n\nRight Soft Key\nPause";
	
	public final static String CREDITS_TEXT=
		"Produced and Published\nby\nBrightline Mobile" +
		"\n\nUnder license\nfrom\nRiverstone Games" +
		"\n\nDeveloped\nby\nHollowpine Works";

	/**
	 * Column order matches the lines built in Pong.HiScoresForm (two-digit rank, wins, losses,
	 * level, then name); reorder both together.
	 */
	public final static String LEGEND="LEGEND: RANK, WINS, LOSSES, LEVEL, NAME";

	public final static String DONE				= "DONE";
	public final static String	RANKING="RANKING"; 
	public final static String CONGRATULATIONS				= "CONGRATULATIONS";
	public final static String ENTER_NAME				= "Enter Name";
	public final static String DEL					= "DEL";
	public final static String SEL					= "SEL";
	
	public final static String GET_READY 	= "GET READY";
	public final static String GAME_OVER 	= "GAME OVER";
	public final static String LEVEL_CLEAR 	= "LEVEL CLEAR";
	public final static String PAUSED 		= "PAUSED";
	
	/**
	 * These labels head the rows of GameCanvas.drawScoreTable in this order, and NONE fills the
	 * rank row when no place was earned.
	 */
	public final static String NAME 		= "Name";
	public final static String RANK 		= "Rank";
	public final static String WINS 		= "Wins";
	public final static String LOSSES 		= "Losses";
	public final static String LEVEL 		= "Level";
	public final static String NONE 		= "None";
	public final static String VS	 		= "V's";
	public final static String LV	 		= "LV";
	public final static String MATCH	 	= "MATCH";
	public final static String MATCH_WON	= "MATCH WON";
	public final static String MATCH_LOST	= "MATCH LOST";
	public final static String GAME_WON		= "GAME WON";
	public final static String GAME_LOST	= "GAME LOST";

}
