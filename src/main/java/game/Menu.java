/*
 * Runs the game's menus as a state machine held in MENU. run() is called each tick: it moves the
 * background bubbles, reads the key flags of mukey and switches states. paint() draws the current
 * state using text from mu. The two methods share the run flag, which makes paint() skip while
 * run() is updating, and the volatile draw flag, which run() waits on before it ends a slide.
 * Values -1 and 0 slide the seven-entry main menu, 1 is the idle main menu, 2 the lose screen, 3
 * high scores, 4 the boss gallery, 5 and 6 paged texts, 7 name entry and 8 the start-level choice.
 */
package game;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class Menu
{
	static private final int NOFBUBBLES = 9;
	static private final int MENUSPACING = 39;

	/**
	 * Set while paint() is drawing; run() spins on it so the slide offset is not reset partway
	 * through a frame.
	 */
	volatile boolean draw = false;
	int frame = 0;

	int SCREENWIDTH;
	int SCREENHEIGHT;
	MultiOutPut mu;
	MultiOutPut mukey;
	public int iScore = 0;
	public int iStartLevel = 0;
	public int iBossesFreed = 0;
	/**
	 * Saved in record slot 1; it limits which bosses the gallery shows and which start levels are
	 * offered.
	 */
	private int iBossesDone = 0;
	private String sName;
	private int iShowBoss = 0;
	Image2 I2Boss = null;
	Keyboard keyboard = null;
	Random	random = new Random();

	/**
	 * Bubble x positions are kept in doubled units and halved when drawn, so a dx of -3..3 moves a
	 * bubble at most 1.5 pixels per tick.
	 */
	private int[] 	iBubblex = new int[NOFBUBBLES];
	private int[] 	iBubbley = new int[NOFBUBBLES];
	private int[] 	iBubbledx = new int[NOFBUBBLES];
	private int[] 	iBubbleFrame = new int[NOFBUBBLES];
	Image2	I2Back;
	Image2	I2Front;
	Image2	I2Loose;
	Image2	I2Bubble;
	Image2	I2Sides = null;
	int 		iMini;

	RecStore 	rs = null;

	/**
	 * Slide offset of the main menu, raised by 3 from 0 until it reaches MENUSPACING.
	 */
	int 		idMenu = 0;
	int 		MENU = 1;	//-1 == moving out, 0 = moving in, 1 = no transition
	int 		nextMENU = 0;
	int 		iOption = 6;

	boolean		bVibrate = false;
	boolean		run = true;
	public Menu(int ScreenWidth, int ScreenHeight, MultiOutPut mu, MultiOutPut mukey)
	{
		this.mu = mu;
		this.mukey = mukey;
		SCREENWIDTH = ScreenWidth;
		SCREENHEIGHT = ScreenHeight;

		I2Back = new Image2("/gfx/bg_1.png", 1, 1, true);
		I2Front = new Image2("/gfx/menuscreen.png", 1, 1, true);
		I2Loose = new Image2("/gfx/losescreen.png", 1, 1, true);
		I2Bubble = new Image2("/gfx/bubulle.png", 3, 1, true);
		I2Sides = new Image2("/gfx/sides_128x128.png", 1, 1, true);

		rs 			= new RecStore();
		iBossesDone = rs.loadInt(1);
		initBubbles();

		mukey.resetKeys();
	}
	/**
	 * The result changes once every four frames; for example frame 12 gives (12>>2)&3 = 3, which
	 * is folded to 1.
	 */
	public int getAnimFrame()
	{
		// frame sequence 0, 1, 2, 1
		int ret = (frame >> 2) & 3;
		if(ret == 3) ret = 1;
		return ret;
	}

	//////////////////////////////////////////////////////////////
	//	draw all dem menu stuff
	//////////////////////////////////////////////////////////////
	void drawBubbles(Graphics g)
	{
		for (int i = 0; i < NOFBUBBLES; i++)
		{
			// Chooses a sprite frame from the bubble's age: with SCREENHEIGHT 128, a bubble 30
			// ticks old gets 30*3/64 = 1, and from 64 ticks on the frame is clamped to 2.
			int frameIndex = (iBubbleFrame[i] * 3) / (SCREENHEIGHT >> 1);
			if(frameIndex  > 2) frameIndex = 2;
			I2Bubble.drawFrame(g, iBubblex[i] >> 1, iBubbley[i], frameIndex);
		}
	}
	void initBubbles()
	{
		for (int i = 0; i < NOFBUBBLES; i++)
		{
			newBubble(i);
		}
	}

	void newBubble(int i)
	{
		iBubblex[i] = Math.abs(random.nextInt() % SCREENWIDTH) << 1;
		// A new bubble starts between half a screen and one and a half screens down, with x in
		// 0..2*(SCREENWIDTH-1) doubled units.
		iBubbley[i] = (SCREENHEIGHT >> 1) + Math.abs(random.nextInt() % SCREENHEIGHT);
		iBubbleFrame[i] = 0;
		// Java's remainder keeps the sign of nextInt(), so the drift falls in -3..3.
		iBubbledx[i] = (random.nextInt() % 4);
	}

    public void paint(Graphics g)
    {
    	if(run) return;
		draw = true;
    	I2Back.draw(g, Play.PLAYGROUNDXPOS, 0);
   		if(I2Sides.loaded)
   		{
   			I2Sides.draw(g, 0, 0);
   			I2Sides.draw(g, 0, 0, Graphics.RIGHT);
   		}
   		drawBubbles(g);
	    int yMOD = idMenu;
	    if((MENU == 0) || (MENU == -1)) {
	    	if(MENU == -1) yMOD = -idMenu;
	    }

	    if ((MENU >= -1) && (MENU <= 1))
	    {
	    	for(int i=0; i < 7; i++)
	    	{
	    		// Row i is drawn (i-2) spacings from centre with text (i+iOption+6)%7+5, one of
	    		// ids 5..11; for the centre row this is (iOption+1)%7+5, so iOption 6 centres text
	    		// 5.
	    		mu.print(g, 0, yMOD + (i - 2) * MENUSPACING, (i+iOption+6)%7+5, Graphics.VCENTER | Graphics.HCENTER);
	    		// This reduces to iOption == 1 on the centre row with no slide running; the on/off
	    		// label for bVibrate (text 72 or 73) is added there.
	    		if(((((i+iOption+5)%7)==1) && i==2) && (idMenu == 0)) {
	    			if(bVibrate)
	    				mu.print(g, 15, yMOD + (i - 2) * MENUSPACING + 11, 72, Graphics.VCENTER | Graphics.HCENTER);
	    			else
	    				mu.print(g, 15, yMOD + (i - 2) * MENUSPACING + 11, 73, Graphics.VCENTER | Graphics.HCENTER);
	    		}
	    	}
	    }

	   	if(MENU == 2)
			{
			   	if(I2Loose != null)
			   	{
			   		I2Loose.draw(g, 0, 0, Graphics.BOTTOM);
			   		if(I2Sides.loaded)
			   		{
			   			I2Sides.draw(g, 0, 0);
			   			I2Sides.draw(g, 0, 0, Graphics.RIGHT);
			   		}
			   	}
				mu.print(g, 0, -10, 19, Graphics.VCENTER | Graphics.HCENTER);
				mu.print(g, 1, -1, 3, Graphics.BOTTOM);
				// Returns before frame++ and before I2Front, so the lose screen neither advances
				// the animation counter nor gets the menu frame drawn over it.
				draw = false;
				return;
			}
			if (MENU == 6)
			{
				mu.print(g, 0, -mu.iCharSpacingY, 20 + iMini*3, Graphics.VCENTER | Graphics.HCENTER);
				mu.print(g, 0, 0, 21 + iMini*3, Graphics.VCENTER | Graphics.HCENTER);
				mu.print(g, 0, mu.iCharSpacingY, 22 + iMini*3, Graphics.VCENTER | Graphics.HCENTER);
			}
			if (MENU == 5)
			{
				// Pages 0..2 show texts 29+2*iMini and 30+2*iMini; page 3 shows texts 35..38.
				if(iMini < 3)
				{
					mu.print(g, 0, -mu.iCharSpacingY >> 1, 29 + iMini*2, Graphics.VCENTER | Graphics.HCENTER);
					mu.print(g, 0, mu.iCharSpacingY >> 1, 30 + iMini*2, Graphics.VCENTER | Graphics.HCENTER);
				}
				else
				{
					mu.print(g, 0, -(mu.iCharSpacingY*3) >> 1, 35, Graphics.VCENTER | Graphics.HCENTER);
					mu.print(g, 0, -mu.iCharSpacingY >> 1, 36, Graphics.VCENTER | Graphics.HCENTER);
					mu.print(g, 0, mu.iCharSpacingY >> 1, 37, Graphics.VCENTER | Graphics.HCENTER);
					mu.print(g, 0, mu.iCharSpacingY*3 >> 1, 38, Graphics.VCENTER | Graphics.HCENTER);
				}
			}
			if (MENU == 3)
			{
				mu.print(g, 0, 35, 6, 2);
				int starty = SCREENHEIGHT>>1;
				int iHalfSize = (mu.iCharSpacingY>>1);
				// The first row starts two line heights above mid-screen, and each row is
				// iCharSpacingY+3 lower.
				starty -= iHalfSize * 4;
				for (int i = 0; i < 4; i++)
				{
					mu.cheatPrint(g, 30, starty, rs.sHiscore[i]);
					mu.printValue(g, -30, starty, rs.iHiscore[i], Graphics.RIGHT);
					starty += mu.iCharSpacingY + 3;
				}
			}
			if (MENU == 7)
			{
				if(keyboard != null) keyboard.paint(g);
				mu.printValue(g, 0, 0, frame & 127);
			}
			if (MENU == 8)
			{
				mu.print(g, 0, 0, 71, Graphics.VCENTER | Graphics.HCENTER);
				mu.printValue(g, 0, mu.iCharSpacingY + 1, (iStartLevel + 1), Graphics.VCENTER | Graphics.HCENTER);
			}
			if (MENU == 4)
			{
				if (iShowBoss>0)
				{
					if (I2Boss != null)
					{
						I2Boss.drawFrame(g, 0, -mu.iCharSpacingY*2 - 8, getAnimFrame(), Graphics.VCENTER | Graphics.HCENTER);
					}
					// Boss n uses texts 37+3n to 39+3n, so boss 1 shows texts 40, 41 and 42.
					mu.print(g, 0, 0, (37 + iShowBoss*3), Graphics.VCENTER | Graphics.HCENTER);
					mu.print(g, 0, mu.iCharSpacingY, (38 + iShowBoss*3), Graphics.VCENTER | Graphics.HCENTER);
					mu.print(g, 0, mu.iCharSpacingY<<1, (39 + iShowBoss*3), Graphics.VCENTER | Graphics.HCENTER);
				}
			}
			// Drawn after the state content so the front image lies over it; the soft key labels
			// then go on top.
			I2Front.draw(g, 0, 0);
			if (MENU == 7)
			{
				mu.print(g, 1, -1, 3, Graphics.BOTTOM);
				mu.print(g, -1, -1, 2, Graphics.RIGHT | Graphics.BOTTOM);
			}
			if (MENU == 1)
			{
				if(iOption != 1)
					mu.print(g, 1, -1, 3, Graphics.BOTTOM);
				else if(iOption == 1)
					mu.print(g, 1, -1, 18, Graphics.BOTTOM);
			}
			else
			{
				if(MENU == 3)
					mu.print(g, 1, -1, 17, Graphics.BOTTOM);
				if ((MENU == 5) || (MENU == 6))
					mu.print(g, 1, -1, 3, Graphics.BOTTOM);
				if (MENU == 4)
				{
					mu.print(g, 1, -1, 4, Graphics.BOTTOM);
					mu.print(g, 1, -3, 17, Graphics.RIGHT | Graphics.BOTTOM);
				}
				if (MENU == 8)
				{
					mu.print(g, 1, -1, 3, Graphics.BOTTOM);
					mu.print(g, 1, -3, 17, Graphics.RIGHT | Graphics.BOTTOM);
				}
			}
			frame ++;
			draw = false;
   		}
		
	void runBubbles()
	{
		for (int i = 0; i < NOFBUBBLES; i++)
		{
			iBubblex[i] += iBubbledx[i];
			iBubbley[i] -= 2;
			if((random.nextInt() % 5)==2)
				iBubbledx[i] = random.nextInt() % 4;
			iBubbleFrame[i] ++;
			// A bubble rises 2 pixels per tick and now and then gets a new dx; once y passes above
			// -I2Bubble.dy it is placed again by newBubble.
			if (iBubbley[i] < -I2Bubble.dy)	newBubble(i);
		}
	}
	//////////////////////////////////////////////////////////////
	//	move the bubbles, handle menu states
	//////////////////////////////////////////////////////////////
	public boolean run()
    {
    	runBubbles();
    	// Select is key 5 or menu_left. Both are cleared so that one press acts only once, except
    	// in name entry, where the keyboard reads these keys itself.
    	boolean b = ((mukey.key_num[5] | mukey.menu_left) && (MENU != 7));
		if(MENU != 7)
		{	
			mukey.key_num[5] = false;
			mukey.menu_left = false;
		}
		run = true;
    	// All the state checks run in order within one call, so any branch that switches state
    	// clears b; otherwise the same press would also act in the new state.
    	if((MENU == 6) && b)
    		if(++iMini == 3)
			{
				b = false;
				MENU = 1;
			}
   	if((MENU == 5) && b)
			if(++iMini == 4)
			{
				b = false;
				MENU = 1;
			}
   	if((MENU == 3) && b)
		{
				MENU = 1;
				iOption = 0;
				b = false;
		}
   	// menu_right returns to the main menu on the gallery option. Select or right steps forward and
   	// left steps back, wrapping around: with 3 bosses, left from boss 1 shows boss 3. With no
   	// bosses, any of these keys just returns.
   	if(MENU == 4)
   	{
   		if(mukey.menu_right)
   		{
   			mukey.menu_right = false;
   			MENU = 1;
   			iOption = 2;
   		}

   		if(b | mukey.left | mukey.right)
			{
				mukey.right = false;
				b = false;
				if(iBossesDone > 0)
				{
					int iOldBoss = iShowBoss;
					if(mukey.left)
					{
						iShowBoss = iShowBoss - 1;
						if(iShowBoss <= 0) iShowBoss = iBossesDone;
					}
					else
					{
						iShowBoss ++;
						if(iShowBoss > iBossesDone) iShowBoss = 1;
					}
	    			// A boss image is loaded only when the boss shown has changed.
	    			if(iOldBoss != iShowBoss)
	    			{
						I2Boss = new Image2("/gfx/boss_" + iShowBoss + ".png", 3, 2, true);
						System.gc();
	    			}
				}
				else
				{
					MENU = 1;
					iOption = 2;
				}
			}
			mukey.left = false;
   	}
		if((MENU == 0) || (MENU == -1))
		{
			// The slide moves 3 pixels per tick and ends after 13 ticks (39/3); only then does
			// iOption take nextMENU.
			idMenu += 3;
			if(idMenu >= MENUSPACING)
			{
				// wait until the current frame has been painted
		    	while(draw)
		    	{
		    	}
			    	idMenu = 0;
				iOption = nextMENU;
				MENU = 1;
			}
		}
		if(MENU == 1)
    	{
    		if(iOption == 1)
    			if(idMenu == 0)
						if(b)
    				{
							bVibrate = !bVibrate;
							// useMusic is copied before startMusic is called, because startMusic
							// does nothing while useMusic is false.
							mukey.useMusic = bVibrate;
    					if(bVibrate) mukey.startMusic(0);
    					else mukey.stopMusic(0);
    				}
    		// Up slides to the next option and down to the previous one, wrapping in 0..6; down
    		// from 0 gives 6.
    		if(mukey.key_num[2] | mukey.up)
    		{
				nextMENU = (iOption + 1) % 7;
				MENU = -1;
    		}
    		if(mukey.key_num[8] | mukey.down)
    		{
				nextMENU = (iOption + 6) % 7;
				MENU = 0;
    		}
    		if(b)
    		{
				if(iOption == 4)
				{
					run = false;
					return false;
				}
				if(iOption==6)
				{
					// With no boss freed, the game starts straight at level 0; otherwise the
					// start-level choice opens.
					if(iBossesDone == 0)
					{
						iStartLevel = 0;
						run = false;
						return false;
					}
					b = false;
					MENU = 8;
				}
				if(iOption==5)
				{
					MENU = 6;
					iMini = 0;
				}
				if(iOption==3)
				{
					MENU = 5;
					iMini = 0;
				}
				if(iOption==2)
				{
					MENU = 4;
					iMini = 0;
					iShowBoss = 0;
					if(iBossesDone != 0)
					{
						I2Boss = new Image2("/gfx/boss_1.png", 3, 2, true);
						iShowBoss = 1;
					}
				}
				if(iOption==0)
				{
					MENU = 3;
				}
    		}
    	}

    	if(MENU == 2)
    	{
    		// Saves a higher freed-boss count first, then goes to name entry if iScore earns a
    		// table place, or else back to option 6.
    		if(b)
    		{
				if(iBossesDone < iBossesFreed)
				{
					iBossesDone = iBossesFreed;
					rs.saveInt(1, iBossesDone);
					rs.save();
				}
				if(rs.entersHiscore(iScore))
	    		{
			    		MENU = 7;
						I2Loose = null;
				    	System.gc();
						keyboard = new Keyboard(SCREENWIDTH, SCREENHEIGHT, 24, 28, 104, 80, 43, 88, mu, mukey, "", 3);
	    		}
				else
				{
				    	MENU = 1;
					iOption = 6;
				}
    		}
		}
		if((MENU == 7) && (keyboard != null))
		{
			// When the keyboard finishes, the name in mu.sName is stored with iScore and saved,
			// and the table is shown.
			if(!keyboard.run())
			{
				sName = mu.sName;
				rs.addHiscore(sName, iScore);
				rs.save();
				keyboard = null;
				System.gc();
	    		mukey.resetKeys();
				MENU = 3;
				iOption = 6;
			}
		}
		// Start levels step by 5 from 0 up to iBossesDone*5, staying below 49. With 2 bosses,
		// right goes 0, 5, 10, 0 and left from 0 gives 10; with 10 bosses, left from 0 gives 50,
		// which is capped to 45.
		if(MENU == 8)
		{
			if((mukey.left | mukey.key_num[4]))
    		{
    			mukey.left = false;
		    	mukey.key_num[4] = false;
    			iStartLevel -= 5;
    			if(iStartLevel < 0) 
    			{
				iStartLevel = iBossesDone * 5;
				if(iStartLevel > 51-6) iStartLevel = 51-6;
    			}
    		}
    		if((mukey.right | mukey.key_num[6]))
    		{
    			mukey.right = false;
		    	mukey.key_num[6] = false;
    			iStartLevel += 5;
    			if((iStartLevel > iBossesDone * 5) || (iStartLevel >=51-2)) iStartLevel = 0;
    		}
    		if(b)
    		{
    			run = false;
    			return false;
    		}
    		else if(mukey.menu_right)
    		{
    			mukey.menu_right = false;
				MENU = 1;
    		}
    	}
    	// Lets paint() draw again; returning true keeps the menu active.
    	run = false;
    	return true;
    }
}
