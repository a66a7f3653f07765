/*
 * Draws text with a bitmap font, holds the translated strings that callers pick by number, tracks
 * key state and plays MIDI tracks. The constructor picks a language, loads the font image, reads
 * the matching section of trad.txt into sTrad and works out each string's pixel width. The aligned
 * print and printValue use those widths to place text. keyPressed and keyReleased set and clear
 * direction, soft-key and digit flags, which callers poll and clear themselves; resetKeys clears
 * all of them.
 */
package game;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class MultiOutPut
{
	private final static int MAXNOFMIDIWAVES = 3;
	private static int MAXNOFTRADS = 80;
	public int SCREENWIDTH, SCREENHEIGHT;
	private Image2[] I2;
	private int[] 	iTradSize;		//size of each individual rendered string[]


	public int	  	iCharSizeX;
	private int 	iCharSizeY;
	public int	  	iCharSpacingX;
	public int	  	iCharSpacingY;
	private int	  	iDrawCharDeltaSizeX = 1;
	private int	  	iDrawCharDeltaSizeY = 1;
	private int	  	iSpaceSize = 0;

	private static final String sGfx = "/gfx/";
	private static final String sSfx = "/sfx/";
	private int		iNofTrads	= 0;
	Image			imFont = null;

	boolean up = false, down = false, left = false, right = false, menu_left = false, menu_right = false;
	boolean[] 	key_num = new boolean[10];
	/**
	 * Each action matches two entries, in the order up, down, left, right, menu_left, menu_right.
	 * The '1' and '3' entries equal Canvas.KEY_NUM1 and KEY_NUM3, so those keys also set key_num.
	 */
	int[] 		codes = new int[] {-1, -1, -2, -2, -3, -3, -4, -4, -7, '1', -5, '3'};

	public MultiOutPut(int SCREENWIDTH, int SCREENHEIGHT, int iCharFontNr, int alterCharSpace)
	{
		this.SCREENWIDTH = SCREENWIDTH;
		this.SCREENHEIGHT = SCREENHEIGHT;

		iDrawCharDeltaSizeX = alterCharSpace;
		sTrad = new String[MAXNOFTRADS];
		iTradSize = new int[MAXNOFTRADS];
		I2 = new Image2[MAXNOFTRADS];
		for(int i = 0; i<MAXNOFTRADS;i++)
		{
			I2[i] =null;
		}
		// The language comes from game_2.sLang, then the device locale, then "en"; if loadTrad
		// finds no matching section, it is run again with "en".
		sLanguage = game_2.sLang;
		if(sLanguage == null) sLanguage = System.getProperty("microedition.locale");
		if(sLanguage == null) sLanguage = "en";
		
			try
			{
				imFont = Image.createImage(sGfx + "RegularFont"+ iCharFontNr +".png");
			}
			catch (IOException ex)
			{
				System.out.println("Didnt find the font file (.png)");
			}
		// the font image holds 13 x 5 characters
		iCharSizeX = imFont.getWidth()/13;
		iCharSizeY = imFont.getHeight()/5;
		iCharSpacingX = iCharSizeX + iDrawCharDeltaSizeX;
		iCharSpacingY = iCharSizeY + iDrawCharDeltaSizeY;
		// A space advances half the character spacing plus one pixel.
		iSpaceSize = (iCharSpacingX / 2) + 1;
		if(!loadTrad())
		{
			sLanguage = "en";
			loadTrad();
		}
		// A string's width is iCharSpacingX per glyph plus iSpaceSize per space, minus the
		// trailing gap when the last character is not a space: "AB C" with spacing 8, space 5 and
		// delta 1 gives 29 - 1 = 28.
		boolean b = false;
		for (int i = 0; i < iNofTrads; i++)
		{
			iTradSize[i] = 0;
			for (int j = 0; j < sTrad[i].length(); j++)
			{
				b = false;
				if (sTrad[i].charAt(j) == ' ')
					iTradSize[i] += iSpaceSize;
				else
				{
					b = true;
					iTradSize[i] += iCharSpacingX;
				}
			}
			if(b)
				iTradSize[i] -= iDrawCharDeltaSizeX ;
		}
		resetKeys();
    	System.gc();
	}
	boolean bFileExists(String sFile)
	{
		return getClass().getResourceAsStream(sFile) != null;
	}
 	public void cheatPrint(Graphics g, int x, int y, String s)
	{
		print(g, x, y, s);
	}
 	public void freeImages()
	{
		for (int i = 0; i < iNofTrads; i++)
		{if(I2[i] != null)
			I2[i].deLoad();
		}
    	System.gc();
	}
 	public void freeMusicnSFX()
	{
	}


	private void print(Graphics g, int x, int y, String s)
	{
		int 	iAdd = 0;
		int len = s.length();
		for (int i = 0; i < len; i++)
		{
			boolean bspace = false;
			// Digits become glyphs 52..61, and any other character keeps its code as the glyph
			// index. The glyph is at column a%13, row a/13: 'C' maps to 28, which is column 2, row
			// 2.
			int a = s.charAt(i);
			if(a == ' ') bspace = true;
			if ((a >= 'a') && (a <= 'z')) a -= 'a'; //a-z -> 0-25
			else if ((a >= 'A') && (a <= 'Z')) a -= 65-26; //A-Z -> 26-51
			else if ((a >= '0') && (a <= '9')) a += 4;

			iAdd = iCharSpacingX;
			if (bspace) iAdd = iSpaceSize;
			else 
			{
				int srcx = (a % 13) * iCharSizeX;
				int srcy = (a / 13) * iCharSizeY;
				// Glyphs starting at or below the screen bottom are skipped, and glyphs crossing
				// it are cut. The clip exposes one cell while the whole font image is drawn
				// shifted so that cell lands at x, y.
				if(y<SCREENHEIGHT)
				{
					int draw_size_y = iCharSizeY;
					if((y+iCharSizeY) > SCREENHEIGHT)
						draw_size_y = SCREENHEIGHT - y;
					g.setClip(x, y, iCharSizeX, draw_size_y);
					g.drawImage(imFont, x - srcx, y - srcy, 0);
				}
			}
			x += iAdd;
		}
	}

	private static int iMusicRunning = 0;
	private Player[] pMidi = new Player[MAXNOFMIDIWAVES];
	void stopMusic(int i)
	{
		try
		{
			if(pMidi[i] != null) pMidi[i].stop();
		}
		catch (Exception e)
		{
			System.out.println("ERROR: stopMusic " + i);
		}
	}
    void startMusic(int i)
    {
		if(!useMusic) return;
		// Only one track plays at a time. Players are created and prefetched on first use, then
		// rewound on each start.
		stopMusic(iMusicRunning);
		try
		{
			if(pMidi[i] == null)
			{
				pMidi[i] = Manager.createPlayer(getClass().getResourceAsStream(sSfx + "sound" + i + ".mid"), "audio/midi");
				pMidi[i].prefetch();
				if(i == 0) pMidi[i].setLoopCount(-1); //the menu music loops
			}
			pMidi[i].setMediaTime(0);
			pMidi[i].start();
			iMusicRunning = i;
		}
		catch (Exception e)
		{
			System.out.println("ERROR: startMusic " + i);
		}
    }

	public String   sName;
	public String   sTrad[];		//contains all translations

	public void keyPressed(int code) {
		if ((code == codes[0]) || (code == codes[1]))		up = true;
		if ((code == codes[2]) || (code == codes[3]))		down = true;
		if ((code == codes[4]) || (code == codes[5]))		left = true;
		if ((code == codes[6]) || (code == codes[7]))		right = true;
		if ((code == codes[8]) || (code == codes[9]))		menu_left = true;
		if ((code == codes[10]) || (code == codes[11]))		menu_right = true;
		if((code>=Canvas.KEY_NUM0) && (code<=Canvas.KEY_NUM9)) key_num[code-Canvas.KEY_NUM0] = true;
	}
	public void keyReleased(int code)
	{
		if ((code == codes[0]) || (code == codes[1]))		up = false;
		if ((code == codes[2]) || (code == codes[3]))		down = false;
		if ((code == codes[4]) || (code == codes[5]))		left = false;
		if ((code == codes[6]) || (code == codes[7]))		right = false;
		if ((code == codes[8]) || (code == codes[9]))		menu_left = false;
		if ((code == codes[10]) || (code == codes[11]))	menu_right = false;
		if((code>=Canvas.KEY_NUM0) && (code<=Canvas.KEY_NUM9)) key_num[code-Canvas.KEY_NUM0] = false;
	}

	public boolean  useMusic = true;
	public static String sLanguage = null;
	boolean loadTrad()
	{
		iNofTrads = 0;

		int iLen = sLanguage.length();
		
		byte tempByte[] = new byte[1];
		byte language[] = sLanguage.getBytes();
		InputStream is = getClass().getResourceAsStream("/level/trad.txt");
		boolean	bFound = false;// loops over all brackets [] 
		try
		{
			// Looks for '[' (byte 91) and compares the next iLen bytes with the language, then
			// skips to ']' (93). Only that prefix is compared. Reaching end of file throws, so the
			// method returns false.
			while(!bFound)
			{
				if(is.read(tempByte) < 0) throw new IOException();
				if(tempByte[0]==91)
				{
					bFound=true;
					for(int i1 = 0; i1 < iLen; i1++)
					{
						is.read(tempByte);
						if(tempByte[0] != language[i1])
						{
							i1 = iLen;
							bFound = false;
						}
					}
					while(tempByte[0] != 93)
					{
						if(is.read(tempByte) < 0) throw new IOException();
					}
				}
			}
	
			String ret1 = "";
			is.read(tempByte);		//13
			is.read(tempByte);		//10
			
			
			// Each CR-ended line becomes the next sTrad entry, numbered from 0, and each byte
			// becomes one char. After CR, the LF is skipped and the first byte of the next line is
			// read, so a line starting with '[' ends the section.
			while(tempByte[0] != 91) //read lines until the next [ is reached
			{
			is.read(tempByte);
				if(tempByte[0]==13)		//string is done
				{
					is.read(tempByte);		//10
					is.read(tempByte);		//new line
					sTrad[iNofTrads] = ret1;
					ret1 = "";
					iNofTrads ++;
				}
				if(tempByte[0]!=91)
					ret1 = ret1 + (char)tempByte[0];
			}
			return true;
		}
		catch(IOException e)
		{
			System.out.println("ERROR: chargement trad.txt");
			return false;
		}
		finally
		{
			try { is.close(); } catch(IOException e) {}
		}
	}
	
	/**
	 * A string with an image in I2 is drawn from that image. Otherwise RIGHT right-aligns, BOTTOM
	 * puts the text on the bottom edge, 2 centres horizontally and 1 centres vertically, and later
	 * checks override earlier ones. Width 40 centred on a 128-wide screen starts at 44, plus x.
	 */
	public void print(Graphics g, int x, int y, int nr, int aligning) // aligning: 8 = right, 0x20 = bottom, 2 = h-center, 1 = v-center
	{
		int offsetx = 0;
		int offsety = 0;

		if(I2[nr] != null)
		{
			I2[nr].draw(g, x, y, aligning);
		}
		else
		{
			if((aligning & Graphics.RIGHT) != 0)			offsetx = SCREENWIDTH - iTradSize[nr];
			if((aligning & Graphics.BOTTOM) != 0)			offsety = SCREENHEIGHT - iCharSizeY;
			if((aligning & 2) != 0)			offsetx = (SCREENWIDTH - iTradSize[nr]) >> 1;
			if((aligning & 1) != 0)			offsety = (SCREENHEIGHT - iCharSizeY) >> 1;
			print(g, offsetx + x, offsety + y, nr);
		}
	}

	public void print(Graphics g, int x, int y, int nr)
	{
		if(I2[nr]!=null)
		{
			I2[nr].draw(g, x, y);
		}
		else
		{
			print(g, x, y, sTrad[nr]);
		}
	}

	public void printKeyboardChar(Graphics g, int x, int y, char c)
	{
		print(g, x, y, "" + c);
	}
	public void printKeyboardName(Graphics g, int x, int y)
	{
		print(g, x, y, sName);
	}
	public void printValue(Graphics g, int x, int y, int value, int aligning)
	{
		int offsetx = 0;
		int offsety = 0;
		// The width is one cell plus one spacing per extra digit, so 345 measures iCharSizeX +
		// 2*iCharSpacingX. Values below 10 count as one cell.
		int iSize = iCharSizeX;
		int i = value;
		for(i=value;i>9;i/=10) iSize += iCharSpacingX;
		
		if((aligning & Graphics.RIGHT) != 0)			offsetx = SCREENWIDTH - iSize;
		if((aligning & Graphics.BOTTOM) != 0)			offsety = SCREENHEIGHT - iCharSizeY;
		if((aligning & 2) != 0)			offsetx = (SCREENWIDTH - iSize) >> 1;
		if((aligning & 1) != 0)			offsety = (SCREENHEIGHT - iCharSizeY) >> 1;
		cheatPrint(g, offsetx + x, offsety + y, "" + value);
	}
	public void printValue(Graphics g, int x, int y, int value)
	{
		print(g, x, y, "" + value);
	}
	public void resetKeys()
	{
		for(int i=0;i<10;i++) key_num[i] = false;
		up = false;
		down = false;
		left = false;
		right = false;
		menu_left = false;
		menu_right = false;
	}
}
