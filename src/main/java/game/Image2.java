/*
 * Holds an image resource split into a grid of px by py frames, each dx by dy pixels. The image
 * loads at construction or, failing that, on the first draw call. Each draw method clips to the
 * part of the screen that is visible, using the static SCREENWIDTH and SCREENHEIGHT that
 * GameScreen sets to 128. drawFrame moves the whole sheet so the chosen frame lands at x, y. The
 * alignment variants add an offset from the screen edges before delegating.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Image2 {

	public Image im;
	private String name;
	private int px = 1;
	private int py = 1;
	public int wi = 0, he = 0;
	/**
	 * Size of one frame, set by load() as wi / px and he / py.
	 */
	public int dx = 1, dy = 1;
	public boolean loaded;
	/**
	 * Static, so every instance clips against the same screen size.
	 */
	public static int SCREENWIDTH = 128;
	public static int SCREENHEIGHT = 128;

	public Image2(String cName, int cpx, int cpy, boolean load) {
		name = cName;
		px = cpx;
		py = cpy;
		im = null;
		loaded = false;
		if (load)
			load();
	}

	public void deLoad() {
		im = null;
		loaded = false;
	}

	public void draw(Graphics g, int x, int y, int ALIGNMENT) {
		// Retries the load; if it still fails nothing is drawn.
		if (!loaded) {
			load();
		}
		if (!loaded) {
			return;
		}
		int nx = 0;
		int ny = 0;
		if (((ALIGNMENT & Graphics.BOTTOM) != 0))
			ny = SCREENHEIGHT-dy;
		if (((ALIGNMENT & Graphics.RIGHT) != 0))
			nx = SCREENWIDTH-dx;
		// Centring is checked after the edge flags, so it overrides them, e.g. with RIGHT and dx
		// 20, nx becomes 108 and then x is added.
		if (((ALIGNMENT & 2) != 0)) //2: center horizontally
			nx = (SCREENWIDTH-dx)/2;
		if (((ALIGNMENT & 1) != 0)) //1: center vertically
			ny = (SCREENHEIGHT-dy)/2;
		draw(g, nx+x, ny+y);
	}

	public void draw(Graphics g, int x, int y) {
		if (!loaded) {
			load();
		}
		if (!loaded) {
			return;
		}
		int nowx = x; //x position can be <0
		int nowy = y;
		int tx = wi;
		int ty = he;
		// Shrinks the clip to what fits, e.g. x 100 and wi 40 give tx 28; x -10 gives tx 30 from
		// 0, while the image is still drawn at -10.
		if (nowx + wi > SCREENWIDTH)
			tx = SCREENWIDTH - nowx;
		if (nowy + he > SCREENHEIGHT)
			ty = SCREENHEIGHT - nowy;
		if (nowx < 0) {
			tx = tx + nowx;
			nowx = 0;
		}
		if (nowy < 0) {
			ty = ty + nowy;
			nowy = 0;
		}
		g.setClip(nowx, nowy, tx, ty);
		g.drawImage(im, x, y, 0);
	}

	public void drawFrame(Graphics g, int x, int y, int frame) {
		if (!loaded) {
			load();
		}
		if (!loaded) {
			return;
		}
		int nowx = x; //x position can be <0
		int nowy = y;
		int tx = dx;
		int ty = dy;
		if (nowx + dx > SCREENWIDTH)
			tx = SCREENWIDTH - nowx;
		if (nowy + dy > SCREENHEIGHT)
			ty = SCREENHEIGHT - nowy;
		if (nowx < 0) {
			tx = tx + nowx;
			nowx = 0;
		}
		if (nowy < 0) {
			ty = ty + nowy;
			nowy = 0;
		}
		g.setClip(nowx, nowy, tx, ty);
		// Frames are numbered row by row, e.g. px 4 and frame 6 give column 2 and row 1, so the
		// sheet is drawn at x - 2 * dx, y - dy.
		int x1 = frame % px;
		if (x1 < 0)
			x1 = -x1;
		int y1 = frame / px;
		int x2 = x - x1 * dx;
		int y2 = y - y1 * dy;
		g.drawImage(im, x2, y2, 0);
	}
	public void drawFrame(Graphics g, int x, int y, int frame, int ALIGNMENT) {
		if (!loaded) {
			load();
		}
		if (!loaded) {
			return;
		}
		int nx = 0;
		int ny = 0;
		if (((ALIGNMENT & Graphics.BOTTOM) != 0))
			ny = SCREENHEIGHT-dy;
		if (((ALIGNMENT & Graphics.RIGHT) != 0))
			nx = SCREENWIDTH-dx;
		if (((ALIGNMENT & 2) != 0)) //2: center horizontally
			nx = (SCREENWIDTH-dx)/2;
		if (((ALIGNMENT & 1) != 0)) //1: center vertically
			ny = (SCREENHEIGHT-dy)/2;
		drawFrame(g, nx+x, ny+y, frame);
	}

	/**
	 * Any exception, such as a resource that cannot be read or a px or py of zero, leaves loaded
	 * false, and the draw methods then return without drawing.
	 */
	public boolean load() {
		try {
			im = Image.createImage(name);
			wi = im.getWidth();
			he = im.getHeight();
			dx = wi / px;
			dy = he / py;
			loaded = true;
		} catch (Exception e) {
			loaded = false;
		}
		return loaded;
	}

}
