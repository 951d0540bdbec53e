/*
 * Checks the default hi-score table, each options form and its way back, the column layout of the
 * hi-score list, and how the typed name is padded before play.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class MenuTest extends PongTestCase {

	@Test
	public void startLoadsDefaultHiScores(){
		GameCanvas canvas=Pong.gameCanvas;
		// Scores pack level*10000+losses*100+wins, so 140227 is level 14, 2 losses and 27 wins, as
		// the first hi-score line shows.
		assertEquals(140227,canvas.getScore(0));
		assertEquals("EDS",new String(canvas.scoreData,0,3));
		assertEquals(10200,canvas.getScore(9));
		for(int i=1;i<GameCanvas.ENTRY_COUNT;i++){
			assertTrue(canvas.getScore(i)<canvas.getScore(i-1));
		}
	}

	@Test
	public void leftSoftKeyOpensOptionsWhoseFormsGoBack(){
		Class<?>[] forms={Pong.HiScoresForm.class,Pong.InstructionsForm.class,Pong.ControlsForm.class,Pong.CreditsForm.class};
		for(int i=0;i<forms.length;i++){
			select(i);
			awaitScreen(forms[i]);
			press("SOFT1");
			awaitScreen(Pong.OptionsMenu.class);
			press("SOFT1");
			awaitMenu();
		}
	}

	@Test
	public void hiScoresFormShowsTheTableInColumns(){
		select(0);
		Form form=(Form)awaitScreen(Pong.HiScoresForm.class);
		String[] lines=((StringItem)form.get(1)).getText().split("\n");
		assertEquals(GameCanvas.ENTRY_COUNT,lines.length);
		assertEquals(line("01.","27","02","14","EDS"),lines[0].trim());
		assertEquals(line("10.","00","02","01","PET"),lines[9].trim());
		press("SOFT1");
		awaitScreen(Pong.OptionsMenu.class);
		press("SOFT1");
		awaitMenu();
	}

	/**
	 * A hi-score line: rank at column 0, wins at 5, losses at 10, level at 15, name at 20.
	 */
	static String line(String rank, String wins, String losses, String level, String name){
		// Twenty-three spaces reach the end of the three-letter name; each replace overwrites one
		// fixed column span.
		StringBuffer text=new StringBuffer("                       ");
		text.replace(0,rank.length(),rank).replace(5,7,wins).replace(10,12,losses).replace(15,17,level).replace(20,23,name);
		return text.toString();
	}

	@Test
	public void rightSoftKeyAndNameEntryPadTheNameAndStartPlay(){
		play("AB");
		// A two-letter name gets one trailing space, and an empty name becomes three spaces.
		assertEquals("AB ",new String(Pong.gameCanvas.nameChars));
		select(4);
		awaitMenu();
		play("");
		assertEquals("   ",new String(Pong.gameCanvas.nameChars));
		select(4);
		awaitMenu();
	}
}
