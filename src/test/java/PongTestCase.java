import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Starts Pong in headless MicroEmulator with the project's device file, once a JVM, and presses
 * the device's buttons as its window does.
 */
public abstract class PongTestCase {

	@BeforeClass
	public static void startMidlet(){
		// The MIDlet starts once per JVM and is shared by every test class, so each test must end
		// back at the menu.
		if(Pong.display==null){
			// Record stores kept in memory, so each run starts from the default table.
			Headless.main(new String[]{"--usesystemclassloader","--rms","memory","--device","device/device.xml","Pong"});
		}
		awaitMenu();
	}

	static void await(BooleanSupplier condition){
		// Fails a test after 15 seconds.
		long end=System.currentTimeMillis()+15000;
		while(!condition.getAsBoolean()){
			assertTrue("timed out",System.currentTimeMillis()<end);
			sleep(20);
		}
	}

	static void sleep(long millis){
		try{
			Thread.sleep(millis);
		}catch(InterruptedException e){
			throw new RuntimeException(e);
		}
	}

	static Displayable current(){
		return Pong.display.getCurrent();
	}

	static Displayable awaitScreen(Class<?> type){
		await(()->type.isInstance(current()));
		return current();
	}

	static void awaitMenu(){
		await(()->Pong.gameCanvas!=null&&Pong.gameCanvas.phase==Pong.gameCanvas.phaseMenu&&current()==Pong.gameCanvas);
	}

	/**
	 * Presses and releases a button of the device (SOFT1, SOFT2, UP, 2 ...).
	 */
	static void press(String name){
		J2SEInputMethod input=(J2SEInputMethod)DeviceFactory.getDevice().getInputMethod();
		for(Object each:DeviceFactory.getDevice().getButtons()){
			J2SEButton button=(J2SEButton)each;
			if(button.getName().equals(name)){
				// A full press and release, with no character.
				input.buttonPressed(button,'\0');
				input.buttonReleased(button,'\0');
			}
		}
	}

	/**
	 * From the main menu through name entry into play.
	 */
	static void play(String name){
		press("SOFT2");
		Form form=(Form)awaitScreen(Pong.NameEntryForm.class);
		((TextField)form.get(0)).setString(name);
		press("SOFT2");
		await(()->current()==Pong.game);
	}

	/**
	 * Opens the options list and selects one of its items.
	 */
	static void select(int index){
		press("SOFT1");
		List list=(List)awaitScreen(Pong.OptionsMenu.class);
		// Selects the item directly instead of pressing through the list.
		list.setSelectedIndex(index,true);
		press("SOFT2");
	}

}
