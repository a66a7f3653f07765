/*
 * Runs one level of a brick-breaking game whose paddle is a submarine. A level's bytes are loaded
 * into a brick grid and a set of fish, and each run call advances the paddle, rockets, fish,
 * falling bonuses, brick animations and balls; paint then draws the result. Ball positions and
 * speeds are fixed point, and moveBall uses checkImpact and BounceV to find the nearest brick
 * edge, then eraseBrick to apply the hit. Bricks are drawn once into an off-screen back buffer and
 * patched with dirtyRect and drawBrick when they change. paint computes the sub's pixel extent,
 * which run, moveBall and runBrickAnims read, and the draw flag keeps paint idle until run
 * finishes a step.
 */
package game;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public	class Play 
{
	/**
	 * Bonuses, balls, rockets, explosions, brick animations and fish are each kept as parallel
	 * arrays sized by these maxima, and a free slot is found by scanning that pool's running flag.
	 */
	private static final int 	MAXBONUS = 	10;
	private static final int 	MAXNOFLEVELS = 	50;
	private static final int 	BALLSTARTX = 	80;
	private static final int 	BALLSTARTY = 	100;
	/**
	 * In FIX units (256 per pixel), -905 is about 3.5 pixels upward per run call, and
	 * BONUSYFIXSPEED 900 is about 3.5 pixels downward.
	 */
	private static final int 	BALLYSTARTSPEED = 	-905;
	private static final int 	BONUSYFIXSPEED = 	900;
	private static final int 	MAXNOFBALLS = 10;
	private static final int 	MAXNOFROCKETS = 	2;
	private static final int 	ROCKETSPEED = (4);
	private static final int 	MAXNOFEXPLOSIONS = 4;
	private static  int 	SUBPARTSIZE = 8;
	private static  int 	HELICEDY = 9;
	/**
	 * Fixed-point shift: a value in a ...Fix field equals pixels << 8, so 256 is one pixel and
	 * >>FIX gives whole pixels.
	 */
	private static  int 			FIX = 8;
	private static  int 			HALFFIX = FIX>>1;
	/**
	 * The grid is 11 columns by 14 rows, or 154 cells, which is also the byte count of one level
	 * record.
	 */
	private static  int 		BRICKS_WIDTH = 11;
	private static  int 			BRICKS_HEIGHT = 14;
	private static  int 			BRICKS_LEVEL_SIZE = (BRICKS_WIDTH*BRICKS_HEIGHT);
	private static  int 			NOFBRICKS = 7;
	private static final int 	MAXBRICKANIMS = 20;
	private static  int 		BRICKWI = 11;
	private static  int 		BRICKHE = 6;
	private static  int 		BACKGROUNDS = 3;
	private static  int 		PLAYGROUNDYPOS = 10;
	/**
	 * 10*11+10 = 120 pixels; the ball and the sub are kept between 0 and PLAYGROUNDWIDTH-1.
	 */
	private static  int 		PLAYGROUNDWIDTH = 10*BRICKWI+10;
	
	/**
	 * Screen x of the playfield's left edge, set from the side image's width in the constructor
	 * and added to every playfield x when drawing.
	 */
	public  	static  int 	PLAYGROUNDXPOS;
	
	private static final int 	MAXNOFFISHES = 	20;
	private static final int 	FISHSPEED = 1;
	private int iFishx[] = new int[MAXNOFFISHES];
	private int iFishy[] = new int[MAXNOFFISHES];
	private int iFishxpix[] = new int[MAXNOFFISHES];
	private int iFishypix[] = new int[MAXNOFFISHES];
	private int iFishWidth[] = new int[MAXNOFFISHES];
	private int iFishHeight[] = new int[MAXNOFFISHES];
	private boolean bFishUp[] = new boolean[MAXNOFFISHES];
	private boolean bFishDown[] = new boolean[MAXNOFFISHES];
	private boolean bFishLeft[] = new boolean[MAXNOFFISHES];
	private boolean bFishRight[] = new boolean[MAXNOFFISHES];
	private int iFishMove[] = new int[MAXNOFFISHES];
	private int iFishImage[] = new int[MAXNOFFISHES];
	private Image2 I2Fish[] = null;
	boolean dontrun = false;
	/**
	 * Width and height in brick cells for each fish type 0..19, used for the front-cell checks in
	 * moveFish; types 10..19 use the boss images.
	 */
	private int iFishWi[] = {2,2,2,1,2,1,1,2,2,1,4,4,4,4,4,4,4,4,4,4};
	private int iFishHe[] = {2,2,2,1,1,1,1,2,2,3,4,4,4,4,4,4,4,4,4,4};
	/**
	 * True for types that swim horizontally and false for vertical ones; loadLevel picks the
	 * direction flags from this.
	 */
	private boolean bFishTypeLeftRight[] = {false,false,true,true,true,false,false,true,true,true,true,false,false,true,true,false,true,true,true,false};
	
	private int iFishes;
	private boolean bFishRunning[] = new boolean[MAXNOFFISHES];
	
	/**
	 * Nearest vertical-edge (V) and horizontal-edge (H) hit found so far in one moveBall step: the
	 * brick cell and its squared distance in fixed point.
	 */
	int iVBrickx,iVBricky,iVL2Fix;
	int iHBrickx,iHBricky,iHL2Fix;
	boolean bHBounce,bVBounce,bInside;
	Image2 I2Back = null;
	Image IBackBuffer = null;
	int iBackBufferwi,iBackBufferhe;
	boolean bDrawing = false;
	boolean bPause = false;
	
	boolean bVibrate;
	MultiOutPut mu;
	GameScreen cGscr;
	/**
	 * Lives left; the game ends when a lost ball takes this below 0.
	 */
	public	int iLife = 5;
	
	private int iBallxFix[] = new int[MAXNOFBALLS];
	private int iBallyFix[] = new int[MAXNOFBALLS];
	private int iBallxSpeedFix[] = new int[MAXNOFBALLS];
	private int iBallySpeedFix[] = new int[MAXNOFBALLS];
	private boolean bBallInGame[] = new boolean[MAXNOFBALLS];
	private boolean bBallMagnetic[] = new boolean[MAXNOFBALLS];
	private int iNofBalls = 0;
	Image2 I2Ball = null;
	private int BALLRADIUS = 3;
	
	private boolean bMagneticBalls;
	private boolean bRockets;
	private boolean bRocketRunning[] = new boolean[MAXNOFROCKETS];
	private int iRocketx[] = new int[MAXNOFROCKETS];
	private int iRockety[] = new int[MAXNOFROCKETS];
	private boolean bRocketLeft[] = new boolean[MAXNOFROCKETS];
	
	private int iExplosionx[] = new int[MAXNOFEXPLOSIONS];
	private int iExplosiony[] = new int[MAXNOFEXPLOSIONS];
	private int iExplosionFrame[] = new int[MAXNOFEXPLOSIONS];
	private boolean bExplosionRunning[] = new boolean[MAXNOFEXPLOSIONS];
	
	/**
	 * Sub speed (iSubXAcc) and its change per run (iSubXAccAcc), both clamped to plus or minus
	 * iSubXAccMax.
	 */
	private int iSubXAcc = 0;
	private int iSubXAccAcc = 0;
	
	/**
	 * Sub's pixel extent within the playfield, written by paint and read by run, moveBall and
	 * runBrickAnims.
	 */
	private int iSubLeftMostPixel,iSubRightMostPixel;
	/**
	 * While this is set, ball 0 waits on the sub and moveBall moves nothing until key_num[5]
	 * launches it.
	 */
	private boolean bFirstMagneticBall;
	/**
	 * Makes the next eraseBrick destroy its brick at once; eraseBrick clears it again.
	 */
	private boolean bEraseAnyway;
	
	/**
	 * Hit count per cell, reset to 0 by loadLevel; it also serves as the frame index when a
	 * damaged brick is redrawn.
	 */
	int iAnim[][] = new int[BRICKS_WIDTH][BRICKS_HEIGHT];
	Image2 I2Bricks[] = new Image2[NOFBRICKS];
	
	private int iBrickAnimx[] = new int[MAXBRICKANIMS];
	private int iBrickAnimy[] = new int[MAXBRICKANIMS];
	private int iBrickAnimBrickNr[]= new int[MAXBRICKANIMS];
	private int iBrickAnimFrame[]= new int[MAXBRICKANIMS];
	private boolean bBrickAnimRunning[]= new boolean[MAXBRICKANIMS];
	
	private int iBonusx[] = new int[MAXBONUS];
	private int iBonusyFix[] = new int[MAXBONUS];
	private int iBonusType[] = new int[MAXBONUS];
	private boolean bBonusRunning[] = new boolean[MAXBONUS];
	private Image2 I2Bonus = null;
	/**
	 * Hammer bonus: balls pass through bricks and destroy each one they enter without bouncing.
	 */
	private boolean bBallDestroy;
	private boolean bBonusProtectionLine;
	private int iBonusProtectionLineYPos;
	Random random;
	/**
	 * Number of paint calls left during which the lost-ball message flashes.
	 */
	private int  iFlashLostBall;
	private static final int	iBonusProtectionLineHeight=8;
	/**
	 * Counts down, in run calls, how long the protection line stays fully raised; each pickup adds
	 * 90.
	 */
	private int iBonusProtectionLineTime;
	
	int 	SCREENHEIGHT;
	int 	SCREENWIDTH;
	public  int iScore;
	public  int iLevel;
	public  int iMaxLevel= 0;
	
	Image2 I2Interface1;
	Image2 I2Interface2;
	Image2 I2SubLeft;
	Image2 I2SubMiddle;
	Image2 I2SubRight;
	Image2 I2SubPart;
	Image2 I2SubHelice;
	private Image2 I2Rocket;
	private Image2 I2Explosion;
	Image2 I2WinScreen;
	Image2 I2Sides = null;
	
	
	private boolean bWinScreen;
	private int iWinx;
	private int iSubXPos;
	private int iSubYPos;
	
	/**
	 * Current extra length of each sub side in pixels; run steps it by 1 toward
	 * iSubSize*SUBPARTSIZE.
	 */
	private int iSubPixelSize;
	private int iSubSize;
	private static int iSubXAccMax=9;
	public boolean cheat=false;
	
	public void sleep(int iVal) 
	{
		try{Thread.sleep(iVal);} catch (InterruptedException e) {}
	}
	private int frame = 0;
	public Play(int iLevelp,int iWidth,int iHeight,MultiOutPut mu,boolean bVibratep,GameScreen cGscrp) 
	{
		// Loads level iLevelp right away, so the grid, fish and back buffer are ready before the
		// first run. loadLevel runs before I2Fish is assigned, which is why reset tests I2Fish for
		// null.
		bLevel = new byte[BRICKS_WIDTH][BRICKS_HEIGHT];
		iLevel = iLevelp;
		SCREENWIDTH = iWidth;
		SCREENHEIGHT = iHeight;
		this.mu = mu;
		bVibrate = bVibratep;
		this.cGscr = cGscrp;
		random = new Random();
		 
		iScore = 0;
		
		iFlashLostBall = 0;
		I2Ball  = new Image2("/gfx/ball.png",1,1,true);
		I2Interface1  = new Image2("/gfx/interface_1.png",1,1,true);
		I2Interface2  = new Image2("/gfx/interface_2.png",1,1,true);
		I2SubLeft  = new Image2("/gfx/submarine_1.png",1,1,true);
		I2SubMiddle  = new Image2("/gfx/submarine_2.png",1,1,true);
		I2SubRight  = new Image2("/gfx/submarine_3.png",1,1,true);
		I2SubPart  = new Image2("/gfx/submarine_4.png",1,1,true);
		I2SubHelice  = new Image2("/gfx/helice.png",4,1,true);
		I2Bonus  = new Image2("/gfx/bonus.png",9,1,true);
		I2Rocket  = new Image2("/gfx/rocket.png",4,1,true);
		I2Explosion = new Image2("/gfx/explode.png",5,2,true);
		I2WinScreen  = new Image2("/gfx/winning_submarine.png",1,1,false);
		I2Sides  = new Image2("/gfx/sides_128x128.png",1,1,true);
		
		// Without the side image the playfield starts at screen x 0.
		if(I2Sides.loaded)PLAYGROUNDXPOS = I2Sides.dx; else PLAYGROUNDXPOS =0;
		
		loadBricks();
		loadLevel(iLevel);
		I2Fish = new Image2[MAXNOFFISHES];
		// Ten fish and ten boss images fill the 20 slots. Only I2Fish[4] is loaded here, because
		// the protection line draws it and reset deloads every slot except index 4.
		for(int iF=0;iF<10;iF++)
		{
			I2Fish[iF] = new Image2("/gfx/fish_"+(iF+1)+".png",3,2,false);
		}
		I2Fish[4].load();
		for(int iF=0;iF<10;iF++)
		{
			I2Fish[10+iF] = new Image2("/gfx/boss_"+(iF+1)+".png",3,2,false);
		}
		
		mu.stopMusic(0); 
		dontrun = false;
	}
	// Checks whether the ball path crosses the segment x=iXPix, iY1Pix..iY2Pix (axes swapped when bVert is false)
	boolean BounceV(int iXPix,int iY1Pix,int iY2Pix,int iBallNr,boolean bVert)
	{
		int iBouncex1F,iBouncey1F,iBouncey2F,iBouncex2F,iTempVar;
		int iLinexF,iLiney1F,iLiney2F;
		int iDXF1,iDXF2;
		int iDYF1,iDYF2,iDYF3;
		int iX2F1;
		int iXF2;
		int iX2F2;
		int iL2Fix;
		
		// Converts the segment to fixed point to match the ball coordinates. With bVert false the
		// ball's x and y are swapped, so the same routine tests horizontal edges.
		iLinexF = iXPix<<FIX;
		iLiney1F = iY1Pix<<FIX;
		iLiney2F = iY2Pix<<FIX;
			
		if(bVert)
		{
			iBouncex1F = iBallxFix[iBallNr];
			iBouncey1F = iBallyFix[iBallNr];
			iBouncex2F = iBallxFix[iBallNr]+iBallxSpeedFix[iBallNr];
			iBouncey2F = iBallyFix[iBallNr]+iBallySpeedFix[iBallNr];
		}
		else
		{
			iBouncey1F = iBallxFix[iBallNr];
			iBouncex1F = iBallyFix[iBallNr];
			iBouncey2F = iBallxFix[iBallNr]+iBallxSpeedFix[iBallNr];
			iBouncex2F = iBallyFix[iBallNr]+iBallySpeedFix[iBallNr];
		}
			
		// Quick rejects: the move from the current to the next position must straddle the line and
		// overlap the segment's span.
		if( (iBouncex1F < iLinexF) && (iBouncex2F < iLinexF))return false;
		if( (iBouncex1F > iLinexF) && (iBouncex2F > iLinexF))return false;
		
		iTempVar = min(iLiney1F,iLiney2F);
		if( (iBouncey1F < iTempVar) && (iBouncey2F < iTempVar))return false;
		iTempVar = max(iLiney1F,iLiney2F);
		if( (iBouncey1F > iTempVar) && (iBouncey2F > iTempVar))return false;
		
		// A move parallel to the line can't cross it.
		if(iBouncex1F==iBouncex2F)return false;
		iDXF1 = iLinexF-iBouncex1F;	
		iDYF1 = iLiney1F-iBouncey1F;	
		iDYF2 = iLiney2F-iBouncey1F;	
		iDXF2 = iBouncex2F-iBouncex1F;	
		iDYF3 = iBouncey2F-iBouncey1F;
	
		if(iDXF1==0)return false;
		// iX2F2 comes from the ball's travel along the segment (iDYF3), scaled by its travel
		// across (iDXF2) over its distance to the line (iDXF1). A hit needs iX2F2 between the
		// segment ends measured from the ball, iDYF1..iDYF2, so the smaller end must be passed
		// first, as checkImpact does.
		iX2F2 = ((((iDYF3)*iDXF2)/iDXF1)>>FIX);
		
		if(iX2F2 >= iDYF1)
		{
			if(iX2F2 <= iDYF2)
			{
				// Squared distance, kept in FIX scale by shifting each product. It replaces
				// iVL2Fix or iHL2Fix only when smaller, so across all edges the nearest wins and
				// true means a new nearest was found.
				iXF2 = ((iX2F2*iX2F2)>>FIX);
				iX2F1 = ((iDXF1*iDXF1)>>FIX);
				iL2Fix = iXF2+iX2F1;
				if(bVert)
				{
					if(iL2Fix<iVL2Fix)
					{
						iVL2Fix = iL2Fix;
						bVBounce = true;
						return true;
					}
				}
				else
				{
					if(iL2Fix<iHL2Fix)
					{
						iHL2Fix = iL2Fix;
						bHBounce = true;
						return true;
					}
				}
						
			}
		}
		return false;
	}
	/**
	 * Takes the first free slot; with all MAXNOFBALLS in play the new ball is dropped silently.
	 * New balls start non-magnetic.
	 */
	void addBall(int iXFix,int iYFix,int iXSpeedFix,int iYSpeedFix)
	{
		int iBallNr;
		for(iBallNr=0;iBallNr<MAXNOFBALLS;iBallNr++)
		{
			if(!bBallInGame[iBallNr])break;
		}
		if(iBallNr==MAXNOFBALLS)return;
		iNofBalls++;
		iBallxFix[iBallNr] = iXFix;
		iBallyFix[iBallNr] = iYFix;
		iBallxSpeedFix[iBallNr] = iXSpeedFix;
		iBallySpeedFix[iBallNr] = iYSpeedFix;
		bBallMagnetic[iBallNr] = false;
		bBallInGame[iBallNr] = true;
	}
	/**
	 * Adds 50 points even when every bonus slot is busy. The bonus starts at the brick's top-left,
	 * with x in pixels and y in fixed point, and a random type 0..8 that matches the nine cases in
	 * runBrickAnims.
	 */
	void addBonus(int iXPos,int iYPos)
	{
		iScore +=50;
		int iBonusNr = 0;
		for(iBonusNr=0;iBonusNr<MAXBONUS;iBonusNr++)
		{
			if(!bBonusRunning[iBonusNr])
			{
				bBonusRunning[iBonusNr] = true;
				iBonusx[iBonusNr] = iXPos*(BRICKWI);
				iBonusyFix[iBonusNr] = iYPos*(BRICKHE)<<FIX;
				iBonusType[iBonusNr] = Math.abs(random.nextInt()%9);
				return;			
			}
		}	
	}
	/**
	 * Starts the break animation at frame iAnim, the brick's hit count, so runBrickAnims plays the
	 * remaining frames up to 8; with every slot busy nothing is shown.
	 */
	void addBrickAnim(int iXPos,int iYPos,int iBrickNumber,int iAnim)
	{
		int iBrickAnimNr = 0;
		for(iBrickAnimNr=0;iBrickAnimNr<MAXBRICKANIMS;iBrickAnimNr++)
		{
			if(!bBrickAnimRunning[iBrickAnimNr])
			{
				bBrickAnimRunning[iBrickAnimNr] = true;
				iBrickAnimx[iBrickAnimNr] = iXPos*(BRICKWI);
				iBrickAnimy[iBrickAnimNr] = iYPos*(BRICKHE);
				iBrickAnimBrickNr[iBrickAnimNr] = iBrickNumber;
				iBrickAnimFrame[iBrickAnimNr] = iAnim;
				return;			
			}
		}
	}											
	/**
	 * An explosion is shown for 40 paint calls using image frame iExplosionFrame>>2 (0..9); when
	 * the pool is full the new one is dropped.
	 */
	void addExplosion(int iXPos,int iYPos)
	{
		for(int iExpl=0;iExpl<MAXNOFEXPLOSIONS;iExpl++)
		{
			if(!bExplosionRunning[iExpl])
			{
				iExplosionx[iExpl] = iXPos;
				iExplosiony[iExpl] = iYPos;
				iExplosionFrame[iExpl] = 0;
				bExplosionRunning[iExpl] = true;
				return;
			}
		}
	}
	
	/**
	 * Appends at index iFishes with both a cell and a pixel position; reset sets iFishes back to 0
	 * before a level loads.
	 */
	void addFish(int iXPos,int iYPos,int iImageNr,int iWidth,int iHeight,boolean bLeft,boolean bRight,boolean bUp,boolean bDown)
	{
		iFishx[iFishes] = iXPos;
		iFishy[iFishes] = iYPos;
		iFishxpix[iFishes] = iXPos*(BRICKWI);
		iFishypix[iFishes] = iYPos*(BRICKHE);
		iFishImage[iFishes] = iImageNr;
		iFishWidth[iFishes] = iWidth;
		iFishHeight[iFishes] = iHeight;
		bFishUp[iFishes] = bUp;
		bFishDown[iFishes] = bDown;
		bFishLeft[iFishes] = bLeft;
		bFishRight[iFishes] = bRight;
		bFishRunning[iFishes] = true;
		iFishes++;
		
 	}
	
	/**
	 * Tests the four edges of the brick grown by BALLRADIUS on each side, since the ball is
	 * tracked by its centre. Left and right edges use vertical mode, while top and bottom use
	 * swapped axes, and each accepted edge records this cell as the one hit.
	 */
	void checkImpact(int iXPos,int iYPos,int iBallNr)
	{
		int iXBrickPix= iXPos*(BRICKWI);
		int iYBrickPix= iYPos*(BRICKHE);
		int iBX1Pix =iXBrickPix+BRICKWI+BALLRADIUS;
		int iBY1Pix =iYBrickPix+BRICKHE+BALLRADIUS;
		int iLX1Pix =iXBrickPix-BALLRADIUS;
		int iLY1Pix =iYBrickPix-BALLRADIUS;
		if(BounceV(iLX1Pix,iLY1Pix,iBY1Pix,iBallNr,true))
		{
			iVBrickx = iXPos ; 
			iVBricky = iYPos ; 
		}
		if(BounceV(iBX1Pix,iLY1Pix,iBY1Pix,iBallNr,true))
		{
			iVBrickx = iXPos ; 
			iVBricky = iYPos ; 
		}
		if(BounceV(iLY1Pix,iLX1Pix,iBX1Pix,iBallNr,false))
		{
			iHBrickx = iXPos ; 
			iHBricky = iYPos ; 
		}
		if(BounceV(iBY1Pix,iLX1Pix,iBX1Pix,iBallNr,false))
		{
			iHBrickx = iXPos ; 
			iHBricky = iYPos ; 
		}
			
	}
	/**
	 * The count drops only if the slot was live, so a repeat call doesn't lower iNofBalls a second
	 * time.
	 */
	void deleteBall(int iBallNr)
	{
		if(bBallInGame[iBallNr])iNofBalls--;
		bBallInGame[iBallNr] = false;
	}
	/**
	 * Restores the background in a back-buffer rectangle by clipping to it and drawing the whole
	 * background. The clip stays set, so a following drawBrick draws only inside that cell.
	 */
	void dirtyRect(int iX,int iY,int iWidth,int iHeight)
	{
		
		if(gBack==null)gBack = IBackBuffer.getGraphics();
		gBack.setClip(iX,iY,iWidth,iHeight);
		gBack.drawImage(I2Back.im,0,0,0);
		
	}
	/**
	 * Break animations and falling bonuses are drawn straight to the screen on each paint, not
	 * into the back buffer.
	 */
	void drawAnims(Graphics g)
	{
		int iBrickAnimNr = 0;
	
		for(iBrickAnimNr=0;iBrickAnimNr<MAXBRICKANIMS;iBrickAnimNr++)
		{
			if(bBrickAnimRunning[iBrickAnimNr])
			{
				// Brick numbers start at 1, while I2Bricks is 0-based.
				I2Bricks[iBrickAnimBrickNr[iBrickAnimNr]-1].drawFrame(g,iBrickAnimx[iBrickAnimNr]+PLAYGROUNDXPOS,iBrickAnimy[iBrickAnimNr]+PLAYGROUNDYPOS,iBrickAnimFrame[iBrickAnimNr]);
			
				
			}
		}
		for(int iBonusNr=0;iBonusNr<MAXBONUS;iBonusNr++)
		{
			if(bBonusRunning[iBonusNr])
			{
				I2Bonus.drawFrame(g,iBonusx[iBonusNr]+PLAYGROUNDXPOS,(iBonusyFix[iBonusNr]>>FIX)+PLAYGROUNDYPOS,iBonusType[iBonusNr]);
				
			}
		}
		
	}
	/**
	 * Draws into the back buffer at playfield-relative pixels; iBrickNr here is already 0-based.
	 */
	private void drawBrick(int iBrickX,int iBrickY,int iBrickNr,int iFrame)
	{
		
		if(gBack==null)gBack = IBackBuffer.getGraphics();
		I2Bricks[iBrickNr].drawFrame(gBack,iBrickX*BRICKWI,(iBrickY*BRICKHE),iFrame);
	}
	/**
	 * Draws every brick of bLevel into the back buffer at frame 0, once per level; values above
	 * NOFBRICKS are not drawn.
	 */
	private void drawBricks()
	{
		int iBrickHeight,iBrickWidth;
		int iBrickNr;
		if(gBack==null)gBack = IBackBuffer.getGraphics();
		
		for(iBrickHeight = 0;iBrickHeight<BRICKS_HEIGHT;iBrickHeight++)
		{
			for(iBrickWidth = 0;iBrickWidth<BRICKS_WIDTH;iBrickWidth++)
			{
				iBrickNr = bLevel[iBrickWidth][iBrickHeight];
				if(iBrickNr>0)
				{
					if(iBrickNr<=NOFBRICKS)
					{
						I2Bricks[iBrickNr-1].drawFrame(gBack,iBrickWidth*BRICKWI,(iBrickHeight*BRICKHE),0);
					}
				}
			}
		}
		
	}

	/**
	 * Applies one hit to a cell: types 1 to 3 need 1 hit, types 4 to 6 need 2 to 4, and type 7
	 * needs 30. For type 5, the first two hits score 15 each and redraw the brick damaged, and the
	 * third scores 30, starts the break animation and empties the cell.
	 */
	void eraseBrick(int iXPos,int iYPos)
	{
		if(iXPos<0)return;
		if(iYPos<0)return;
		if(iXPos>=BRICKS_WIDTH) return;
		if(iYPos>=BRICKS_HEIGHT)return;	
		int iBrickNr = bLevel[iXPos][iYPos];
		int iNofHitsRequired = 1;
		// A type-1 brick releases a falling bonus.
		if(iBrickNr==1)//Bonus
		{
			addBonus(iXPos,iYPos);
			
		}
		if((iBrickNr>=4)&&(iBrickNr<=6))
		{
			iNofHitsRequired += (iBrickNr-3);
		}
		if(iBrickNr==7){
			iNofHitsRequired = 30;
		}
		// The counter rises even on type 7, so its 30th hit breaks it; hammer mode or a rocket hit
		// skips straight to destruction.
		if((++iAnim[iXPos][iYPos]!=iNofHitsRequired)&&(!bBallDestroy)&&(!bEraseAnyway))
		{
			if(iBrickNr==7)//Solid non destroyable
			{
			}
			else
			{
				iScore +=(iNofHitsRequired*5);
				dirtyRect(iXPos*(BRICKWI),iYPos*(BRICKHE),BRICKWI,BRICKHE);
				drawBrick(iXPos,iYPos,iBrickNr-1,iAnim[iXPos][iYPos]);
			}
		}

		else
		{
			iScore +=(iNofHitsRequired*10);
		
			
			dirtyRect(iXPos*(BRICKWI),iYPos*(BRICKHE),BRICKWI,BRICKHE);
			addBrickAnim(iXPos,iYPos,iBrickNr,iAnim[iXPos][iYPos]);
			bLevel[iXPos][iYPos] = 0;
		}
		// Cleared after every call, so the rocket override applies to one brick only.
		bEraseAnyway = false;
		
	}
	/**
	 * Anything outside the grid reads as empty, so callers may probe past the edges.
	 */
	int getBrick(int iXPos,int iYPos)
	{
		if (iXPos < 0 )return(0);
		if (iYPos < 0 )return(0);
		if(iXPos >= BRICKS_WIDTH )return(0);
		if(iYPos >= BRICKS_HEIGHT )return(0);
		return(bLevel[iXPos][iYPos]);

	}
	/**
	 * Tests a fixed-point point against the brick rectangle grown by BALLRADIUS, borders included.
	 */
	boolean insideBrick(int iXPix,int iYPix,int iXPos,int iYPos)
	{
		int iXPixel1,iXPixel2,iYPixel1,iYPixel2;
		
		iXPixel1 = iXPos*BRICKWI-BALLRADIUS;
		iYPixel1 = iYPos*BRICKHE-BALLRADIUS;
		iXPixel2 = (iXPos+1)*BRICKWI+BALLRADIUS;
		iYPixel2 = (iYPos+1)*BRICKHE+BALLRADIUS;
		iXPixel1<<=FIX;
		iYPixel1<<=FIX;
		iXPixel2<<=FIX;
		iYPixel2<<=FIX;
		if(iXPix<iXPixel1)return false;
		if(iYPix<iYPixel1)return false;
		if(iXPix>iXPixel2)return false;
		if(iYPix>iYPixel2)return false;
		return true;
		
	}
	
	private void loadBricks()
	{
		int i;

		// Types 1..6 load brick_1..6 and the last slot, type 7, loads the solid image; each sheet
		// has 8 frames.
		for (i=0;i<NOFBRICKS-1;i++)
		{
			I2Bricks[i]  = new Image2("/gfx/brick_"+(i+1)+".png",8,1,true);
		} 	
		I2Bricks[i]  = new Image2("/gfx/brick_solid.png",8,1,true);
	}	
	
	void loadLevel(int iLevell)
	{
		int iBrickWidth,iBrickHeight,iBrickOffset,n;
		byte[] bLevelBuffer;
		InputStream ift;
		// Clears balls, fish and animations and rebuilds the back buffer before reading, so no
		// state from the previous level survives.
		reset();
		setupBackBuffer(iLevell);
		bLevelBuffer = new byte[BRICKS_LEVEL_SIZE];
		ift = getClass().getResourceAsStream("/level/clu.clu");
		n = 0;
		try
		{
			// Each record is BRICKS_LEVEL_SIZE+4 bytes with a 4-byte header, so level 3 skips
			// 158*2+4 = 320 bytes. If reading fails, the buffer keeps its zeros and the level is
			// empty.
			ift.skip((BRICKS_LEVEL_SIZE+4)*(iLevell-1)+4);
			ift.read(bLevelBuffer,0,BRICKS_LEVEL_SIZE);
			ift.close();
		} catch (IOException e) {}
		
 
		iBrickOffset = 0;
		for(iBrickHeight=0;iBrickHeight<BRICKS_HEIGHT;iBrickHeight++)
		{
			for(iBrickWidth=0;iBrickWidth<BRICKS_WIDTH;iBrickWidth++)
			{
				// Bytes 0..7 are brick types, while a byte of 8 or more marks a fish cell, which
				// is then cleared to empty.
				if(bLevelBuffer[iBrickOffset]>=8)
				{
					int iFish;
					// n = byte-8 gives fish type n/3 and direction n%3: 0 means left or up and 1
					// means right or down, depending on the type, and with 2 no fish is added. For
					// example, byte 14 gives n 6, type 2, moving left.
					n = bLevelBuffer[iBrickOffset]-8;
					iFish = n/3;
					if(bFishTypeLeftRight[iFish])
					{
						int iM = n%3;
						if(iM==0)addFish(iBrickWidth,iBrickHeight,iFish,iFishWi[iFish],iFishHe[iFish],true,false,false,false);
						if(iM==1)addFish(iBrickWidth,iBrickHeight,iFish,iFishWi[iFish],iFishHe[iFish],false,true,false,false);
					}
					else
					{
						int iM = n%3;
						if(iM==0)addFish(iBrickWidth,iBrickHeight,iFish,iFishWi[iFish],iFishHe[iFish],false,false,true,false);
						if(iM==1)addFish(iBrickWidth,iBrickHeight,iFish,iFishWi[iFish],iFishHe[iFish],false,false,false,true);
					}
					bLevelBuffer[iBrickOffset] = 0;	
				}
				// The file is row-major (offset = row*11+column), while bLevel is indexed
				// [column][row].
				bLevel[iBrickWidth][iBrickHeight] = bLevelBuffer[iBrickOffset++];
				iAnim[iBrickWidth][iBrickHeight] = 0;
				
			}
			
		}
	
		drawBricks();
		

	}
	int max(int i1,int i2)
	{
		if(i1>i2){return i1;}else{return i2;}
	}
	int min(int i1,int i2)
	{
		if(i1<i2){return i1;}else{return i2;}
	}
	
	/**
	 * Moves ball iBallNr one step or handles one reflection. True means the speed changed without
	 * a move and the caller should call again; false ends this ball's step for the run. The sub,
	 * protection line, walls and bottom are tested before bricks.
	 */
	boolean moveBall(int iBallNr)
	{
		int iLevelBallx;
		int iLevelBally;
    bHBounce=bVBounce=bInside=false; 
		// Each step starts with a far "nearest hit", so any real edge crossing beats it.
		iVL2Fix = (10000<<FIX);
		iHL2Fix = (10000<<FIX);
    int iNewLevelXFound=0;
    int iNewLevelYFound=0;
		
		if(bFirstMagneticBall)return false;
		// Paddle hit: the next y passes below the sub top while the current y is on or above it,
		// and x lies within the sub extent widened by the radius.
		if(((iBallyFix[iBallNr]+iBallySpeedFix[iBallNr])>>FIX) > iSubYPos)
		{
			 if((((iBallyFix[iBallNr])>>FIX) <= iSubYPos)&&((iBallxFix[iBallNr]>>FIX)>=(iSubLeftMostPixel-BALLRADIUS))&&((iBallxFix[iBallNr]>>FIX)<=(iSubRightMostPixel+BALLRADIUS)))
			 {
				 if(bMagneticBalls)
				 {
					iBallxSpeedFix[iBallNr] = 0;
					iBallySpeedFix[iBallNr] = 0;
					iBallyFix[iBallNr] = ((iSubYPos-(I2Ball.dy>>1))<<FIX);
					bBallMagnetic[iBallNr] = true;
					return false;
				 }
				 // The new x speed is the offset from the sub centre times 64 in FIX units, so a
				 // ball 10 pixels right of centre gets 640, or 2.5 pixels per run to the right.
				 iBallxSpeedFix[iBallNr] = ((((iBallxFix[iBallNr]>>FIX)-((iSubRightMostPixel+iSubLeftMostPixel)>>1)))<<6);
				 iBallySpeedFix[iBallNr] = -iBallySpeedFix[iBallNr];
				 return true;
			 }
		}
		// The line forces an upward speed without ending the step, so walls and bricks are still
		// checked.
		if( (bBonusProtectionLine) && ((iBallyFix[iBallNr]>>FIX) <= (iBonusProtectionLineYPos))&&( ((iBallyFix[iBallNr]+iBallySpeedFix[iBallNr])>>FIX) >= (iBonusProtectionLineYPos) ) )
		{
			iBallySpeedFix[iBallNr] = -Math.abs(iBallySpeedFix[iBallNr]);
		}  
    if((((iBallxFix[iBallNr]+iBallxSpeedFix[iBallNr])>>FIX)-(BALLRADIUS)) < 0) {
        iBallxSpeedFix[iBallNr] = - iBallxSpeedFix[iBallNr];
        return true;                                              
    } 
    
    if((((iBallyFix[iBallNr]+iBallySpeedFix[iBallNr])>>FIX)-(BALLRADIUS)) < 0) {
			iBallySpeedFix[iBallNr] = - iBallySpeedFix[iBallNr];
			return true;
		}
		
    if(((((iBallxFix[iBallNr]+iBallxSpeedFix[iBallNr])>>FIX)+(BALLRADIUS)) >= PLAYGROUNDWIDTH )) {
			iBallxSpeedFix[iBallNr] = - iBallxSpeedFix[iBallNr];
			return true;
     }
    
    // Passing the bottom removes the ball; run charges a life once no ball is left.
    if(((((iBallyFix[iBallNr]+iBallySpeedFix[iBallNr])>>FIX)+(BALLRADIUS)) > SCREENHEIGHT )) {
			deleteBall(iBallNr);
			return(false);
		}
    
    // Range of cells the swept ball could touch, padded by two radii plus 2 pixels and then
    // clamped to the grid. For x moving from 50 to 52 pixels this gives columns (50-8)/11 = 3 to
    // (52+8)/11 = 5.
    int iXBMin = (((min(iBallxFix[iBallNr],iBallxFix[iBallNr]+iBallxSpeedFix[iBallNr])>>FIX)-BALLRADIUS-BALLRADIUS-2)/BRICKWI);
    int iYBMin = (((min(iBallyFix[iBallNr],iBallyFix[iBallNr]+iBallySpeedFix[iBallNr])>>FIX)-BALLRADIUS-BALLRADIUS-2)/BRICKHE);
    int iXBMax = (((max(iBallxFix[iBallNr],iBallxFix[iBallNr]+iBallxSpeedFix[iBallNr])>>FIX)+BALLRADIUS+BALLRADIUS+2)/BRICKWI);
    int iYBMax = (((max(iBallyFix[iBallNr],iBallyFix[iBallNr]+iBallySpeedFix[iBallNr])>>FIX)+BALLRADIUS+BALLRADIUS+2)/BRICKHE);
    
    if(iXBMin < 0){iXBMin = 0;}
    if(iYBMin < 0){iYBMin = 0;}
    if(iXBMax >= BRICKS_WIDTH){iXBMax = BRICKS_WIDTH-1;}
    if(iYBMax >= BRICKS_HEIGHT){iYBMax = BRICKS_HEIGHT-1;}
    
    // Hammer mode: destroys every brick the next position lies in, then moves on regardless.
    if(bBallDestroy)
    {
      for(iLevelBallx = iXBMin;iLevelBallx<=iXBMax;iLevelBallx++)
      {
        for(iLevelBally = iYBMin;iLevelBally<=iYBMax;iLevelBally++)
        {
          if(getBrick(iLevelBallx,iLevelBally)!=0)
          {
            if(insideBrick( ((iBallxFix[iBallNr]+iBallxSpeedFix[iBallNr])),((iBallyFix[iBallNr]+iBallySpeedFix[iBallNr])),iLevelBallx,iLevelBally))
            {
              eraseBrick(iLevelBallx,iLevelBally);
            }
          }
        }
      }
      iBallxFix[iBallNr] += iBallxSpeedFix[iBallNr];
      iBallyFix[iBallNr] += iBallySpeedFix[iBallNr];
			return false;
    }
    
    for(iLevelBallx = iXBMin;iLevelBallx<=iXBMax;iLevelBallx++)
    {
       for(iLevelBally = iYBMin;iLevelBally<=iYBMax;iLevelBally++)
       {
          if(getBrick(iLevelBallx,iLevelBally)!=0)
          {
            checkImpact(iLevelBallx,iLevelBally,iBallNr);
            if(insideBrick(iBallxFix[iBallNr]+iBallxSpeedFix[iBallNr],iBallyFix[iBallNr]+iBallySpeedFix[iBallNr],iLevelBallx,iLevelBally))
            {
              bInside = true;
              iNewLevelXFound = iLevelBallx;
              iNewLevelYFound = iLevelBally;
						}
					}
        }
    }
    // No edge was crossed. If the next position is still inside a brick, both speeds reverse and
    // that brick is hit without moving; otherwise the ball moves.
    if( (!bVBounce) && (!bHBounce)) //If not touched
    {
      if(bInside)
      {
        {
          iBallxSpeedFix[iBallNr] = - iBallxSpeedFix[iBallNr];
          iBallySpeedFix[iBallNr] = - iBallySpeedFix[iBallNr] ;
					eraseBrick(iNewLevelXFound,iNewLevelYFound);
          return false;
        }
 	   	}
    	iBallxFix[iBallNr] += iBallxSpeedFix[iBallNr];
      iBallyFix[iBallNr] += iBallySpeedFix[iBallNr];
      return false;
     
		}		
		{
			// The nearer kind of edge wins, with vertical winning a tie. A vertical bounce returns
			// true so another step runs at once, while a horizontal bounce returns false and the
			// ball stays put this run with its y speed reversed.
			if(iVL2Fix<=iHL2Fix)
			{
				iBallxSpeedFix[iBallNr] = - iBallxSpeedFix[iBallNr] ;
				eraseBrick(iVBrickx,iVBricky);
				return true;
			}
			else 
			{	
				iBallySpeedFix[iBallNr] = - iBallySpeedFix[iBallNr] ;
				eraseBrick(iHBrickx,iHBricky);
				return false;
			}
		}
	}
	/**
	 * Fish move one whole cell at a time. When idle, the cells just ahead of the front edge are
	 * checked, and if all are empty, iFishMove is set to a cell's width or height in pixels. The
	 * fish then moves FISHSPEED pixels per call until that runs out and its cell is recomputed
	 * from the pixels, while a blocked fish waits.
	 */
	boolean moveFish(int iFishNr)
	{
		int x1=0,y1=0,x2=0,y2=0;
		boolean bCheckHorizontal;
		boolean bCheckVertical;
		
		bCheckHorizontal = false;
		bCheckVertical = false;
		
		
		 if(iFishMove[iFishNr]==0)
		 {	
			if(bFishLeft[iFishNr])
			{
				x1 = iFishx[iFishNr]-1;
				y1 = iFishy[iFishNr];
				y2 = iFishy[iFishNr]+iFishHeight[iFishNr];
				bCheckHorizontal = true;
				bCheckVertical = false;
				
			}
			if(bFishRight[iFishNr])
			{
				x1 = iFishx[iFishNr]+iFishWidth[iFishNr];
				y1 = iFishy[iFishNr];
				y2 = iFishy[iFishNr]+iFishHeight[iFishNr];
				bCheckHorizontal = true;
				bCheckVertical = false;
			}
			else if(bFishUp[iFishNr])
			{
				x1 = iFishx[iFishNr];
				x2 = iFishx[iFishNr]+iFishWidth[iFishNr];
				y1 = iFishy[iFishNr]-1;
				bCheckHorizontal = false;
				bCheckVertical = true;

			}
			else if(bFishDown[iFishNr])
			{
				x1 = iFishx[iFishNr];
				x2 = iFishx[iFishNr]+iFishWidth[iFishNr];
				y1 = iFishy[iFishNr]+iFishHeight[iFishNr];
				bCheckHorizontal = false;
				bCheckVertical = true;

			}
			if(bCheckVertical)
			{
				{
					int iBrickNr;
					boolean bFrontClear=true;
					for(int i=x1;i<x2;i++)
					{
						iBrickNr = getBrick(i,y1);
						if(iBrickNr!=0)bFrontClear = false;
					}
					if(bFrontClear){iFishMove[iFishNr] = BRICKHE/FISHSPEED;}
				}
			}
			if(bCheckHorizontal)
			{
				{
					int iBrickNr;
					boolean bFrontClear = true;
					for(int i=y1;i<y2;i++)
					{
						iBrickNr = getBrick(x1,i);
						if(iBrickNr!=0)bFrontClear = false;
					}
					if(bFrontClear){iFishMove[iFishNr] = BRICKWI/FISHSPEED;}
	
				}
			}
			
		}
		if(iFishMove[iFishNr]!=0)
		{
			if(bFishUp[iFishNr])
			{
				iFishypix[iFishNr]-=FISHSPEED;
			}	
			if(bFishDown[iFishNr])
			{
				iFishypix[iFishNr]+=FISHSPEED;
			}
			if(bFishLeft[iFishNr])
			{
				iFishxpix[iFishNr]-=FISHSPEED;
			}	
			if(bFishRight[iFishNr])
			{
				iFishxpix[iFishNr]+=FISHSPEED;
			}
			if(--iFishMove[iFishNr]==0)
			{
				iFishx[iFishNr] = iFishxpix[iFishNr]/BRICKWI; 
				iFishy[iFishNr] = iFishypix[iFishNr]/BRICKHE;
			}
		}
		// The 100 points are kept only when the fish has left the playfield; false is then
		// returned and run stops updating that fish.
		iScore +=100;
		if((iFishxpix[iFishNr]+I2Fish[iFishImage[iFishNr]].dx)<0)return false;
		if((iFishxpix[iFishNr])>(PLAYGROUNDWIDTH))return false;
		if((iFishypix[iFishNr]+I2Fish[iFishImage[iFishNr]].dy)<0)return false;
		if((iFishypix[iFishNr])>(SCREENHEIGHT-PLAYGROUNDYPOS))return false;
		iScore -=100;
		
		return(true);
	}
	/**
	 * Set by run when its step completes; until then paint draws nothing.
	 */
	private boolean draw = false;
	/**
	 * Draws the back buffer and animations, then either the win screen or the protection line,
	 * fish, balls, sub, rockets, HUD and sides, in that order, so later draws cover earlier ones.
	 * It also computes the sub extent and advances the frame counter that drives the animations.
	 */
	public void paint (Graphics g) 
	{
		if(!draw)return;
		bDrawing = true;
			
			if(IBackBuffer!=null)
			{
				g.setClip(PLAYGROUNDXPOS,PLAYGROUNDYPOS,I2Back.wi,I2Back.he);
				g.drawImage(IBackBuffer,PLAYGROUNDXPOS,PLAYGROUNDYPOS,0);
			}
			drawAnims(g);
			if(bWinScreen)
			{
				
				// The win image slides right with iWinx, and its y is (3/4 of the height +
				// iWinx)/4: at a height of 128 and iWinx 0 that is 24.
				I2WinScreen.draw(g,iWinx,(((3*SCREENHEIGHT)>>2)+iWinx)>>2);
				mu.print(g,0,0,70,Graphics.VCENTER|Graphics.HCENTER);
				if(I2Sides.loaded)
				{
					I2Sides.draw(g,0,0);
					I2Sides.draw(g,SCREENWIDTH-4,0);
				}
				bDrawing = false;
				return;
			}
			if(bBonusProtectionLine)
			{	
					// The protection line is a row of fish-4 images whose frames cycle 0, 1, 2
					// across the width.
					int iNofImages = SCREENWIDTH/I2Fish[4].dx;
					for(int i=0;i<iNofImages;i++)
					{
						I2Fish[4].drawFrame(g,i*I2Fish[4].dx+PLAYGROUNDXPOS,iBonusProtectionLineYPos+PLAYGROUNDYPOS,i%3);
					}
			}
			for(int iFishNr=0;iFishNr<iFishes;iFishNr++)
			{
				// (frame>>2)&3 with 3 mapped to 1 gives 0, 1, 2, 1, changing every 4 paints;
				// right-moving fish add 3 to use the second row of frames.
				int iFishFrame = (frame>>2)&3;
				if(iFishFrame==3)iFishFrame =1;
				
				if(bFishRight[iFishNr])iFishFrame+=3;
				I2Fish[iFishImage[iFishNr]].drawFrame(g,iFishxpix[iFishNr]+PLAYGROUNDXPOS,iFishypix[iFishNr]+PLAYGROUNDYPOS,iFishFrame);
			}
			for(int i=0;i<MAXNOFBALLS;i++)
			{
				if(!bBallInGame[i])continue;
				I2Ball.draw(g,(iBallxFix[i]>>FIX)-BALLRADIUS+PLAYGROUNDXPOS,(iBallyFix[i]>>FIX)-BALLRADIUS+PLAYGROUNDYPOS);
				g.setColor(255,255,255);
			}
			{
				// The sub is a centred middle piece with parts stretching iSubPixelSize pixels on
				// each side, end caps beyond them, and propellers. An iSubPixelSize of 8 draws
				// 8/8+1 = 2 overlapping 8-pixel parts per side.
				int iSubStart = iSubXPos-(I2SubMiddle.dx>>1);
				int iNofParts = iSubPixelSize/SUBPARTSIZE+1;
				int iSubStart2 = iSubStart-iSubPixelSize;
				int iSubStart3 = iSubStart+I2SubMiddle.dx+iSubPixelSize;
				// The extent that collisions and clamping use elsewhere is taken from this drawing
				// pass.
				iSubLeftMostPixel = iSubStart2-I2SubLeft.dx;
				iSubRightMostPixel = iSubStart3+I2SubRight.dx-1;
				// 0..5 folded at 3 gives propeller frames 0, 1, 2, 3, 2, 1.
				int iHeliceFrame = (frame>>2)%6;
				if(iHeliceFrame>3)iHeliceFrame = 6-iHeliceFrame;
				I2SubHelice.drawFrame(g,iSubStart2+PLAYGROUNDXPOS-I2SubLeft.dx-1,iSubYPos+HELICEDY+PLAYGROUNDYPOS-3,iHeliceFrame);
				I2SubHelice.drawFrame(g,iSubStart3+PLAYGROUNDXPOS-1,iSubYPos+HELICEDY+PLAYGROUNDYPOS-3,iHeliceFrame);
				for(int i=0;i<iNofParts;i++)
				{
					I2SubPart.draw(g,iSubStart2+PLAYGROUNDXPOS+(i*SUBPARTSIZE),iSubYPos+PLAYGROUNDYPOS);
					I2SubPart.draw(g,iSubStart3+PLAYGROUNDXPOS-((i+1)*SUBPARTSIZE),iSubYPos+PLAYGROUNDYPOS);
				}
				
				I2SubLeft.draw(g,iSubStart2+PLAYGROUNDXPOS-I2SubLeft.dx,iSubYPos+PLAYGROUNDYPOS);
				I2SubRight.draw(g,iSubStart3+PLAYGROUNDXPOS,iSubYPos+PLAYGROUNDYPOS);
				I2SubMiddle.draw(g,iSubStart+PLAYGROUNDXPOS,iSubYPos+PLAYGROUNDYPOS);
				
				I2SubHelice.drawFrame(g,1+iSubStart+PLAYGROUNDXPOS+((I2SubMiddle.dx-I2SubHelice.dx)>>1),iSubYPos+HELICEDY+1+PLAYGROUNDYPOS-3,iHeliceFrame);
	
			}
			if(bRockets)
			{
				for(int i=0;i<MAXNOFROCKETS;i++)
				{
					if(!bRocketRunning[i])
					{
						// Rockets not yet launched ride on the sub's ends until key_num[5] sets
						// them running.
						iRockety[i] = iSubYPos;
						if(bRocketLeft[i])iRocketx[i] = iSubLeftMostPixel; else iRocketx[i] = iSubRightMostPixel;
					}
					I2Rocket.drawFrame(g,iRocketx[i]-(I2Rocket.dx>>1)+PLAYGROUNDXPOS+2,iRockety[i]+PLAYGROUNDYPOS,frame>>1&3);
						
				}
				for(int i=0;i<MAXNOFEXPLOSIONS;i++)
				{
					if(bExplosionRunning[i])
					{
						
						I2Explosion.drawFrame(g,iExplosionx[i]+PLAYGROUNDXPOS-(I2Explosion.dx>>1),iExplosiony[i]+PLAYGROUNDYPOS-I2Explosion.dy
						,iExplosionFrame[i]>>2);
						// Explosions advance here, once per paint, not in run.
						if(++iExplosionFrame[i]==40)
						{
							bExplosionRunning[i] = false;
						}
					}
				}
			}
			{
				I2Interface1.draw(g,PLAYGROUNDXPOS,0);
				mu.printValue(g,PLAYGROUNDXPOS-73-25,2,iLife,Graphics.RIGHT);
				mu.printValue(g,PLAYGROUNDXPOS-73+19,2,iLevel,Graphics.RIGHT);
				mu.printValue(g,PLAYGROUNDXPOS-10-2,2,iScore,Graphics.RIGHT);
				
			}
			I2Interface2.draw(g,0,0,Graphics.RIGHT|Graphics.BOTTOM);
			
			if(!bPause)
			{
				mu.print(g,-7,-1,15,Graphics.BOTTOM|Graphics.RIGHT);
			}
			else
			{
					mu.print(g,-6,-1,17,Graphics.BOTTOM|Graphics.RIGHT);
					I2Interface2.draw(g,0,0,Graphics.BOTTOM);
					mu.print(g,4,-1,10,Graphics.BOTTOM);
					mu.print(g,0,0,16,Graphics.VCENTER|Graphics.HCENTER);
					
			}
			// The lost-ball message shows for 2 paints and hides for 2, over 32 paints.
			if(iFlashLostBall>0)
			{
				iFlashLostBall--;
				if(((iFlashLostBall>>1)&1)==0)
					mu.print(g,0,0,14,Graphics.VCENTER|Graphics.HCENTER);
			}
			if(I2Sides.loaded)
			{
				I2Sides.draw(g,0,0);
				I2Sides.draw(g,SCREENWIDTH-4,0);
			}
		bDrawing = false;
		frame++;
	}
	
	private void reset()	
	{
		// Fish images other than I2Fish[4] are released between levels; I2Fish is still null on
		// the first call, which comes from the constructor.
		resetBallNSub();
		iFishes = 0;
		resetAnims();
		bBonusProtectionLine = false;
		if(I2Fish!=null)
		{
			for(int i=0;i<MAXNOFFISHES;i++)
			{
				if(i==4)continue;
				I2Fish[i].deLoad();
			}
		}
		System.gc();
		for(int i=0;i<MAXNOFFISHES;i++)
		{
			iFishMove[i] = 0; 
			bFishRunning[i] = false;
		}
	}
	private void resetAnims()
	{
		for(int i=0;i<MAXBRICKANIMS;i++)
		{
			bBrickAnimRunning[i] = false;
		}
		for(int i=0;i<MAXBONUS;i++)
		{
			bBonusRunning[i] = false;
		}
	}
	private void resetBallNSub()
	{
		// Turns off rockets, hammer and magnet, clears every ball and explosion, and shrinks the
		// sub to its start size. It then places one held ball on the sub's centre: x at
		// BALLSTARTX, y half a ball height above the sub top, speed 0.
		iNofBalls = 0;
		bBallDestroy = false;
		for(int i=0;i<MAXNOFBALLS;i++)
		{
			bBallInGame[i] = false;
			bBallMagnetic[i] = false;
		}
		for(int i=0;i<MAXNOFEXPLOSIONS;i++)
		{
			bExplosionRunning[i] = false;
		}
		bRockets = false;
		bEraseAnyway = false;
		bMagneticBalls = false;
		iSubPixelSize = 1;
		iSubSize = 1;
		iSubXPos = BALLSTARTX;
		iSubYPos = BALLSTARTY;
		addBall(BALLSTARTX<<FIX,(BALLSTARTY-(I2Ball.dy>>1))<<FIX,0,0);
		bBallMagnetic[0] = true;
		bFirstMagneticBall = true;
		
	}
	public boolean run() 
	{
		// One game step, which returns false to end the game when the last life is lost or exit is
		// chosen while paused. The pause and win screens cut the step short.
		if(dontrun)return(true);
		draw =false;
		// Number keys 1 to 3 start music tracks 0 to 2; each flag is cleared once read, so a press
		// acts only once.
		if (mu.key_num[1])
		{
			mu.key_num[1] = false;
			mu.startMusic(0);
		}
		if (mu.key_num[2])
		{
			mu.key_num[2] = false;
			mu.startMusic(1);
		}
		if (mu.key_num[3])
		{
			mu.key_num[3] = false;
			mu.startMusic(2);
		}
		// While paused only the menu keys are read: right resumes, and left returns false.
		if (bPause)
		{
			if (mu.menu_right) 
			{
				mu.menu_right = false;
				bPause = false;
			}
		
			if (mu.menu_left) 
			{
				 mu.menu_left = false;
				 draw =true;
				 return(false);
			}
			draw =true;
			return(true);
		}
		if(bWinScreen)
		{
			// The win image moves 3 pixels per run until it passes the screen's right edge or the
			// player skips it.
			iWinx+=3;
			if((iWinx>SCREENWIDTH)||(mu.key_num[5])||(mu.menu_left))
			{
				mu.key_num[5] = false;
				mu.menu_left = false;
				bWinScreen = false;
				I2WinScreen.deLoad();
				System.gc();
				iLevel+=1;
				// Wraps after MAXNOFLEVELS: from level 50, iLevel becomes 51 and then (50%50)+1 =
				// 1, and iMaxLevel is then set past the last level.
				iLevel = ((iLevel-1)%MAXNOFLEVELS)+1;
				if(iLevel > iMaxLevel)
				{
					iMaxLevel = iLevel;
				}
				if(iLevel==1)
				{
					iMaxLevel =MAXNOFLEVELS+1;
				}
				loadLevel(iLevel);
			}
			draw =true;
			return(true);
		}
		
		// With no ball left, the message flashes, a life is lost, and false is returned once lives
		// reach -1; starting from 5, the sixth loss ends the game unless extra lives were picked
		// up.
		if(iNofBalls==0)
		{
			iFlashLostBall = 32;
			if(--iLife==-1)return(false);
			resetBallNSub();

		}
		// Launches held balls: x speed is 48 times the offset from the sub centre plus a random
		// -69..69, and y speed is -905 plus a quarter of |x speed|, so angled shots rise more
		// slowly. A ball 4 pixels right gives 192 plus the noise and about -857.
		if (mu.key_num[5] ){
			mu.key_num[5] = false;
			if(bMagneticBalls || bFirstMagneticBall)
			{
				for(int iBallNr=0;iBallNr<MAXNOFBALLS;iBallNr++)
				{
					if((bBallMagnetic[iBallNr] || ((iBallNr==0)&&(bFirstMagneticBall))) && bBallInGame[iBallNr])
					{
						iBallxSpeedFix[iBallNr] = (((iBallxFix[iBallNr]>>FIX)-((iSubRightMostPixel+iSubLeftMostPixel)>>1))*3)<<4;
						iBallxSpeedFix[iBallNr] += (random.nextInt()%70);
						iBallySpeedFix[iBallNr] = BALLYSTARTSPEED+Math.abs(iBallxSpeedFix[iBallNr]>>2);
					}
					bBallMagnetic[iBallNr] = false;
				}
			}
			bFirstMagneticBall = false;
			if(bRockets)
			{
				for(int i=0;i<MAXNOFROCKETS;i++)
				{
					{
						bRocketRunning[i] = true;
					}
				}
			}
		}
		// The line rises one pixel per run to 8 pixels above the bottom, stays there while its
		// time counts down, then sinks and ends at the bottom.
		if(bBonusProtectionLine)
		{
			if(iBonusProtectionLineTime!=0)
			{
				if(iBonusProtectionLineYPos>(SCREENHEIGHT-PLAYGROUNDYPOS-iBonusProtectionLineHeight))
				{
					iBonusProtectionLineYPos--;
				}
				else
				{
					iBonusProtectionLineTime--;
				}	
			}
			else
			{
				if(iBonusProtectionLineYPos<(SCREENHEIGHT-PLAYGROUNDYPOS))
				{
					iBonusProtectionLineYPos++;
				}
				else
				{
					bBonusProtectionLine = false;
				}
				
			}
		}
		// Holding a direction reverses any opposite acceleration at once and grows it by 2 per
		// run. On release, the speed falls by 2 per run toward 0.
		if(mu.key_num[4] || mu.left)
		{
			if(iSubXAccAcc>0)iSubXAccAcc = -iSubXAccAcc;
			iSubXAccAcc -= 2;
		}
		if(mu.key_num[6] || mu.right)
		{
			if(iSubXAccAcc<0)iSubXAccAcc = -iSubXAccAcc;
			iSubXAccAcc += 2;
		}
		if(!(mu.key_num[4] || mu.key_num[6] || mu.left || mu.right))
		{
			iSubXAccAcc = 0;
			if(iSubXAcc>0)iSubXAcc--;
			if(iSubXAcc>0)iSubXAcc--; //Slow down
			if(iSubXAcc<0)iSubXAcc++;
			if(iSubXAcc<0)iSubXAcc++; //Slow down
			
		}
		if(iSubXAccAcc>iSubXAccMax)iSubXAccAcc = iSubXAccMax;
		if(iSubXAccAcc<-iSubXAccMax)iSubXAccAcc = -iSubXAccMax;
	
		iSubXAcc +=iSubXAccAcc;
		if(iSubXAcc>iSubXAccMax)iSubXAcc = iSubXAccMax;
		if(iSubXAcc<-iSubXAccMax)iSubXAcc = -iSubXAccMax;
		// Each move is limited so the leftmost pixel stops at 0 and the rightmost at
		// PLAYGROUNDWIDTH-1; with the leftmost at 3 and speed -9, the sub moves only 3 pixels. The
		// extent comes from the last paint, so the checks after each branch push the sub back in
		// if it grew past a wall.
		int iSubOldXPos = iSubXPos;
	  //Move the submarine only when it is within range of the playground
	  if(iSubXAcc<0)
	  {
	    if(iSubLeftMostPixel>=(-iSubXAcc))
	    {
	      iSubXPos+= iSubXAcc;
	    }
	    else
	    {
	      iSubXPos -=iSubLeftMostPixel;
	    }
	  }
	 	if(iSubLeftMostPixel<0)iSubXPos -=iSubLeftMostPixel;
	  if(iSubXAcc>0)
	   {
	    if(iSubRightMostPixel<=(PLAYGROUNDWIDTH-iSubXAcc-1))
	    {
	      iSubXPos+= iSubXAcc;
	    }
	    else
	    {
	      iSubXPos += PLAYGROUNDWIDTH-iSubRightMostPixel-1;
	    }
	  }
	 	if(iSubRightMostPixel>=PLAYGROUNDWIDTH)iSubXPos +=PLAYGROUNDWIDTH-iSubRightMostPixel-1;
		// The sub's length eases by one pixel per run toward iSubSize*8 after a size bonus.
		if(iSubPixelSize<(iSubSize*SUBPARTSIZE))iSubPixelSize++;
		if(iSubPixelSize>(iSubSize*SUBPARTSIZE))iSubPixelSize--;
		//Keep ball above sub
		int iBallDeltaXPos = iSubXPos-iSubOldXPos;
		for(int iBall=0;iBall<MAXNOFBALLS;iBall++)
		{
			if(!bBallInGame[iBall])continue;
			if(bBallMagnetic[iBall])
			{
				iBallxFix[iBall] = (iBallxFix[iBall]>>FIX)+iBallDeltaXPos;
				if(iBallxFix[iBall]<(BALLRADIUS+1))iBallxFix[iBall] = (BALLRADIUS+1);
				if(iBallxFix[iBall]>(PLAYGROUNDWIDTH-BALLRADIUS-1))iBallxFix[iBall] = (PLAYGROUNDWIDTH-BALLRADIUS-1);
				if(iBallxFix[iBall]<iSubLeftMostPixel)iBallxFix[iBall] = iSubLeftMostPixel;
				if(iBallxFix[iBall]>iSubRightMostPixel)iBallxFix[iBall] = iSubRightMostPixel;
				iBallxFix[iBall] =iBallxFix[iBall]<<FIX;
			} 			
		}
		// Running rockets rise 4 pixels per run; on entering a brick cell a rocket explodes there
		// and destroys that brick in one hit through bEraseAnyway.
		if(bRockets)
		{
			for(int i=0;i<MAXNOFROCKETS;i++)
			{
				if(bRocketRunning[i])
				{
					iRockety[i]-=ROCKETSPEED;	
					if(iRockety[i] < -I2Rocket.dy)
					{
						bRocketRunning[i] = false;
					}
					int iBrickNr = getBrick(iRocketx[i]/BRICKWI,iRockety[i]/BRICKHE);
					if(iBrickNr!=0)
					{
						addExplosion(iRocketx[i],iRockety[i]);
						int iXPos =iRocketx[i]/BRICKWI;
						int iYPos =iRockety[i]/BRICKHE;
						bEraseAnyway = true;
						eraseBrick(iXPos,iYPos);
						bRocketRunning[i] = false;
						
					}
				}
				
			}
		}
		
		if (mu.key_num[9] && cheat){
			mu.key_num[9] = false;
			iLife=49;
		}
		
		// Fish that leave the playfield stop. When none is still running the win screen starts,
		// which also happens at once on a level with no fish.
		boolean bNoFishAlive = true;
		for(int iFishNr=0;iFishNr<iFishes;iFishNr++)
		{
			if(bFishRunning[iFishNr])
			{
				if(moveFish(iFishNr))
				bNoFishAlive = false;
				else bFishRunning[iFishNr] = false;
			}
		}
		// Animations and bonus catches are processed before the balls move.
		runBrickAnims();
    boolean bLoop = true;
			// A live ball below the screen is removed; otherwise it is stepped with moveBall until
			// that returns false, so several reflections can happen in one run.
			for(int iBallNr=0;iBallNr<MAXNOFBALLS;iBallNr++)
			{
				if(bBallInGame[iBallNr])
				if((iBallyFix[iBallNr]>>FIX)> SCREENHEIGHT)
				{
					deleteBall(iBallNr);
				}
				if(bBallInGame[iBallNr])
				{
					bLoop = true;
					while(bLoop)
					{
						bLoop = moveBall(iBallNr);
					}
				}
			}
		if(bNoFishAlive || (cheat && mu.key_num[7]))
		{
			mu.key_num[7] = false;
			if(!I2WinScreen.loaded)
			{
				I2WinScreen.load();
			}
			iWinx = -I2WinScreen.dx;
			bWinScreen = true;
		}
		 //Pause
		if (mu.menu_right)
		{
			// menu_right pauses the game from the next run.
			mu.menu_right = false;
			bPause = true;
		}
		if (mu.key_num[9] && cheat){
			mu.menu_left = false;
		}
		draw =true;
		return(true);
	} 
	/**
	 * Advances break animations up to frame 8 and drops bonuses by 900 FIX units per run. A bonus
	 * is caught when its bottom is below the sub top, its next top is above the sub bottom, and it
	 * overlaps the sub extent horizontally.
	 */
	void runBrickAnims()
	{	
		for(int i=0;i<MAXBRICKANIMS;i++)
		{
			if(bBrickAnimRunning[i])
			{
				
				if(++iBrickAnimFrame[i]>=8)
				{	
					bBrickAnimRunning[i] = false;
				}	
			}
		}
		for(int i=0;i<MAXBONUS;i++)
		{
			if(bBonusRunning[i])
			{
				iBonusyFix[i] +=BONUSYFIXSPEED;
				if((iBonusyFix[i]>>FIX) >  SCREENHEIGHT)
				{
					bBonusRunning[i] = false;
				}
				else if( ((iBonusyFix[i]>>FIX)+I2Bonus.dy) > iSubYPos )
				{
					if((iBonusyFix[i]+BONUSYFIXSPEED)>>FIX < (iSubYPos+I2SubMiddle.dy))
					{
						if((iBonusx[i]+I2Bonus.dx)>=iSubLeftMostPixel)
						{
							if(iBonusx[i]<=iSubRightMostPixel)
							{
								bBonusRunning[i] = false;
								switch(iBonusType[i])
								{
									case 0: //Smaller sub
										mu.startMusic(2);
										// Size 0 shrinks the side parts to nothing; the size stays
										// within 0..4.
										iSubSize--;
									 	if(iSubSize<0)iSubSize = 0;
										break;
									case 1: //Larger sub
										mu.startMusic(1);
									 	iSubSize++;
									 	if(iSubSize>4)iSubSize = 4;
										break;
									case 2: //Magnetic
										mu.startMusic(1);
										bMagneticBalls = true;
										break;
									case 3: //Rockets
										mu.startMusic(1);
										bRocketRunning[0] = false;
										bRocketRunning[1] = false;
										bRocketLeft[0] = true;
										bRocketLeft[1] = false;
										iRocketx[0] = iSubLeftMostPixel;
										iRocketx[1] = iSubRightMostPixel;
										iRockety[0] = iSubYPos;
										iRockety[1] = iSubYPos;
										bRockets = true;
										break;
									case 4: //hammer
										mu.startMusic(1);
										bBallDestroy = true;
										break;
									case 5: //Protection line
										mu.startMusic(1);
										if(!bBonusProtectionLine)
										{
											bBonusProtectionLine = true;
											iBonusProtectionLineYPos = (SCREENHEIGHT-PLAYGROUNDYPOS);
										}
										// Time adds up over pickups, and a line that is already up
										// keeps its position.
										iBonusProtectionLineTime += 90;
										break;
									case 6: //	Death
										mu.startMusic(2);
										// Clears every ball, so the next run charges a life.
										for(int i1=0;i1<MAXNOFBALLS;i1++)
										{
											bBallInGame[i1] = false;
										}
										iNofBalls = 0;
										break;
									case 7: //Extra life
										mu.startMusic(1);
										iLife += 1;
										break;
									case 8: //Split Ball
										mu.startMusic(1);
										// Two balls are spawned from the first live ball, each
										// with a random x speed of -1499..1499 and the launch y
										// speed; any beyond MAXNOFBALLS are dropped.
										for(int i1=0;i1<MAXNOFBALLS;i1++)
										{
											if(bBallInGame[i1])
											{
												
												addBall(iBallxFix[i1],iBallyFix[i1],(random.nextInt()%1500),BALLYSTARTSPEED);
												addBall(iBallxFix[i1],iBallyFix[i1],(random.nextInt()%1500),BALLYSTARTSPEED);
												break;
											}
										}
										break;
								}
							}
						}
					}			
				}	
			}
		}
	}
	
	/**
	 * Writes a cell only if it lies inside the grid; the back buffer and hit counts are left
	 * untouched.
	 */
	void setBrick(int iXPos,int iYPos,int iValue)
	{
		if(iXPos<0)return;
		if(iYPos<0)return;
		if(iXPos>=BRICKS_WIDTH) return;
		if(iYPos>=BRICKS_HEIGHT)return;	
		bLevel[iXPos][iYPos] = (byte)iValue;	
	}
	/**
	 * Graphics of the back buffer, shared by dirtyRect, drawBrick and drawBricks; a clip set by
	 * dirtyRect persists for later draws.
	 */
	Graphics gBack;
	/**
	 * Replaces the back buffer with the level's background, cycling through backgrounds 1..3, so
	 * level 4 uses bg_1. loadLevel then draws the bricks over it.
	 */
	void setupBackBuffer(int iLevel)
	{	
		I2Back = null;
		IBackBuffer = null;
		System.gc();
		iLevel = ((iLevel-1)%BACKGROUNDS)+1;
		I2Back  = new Image2("/gfx/bg_"+iLevel+".png",1,1,true);
		IBackBuffer = Image.createImage(I2Back.wi,I2Back.he);
    iBackBufferwi = I2Back.wi;
    iBackBufferhe = I2Back.he;
		gBack = IBackBuffer.getGraphics();
		gBack.setClip(0,0,I2Back.wi,I2Back.he);
		gBack.drawImage(I2Back.im,0,0,0);
	}
	
	byte bLevel[][];

	void vibrate(int n,int f)
	{
	}	
}
