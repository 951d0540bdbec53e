/*
 * Paints nothing and supplies the soft-key codes that key handlers compare against.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class BlankCanvas extends Canvas {

    public static int SOFT_KEY_LEFT =-20;
    public static int SOFT_KEY_RIGHT=-21;

	public void paint(Graphics g) {
	}

 
}
