/*
 * Runs the game on a Canvas, driven by a background thread that the constructor starts. run()
 * first requests repaints until the iShowIntroscreen countdown reaches zero. It then builds two
 * MultiOutPut objects, reads a stored setting into bVibrate, and alternates between a Menu loop
 * and a Play loop. Each loop steps its object's run(), then repaints and sleeps 50 ms. paint()
 * draws whichever of menu and play is non-null, and key events are passed to mu. When the loops
 * end, the setting is saved and midlet.quit() is called.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

class GameScreen extends Canvas implements Runnable {

	MultiOutPut mu;
	MultiOutPut mu2;
	int frames;
	Play play;
	Menu menu;
	/**
	 * With 8 the first paint shows the logo and counts down to 7, the next six paints only count
	 * down, and the eighth reaches 0 and draws the intro screen.
	 */
	private static final int INTROSCREENTIME = 8; //Time to show Intro screen in frames (intro screen showing is 1 frame, waiting is rest of frames)
	int iShowIntroscreen;
	private static final int SCREENWIDTH = 128;
	private static final int SCREENHEIGHT = 128;
	boolean bDrawCache;
	int maxmem;
	/**
	 * Volatile because run() polls it on its own thread while paint() sets and clears it on the UI
	 * thread.
	 */
	volatile boolean bDrawing;
	boolean bRunning;
	boolean bVibrate;
	game_2 midlet;
	/**
	 * Keeps paint() from touching menu or play until run() has created the first menu.
	 */
	boolean draw;
	int iPLevel;

	public GameScreen(game_2 m) {
		iPLevel = 0;
		mu = null;
		mu2 = null;
		frames = 0;
		iShowIntroscreen = INTROSCREENTIME;
		play = null;
		menu = null;
		bDrawCache = false;
		maxmem = 0;
		bDrawing = false;
		bRunning = false;
		bVibrate = true;
		draw = false;
		this.midlet = m;
		// The thread starts at once, so run() may begin before this constructor's caller has shown
		// the canvas.
		Thread t = new Thread(this);
		t.start();
	}

	public void keyPressed(int key_code) {
		// mu stays null until run() has finished the intro, so key events before then are dropped.
		if (mu != null) {
			mu.keyPressed(key_code);
		}
	}

	public void keyReleased(int key_code) {
		if (mu != null) {
			mu.keyReleased(key_code);
		}
	}

	public void paint(Graphics g) {
		bDrawing = true;

		if (iShowIntroscreen == INTROSCREENTIME) //First time paint
		{
			//Paint white screen
			g.setClip(0, 0, 128, 160);
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, 128, 160);
			//Show logo
			Image2 iImage = new Image2("/gfx/mediaplazza.png", 1, 1, true);
			// Centres the logo, e.g. a 60 pixel wide logo gives (128 - 60) >> 1 = 34.
			iImage.draw(g, (SCREENWIDTH - iImage.dx) >> 1, (SCREENHEIGHT - iImage.dy) >> 1);
			iImage = null;
			System.gc();
			
		}
		// While the countdown is nonzero, paint returns here, so menu and play are never drawn
		// during the intro.
		if (iShowIntroscreen != 0) {
			if (--iShowIntroscreen == 0) {
				//Show intro screen
				g.drawImage(new Image2("/gfx/introscreen.png", 1, 1, true).im, 0, 0, 0);
				Image2 iImage = new Image2("/sfr.png", 1, 1, true);
				if (iImage.loaded) {
					iImage.draw(g, -1, -1, Graphics.BOTTOM | Graphics.RIGHT);
				}
				iImage = null;
				System.gc();
			}
			bDrawing = false;
			return;
		}
		// run() sets this once; the strip is drawn at y = 128, below the 128 pixel game area, and
		// the flag is cleared so it is drawn only once per request.
		if (bDrawCache) {
			g.setClip(0, 0, 128, 160);
			Image2 backi = new Image2("/gfx/backscreen.png", 1, 1, true);
			if (backi.loaded) {
				g.drawImage(backi.im, 0, 128, 0);
			}
			backi = null;
			System.gc();
			bDrawCache = false;
		}
		if (!draw) {
			return;
		}
		// Copies to locals because run() can null these fields on its own thread between the check
		// and the call.
		Menu m = menu;
		if (m != null) {
			m.paint(g);
		}
		Play p = play;
		if (p != null) {
			p.paint(g);
		}
		bDrawing = false;
		frames++;
	}

	public void sleep(int m) {
		try {
			Thread.sleep(m);
		} catch (InterruptedException e) {
		}
	}

	public void run() {
		Image2.SCREENWIDTH = SCREENWIDTH;
		Image2.SCREENHEIGHT = SCREENHEIGHT;
		//Show Intro screen...
		while (iShowIntroscreen != 0) {
			bRunning = false;
			repaint();
			while (bDrawing) {
			}
			bRunning = true;
			sleep(50);
		}
		sleep(400);
		mu = new MultiOutPut(SCREENWIDTH, SCREENHEIGHT, 1, 1); //Main parser and sound player
		mu2 = new MultiOutPut(SCREENWIDTH, SCREENHEIGHT, 2, -2); //Overlayer
		sleep(200);
		RecStore crs = new RecStore();
		// Slot 2 holds 0 when bVibrate is on and any other value when it is off, the same encoding
		// written back at exit.
		if (crs.loadInt(2) == 0)
			bVibrate = true;
		else
			bVibrate = false;
		crs = null;
		System.gc();
		mu.useMusic = bVibrate;
		boolean run = true;
		// Nonzero MENU or PLAY keeps the matching inner loop running; the outer loop ends only
		// when option 4 clears run.
		int MENU = 1;
		int PLAY = 0;
		draw = true;
		menu = new Menu(SCREENWIDTH, SCREENHEIGHT, mu2, mu);
		menu.bVibrate = bVibrate;
		sleep(200);
		mu.startMusic(0);
		sleep(200);
		bDrawCache = true;
		while (run) {
			//Main menu is running
			while (MENU != 0) {
				if (menu != null) {
					// run() returning true means no choice yet, so only the repaint below happens.
					if (menu.run()) {
					}
					//false is returned if a choice has been made
					else {
						bVibrate = menu.bVibrate;
						int iStartLevel = menu.iStartLevel;
						// Option 4 quits, and option 6 starts play at level iStartLevel + 1.
						if (menu.iOption == 4) {
							MENU = 0;
							run = false;
						}
						if (menu.iOption == 6) {
							menu = null;
							System.gc();
							play = new Play(iStartLevel + 1, SCREENWIDTH, SCREENHEIGHT, mu, bVibrate, this);
							MENU = 0;
							PLAY = 1;
						}

						menu = null;
						System.gc();
					}
				}
				repaint();
				sleep(50);
			} //end while MENU
			while (PLAY != 0) {
				if (play != null) {
					if (play.run()) {
					}
					//false is returned if a choice has been made
					else {
						int iScore = play.iScore;
						int iMaxLevel = play.iMaxLevel;
						PLAY = 0;
						play = null;
                        
						System.gc();
                     
						// The new menu starts in its state 2 with the final score and option 6
						// preset.
						menu = new Menu(SCREENWIDTH, SCREENHEIGHT, mu2, mu);
						menu.bVibrate = bVibrate;
						menu.MENU = 2;
						menu.iScore = iScore;
						// One freed boss per five levels, e.g. iMaxLevel 11 gives (11 - 1) / 5 =
						// 2.
						menu.iBossesFreed = (iMaxLevel - 1) / 5;
						menu.iOption = 6;
						sleep(100);
						mu.startMusic(0);
						MENU = 1;
						bRunning = false;
					}
				}
				repaint();
				sleep(50);
			} //end while PLAY
		}
		crs = new RecStore();
		System.out.println("Saves " + bVibrate);
		if (bVibrate)
			crs.saveInt(2, 0);
		else
			crs.saveInt(2, 1);
		crs.save();
		bRunning = false;
		midlet.quit();
	}
}
