/*
 * Shows an on-screen letter grid for entering a name. paint() lays out the letters A to Z in a
 * grid of 7 columns by 4 rows, with columns 5 and 6 of the bottom row merged into one wide cell.
 * It then draws the cursor box and the name typed so far. Each frame run() reads the direction and
 * select flags from mukey, moves the cursor with wraparound and appends letters to mu.sName, up to
 * maxlength. It returns false when the wide cell is selected.
 */
package game;

import javax.microedition.lcdui.Graphics;

public class Keyboard {
	
	private int SCREENWIDTH, SCREENHEIGHT;
	private int xpos=0;
	private int ypos=0;
	private MultiOutPut mu;
	private MultiOutPut mukey;
	private Image2 back;
	private int BOARDX1, BOARDY1, BOARDX2, BOARDY2; //Boundaries...
	private int maxlength;
	private int namex, namey; //Upper left corner of the text resulting...
	
	//constructor
	public Keyboard(int SCREENWIDTH, int SCREENHEIGHT,
					int BOARDX1, int BOARDY1, int BOARDX2, int BOARDY2, int namex, int namey,
					MultiOutPut mu, MultiOutPut mukey, String nowname, int maxlength) {
		
		back=null;
		this.mu=mu;
		this.mukey=mukey;
		mu.sName = "";
		this.SCREENWIDTH=SCREENWIDTH;
		this.SCREENHEIGHT=SCREENHEIGHT;
		this.maxlength=maxlength;
		this.BOARDX1=BOARDX1;
		this.BOARDX2=BOARDX2;
		this.BOARDY1=BOARDY1;
		this.BOARDY2=BOARDY2;
		this.namex=namex;
		this.namey=namey;
	}
	
	public void paint(Graphics g) {
		
		int letter = 65; //A starting at ASCII65
		// Cell size, e.g. a board 112 pixels wide gives xb 16, and xs centres a character inside
		// its cell.
		int xb = (BOARDX2-BOARDX1)/7;
		int xs = xb/2-mu.iCharSizeX/2;
		int yb = (BOARDY2-BOARDY1)/4;
		int ys = yb/2-mu.iCharSpacingY/2;
		for(int y=0; y<4; y++)
			for(int x=0; x<7; x++) {
				// Skips the two merged cells of the bottom row, so the 26 remaining cells take
				// codes 65 to 90.
				if(x<5||y<3) {
					mu.printKeyboardChar(g, BOARDX1+xs+x*xb, BOARDY1+ys+y*yb, (char)letter);
					letter++;
				}
			}
		//Paint arrow for backspace...
		mu.print(g, BOARDX1+xs+5*xb-2, BOARDY1+ys+3*yb, 1);
		
		//Write the resulting name...
		g.setClip(0, 0, SCREENWIDTH, SCREENHEIGHT);
		g.setColor(0, 0, 0);
		// The merged cell gets a box two cells wide.
		if ((xpos==5||xpos==6)&&ypos==3) {
			g.drawRect(BOARDX1+xb*5, BOARDY1+ypos*yb, xb*2-1, yb-1);
		}
		else {
			g.drawRect(BOARDX1+xpos*xb, BOARDY1+ypos*yb, xb-1, yb-1);
		}
		mu.print(g, namex, namey, 0);
		// The name starts after the label in mu.sTrad[0], allowing iCharSizeX + 2 pixels per label
		// character.
		mu.printKeyboardName(g, namex+mu.sTrad[0].length()*(mu.iCharSizeX+2), namey);

		//Paint the small buttons...		
		mu.print(g, 0, 0, 3, Graphics.BOTTOM);
		mu.print(g, 0, 0, 2, Graphics.BOTTOM|Graphics.RIGHT);
   
	}
	
	//Returns false if selection has been chosen. Result written in mu.sName
	boolean run() {
		boolean pressed = false;
		if (mukey.left||mukey.key_num[4]) {
			pressed = true;
			// Moving left from column 6 of the bottom row goes to column 4, skipping the merged
			// cell; column 0 wraps to 6.
			if (ypos==3&&xpos==6) xpos = 5;
			if (--xpos < 0) xpos = 6;
		} //list left
		if (mukey.right||mukey.key_num[6]) {
			pressed = true;
			// Moving right from column 5 of the bottom row goes to -1 and then wraps to 0.
			if (ypos==3&&xpos==5) xpos = -1;
			if (++xpos > 6) xpos=0;
		} //list right
		if (mukey.up||mukey.key_num[2]) {
			pressed = true;
			// Vertical moves wrap between rows 0 and 3 and keep xpos, so reaching row 3 at column
			// 5 or 6 lands on the merged cell.
			if (--ypos < 0) ypos = 3;
		} //list up
		if (mukey.down||mukey.key_num[8]) {
			pressed = true;
			if (++ypos > 3) ypos = 0;
		} //list down
		if (mukey.menu_left||mukey.key_num[5]) {
			pressed = true;
			// The code matches the order that paint() uses, e.g. xpos 2 and ypos 1 give 74, 'J',
			// and row 3 columns 0 to 4 give 'V' to 'Z'.
			if ((xpos==5||xpos==6)&&ypos==3) return false; //Select... ends menu
			else if (mu.sName.length() < maxlength) mu.sName += "" + (char)(xpos+ypos*7+65);
		}
		// The flag is cleared here, so each press removes at most one character, and an empty name
		// is left as it is.
		if (mukey.menu_right) { //Backspace
			mukey.menu_right=false;
			if (mu.sName.length() > 0) mu.sName=mu.sName.substring(0, mu.sName.length()-1);
		}
		if (pressed)
			mukey.resetKeys();
		return true;
	}

	
}
