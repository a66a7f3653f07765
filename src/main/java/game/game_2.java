/*
 * Entry point that shows one GameScreen on first start, offers quit() to end the app, and reads
 * the language property into a static field, defaulting to "en".
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class game_2 extends MIDlet {

	public void destroyApp(boolean unconditional) {	}

	public void pauseApp() { }

	public void quit () {
		destroyApp(false);
		notifyDestroyed();
	}

	public void startApp() {
		Display currentDisplay = Display.getDisplay(this);
		// startApp runs again on resume, so an existing screen is kept rather than replaced.
		if (currentDisplay.getCurrent() != null) return;
		GameScreen gameScreen = new GameScreen(this);
		Display.getDisplay(this).setCurrent(gameScreen);
	}
	
	public static String sLang = null;

	public game_2() {
		sLang = this.getAppProperty("gamelet-Language");
		if (null == sLang) {
			sLang = "en";
		}
	}
	
}
