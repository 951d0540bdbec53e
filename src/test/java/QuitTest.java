/*
 * Reads Pong's private static worker thread by reflection and checks that options item 4, chosen
 * from the main menu, ends it within five seconds.
 */
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;

import org.junit.Test;

public class QuitTest extends PongTestCase {

	@Test
	public void quitGameEndsTheWorkerThread() throws Exception{
		Field field=Pong.class.getDeclaredField("thread");
		field.setAccessible(true);
		Thread thread=(Thread)field.get(null);
		select(4);
		thread.join(5000);
		assertFalse(thread.isAlive());
	}
}
