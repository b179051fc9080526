import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Every piece of game, intro and scorecard data is a field here, read and written by both paint
 * and the key handlers; resetGame sets the play fields and the load methods fill the image fields,
 * so code that draws an image must only run in a state whose loader created that image.
 */
final class GameCanvas extends Canvas
{
	// Main Variables
	Cupidity midlet;
	/**
	 * Copied once from the midlet in the constructor and used by most of the layout calculations
	 * below.
	 */
	private int screenWidth, screenHeight;
	/**
	 * Set in state 21 from score, hits, shotsFired and timeCounter, then shown on the scorecard.
	 */
	int totalScore;
	/**
	 * animationCounter counts play frames within 1..10000 and wraps back to 1; tests such as
	 * animationCounter % 3 == 0 set the rates of the slower animations. timeCounter advances once
	 * every ten play frames, and drawTime reads it as seconds.
	 */
	private int score, animationCounter, timeCounter;
	/**
	 * Screen selector for paint: 0 play, 1 scorecard, 20 and 21 loading, 100/1000 and 101/1001
	 * one-frame transitions, 200 building the intro, 201 showing it, 2010 starting a game.
	 */
	int state;
	/**
	 * phase is 0 while playing and 1 after game over; nearly every update in state 0 is gated on
	 * phase 0, so game over freezes the scene. menuIndex ranges over menuItems, and visibleTargets
	 * counts the target slots whose visibility code is 2.
	 */
	private int phase, menuIndex, visibleTargets;
	/**
	 * keyPressed keeps these apart: the pause toggle works only with the menu closed, and the menu
	 * opens only when not paused.
	 */
	boolean paused, menuOpen;
	/**
	 * Math.abs(random.nextInt() % n) is used throughout to pick a value from 0 to n-1.
	 */
	private Random random = new Random();
	
	// Images-->
	private Image introBuffer;
	/**
	 * Grey version of the intro picture, built in state 200 and drawn every frame in state 201.
	 */
	private Image grayscaleImage;
	private Image bgImg;
	private Image gbgImg;
	/**
	 * body0, head0, mask0 and ammo0 are indexed by angleIndex (0 to 8); ammo0 also holds the
	 * falling arrow at index 4 and the landing mark at index 9. loadIntroResources loads only
	 * index 0 of ammo0, body0 and head0.
	 */
	private Image angelImg, body0[], head0[], mask0[], ammo0[], pointer0;
	/**
	 * Frames 0 to 2 are the flapping wing, shown in the order 0, 1, 2, 1; index 3 is drawn as a
	 * separate fixed image beside the angel.
	 */
	private Image wings[];
	
	/**
	 * Coloured walking frames, one array per target type 0 to 7 with three frames each; a target
	 * switches to these once it has been hit.
	 */
	private Image man00[], man01[], man02[], man03[], man04[], man05[], man06[], man07[];
	/**
	 * Grey copies of the man arrays made by toGrayscale, drawn while a target has not been hit;
	 * each grey frame has the same size as its coloured frame, so the picture does not shift when
	 * it switches.
	 */
	private Image grayscale00[], grayscale11[], grayscale22[], grayscale33[], grayscale44[],
					grayscale55[], grayscale66[], grayscale77[];
	
	/**
	 * birds 0 to 3 are flight frames and 4 to 5 the two frames after a hit; num0 holds the digits
	 * 0 to 9 for drawScore; sprites1 0 to 2 are frames for the two fixed animated spots and 3 the
	 * drifting cloud; obj_gold supplies the heart frames (0 to 6) and the lives icons (7 and 8).
	 */
	private Image birds[], obj_gold[], num0[], shadowImg, sprites1[], backImg, bg0[], gameOverImg;
	
	// offsets of the body, head and arrow images for each of the 9 aiming angles
	private int bodyx[] = {-1, -2, -4, -3, -2, -2, -2, -1, 0};
	/**
	 * x offsets are added to the angel's left edge, screenWidth/2 - angelImg width/2, and y
	 * offsets to angelY; entry k of each array belongs to aiming angle k.
	 */
	private int bodyy[] = {11, 14, 16, 15, 15, 14, 13, 11, 7};
	private int headx[] = {3, 2, 1, 1, 1, 0, 1, 1, 2};
	private int heady[] = {16, 18, 18, 21, 21, 19, 17, 14, 11};
	/**
	 * ammoy also places the falling arrow: its top edge is angelY + ammoy[angleIndex] + arrowY,
	 * the same value the hit tests receive.
	 */
	private int ammox[] = {-1, 2, 4, 6, 8, 6, 4, 2, 0};
	private int ammoy[] = {13, 11, 9, 6, 7, 7, 9, 8, 8};
	
	// targets walking on the ground
	private int xIndex[] = new int[4];
	private int yIndex[] = new int[4];
	private int speedIndex[] = new int[4];
	private int frameIndex[] = new int[4];
	/**
	 * 0 while the target is grey and can be hit; 1 after a hit, which shows coloured frames and
	 * hearts and raises the speed by 4.
	 */
	private int hitState[] = new int[4];
	private int manType[] = new int[4];
	/**
	 * Codes per slot: 0 after resetGame, 10 while off screen, 1 for the single update of entering
	 * the screen, 2 while counted in visibleTargets.
	 */
	private int visibility[] = new int[4];
	/**
	 * Indexed by target type, not by slot: 1 while some slot shows that type, so no two active
	 * targets share a type; sortObjects leaves it untouched.
	 */
	private int typeOnScreen[] = new int[8];
	/**
	 * Hearts animation step 0 to 11; it stops at 12, which has no drawing case, so the hearts
	 * vanish.
	 */
	private int heartFrame[] = new int[4];
	/**
	 * -1 marks a free slot that tries to spawn a target on every play frame, 0 walks left from
	 * beyond the right edge, 1 walks right from beyond the left edge.
	 */
	private int walkDirection[] = new int[4];
	
	/**
	 * Offset of the drifting cloud; only entry 0 is drawn, with its right edge at cloudDriftX[0] +
	 * screenWidth.
	 */
	private int cloudDriftX[] = new int[2];
	private int cloudDriftY[] = {75, 65};
	/**
	 * Wing position per flap frame 0 to 2, relative to the angel's left edge and angelY, before
	 * bobOffset is subtracted.
	 */
	private int wingx[] = {-8, -6, -3};
	private int wingy[] = {10, 8, 6};
	/**
	 * Bottom-left points of the two spots animated with sprites1; sF0 holds each spot's frame 0 to
	 * 4, where 3 and 4 draw nothing.
	 */
	private int sX0[] = {118, 224};
	private int sY0[] = {108, 147};
	private int sF0[] = new int[2];
	// <--
	
	String menuItems[] = {"Continue", "New Game", "Sound On", "Main Menu", "Exit"};
	
	// Scenario-->
	private int angelY = 20;
	/**
	 * arrowState: 0 resting in the hand, 1 flying up, 2 falling onto the pointer, 3 missed, 4
	 * struck the bird, 5 struck a target; states 3 to 5 last one frame and return to 0. arrowX and
	 * arrowY are offsets from the resting position.
	 */
	private int angleIndex, arrowState, arrowX, arrowY;
	/**
	 * Top-left corner of the pointer image; its centre x picks angleIndex, and its centre y is
	 * where a falling arrow lands.
	 */
	private int xHand, yHand;
	/**
	 * Vertical range for yHand; the horizontal range is 0 to screenWidth minus the pointer width.
	 */
	private int cursorMinY = 195;
	private int cursorMaxY = 275;
	private int cursorSpeed = 6;
	private int motionDirection;
	/**
	 * Pixels the falling arrow drops per frame.
	 */
	private int fallSpeed = 35;
	private int wingFrame;
	/**
	 * Bird position frozen at the moment of the hit, so the two hit frames stay in place while
	 * birdX keeps moving.
	 */
	private int birdHitX, birdHitY;
	/**
	 * bobOffset swings 0, 1, 2, 3 and back, one step per play frame, and is subtracted from the y
	 * of the angel and wings.
	 */
	private int bobOffset, bobDir;
	/**
	 * shotsFired counts FIRE presses that launched an arrow and hits counts target hits; the
	 * scorecard's accuracy and totalScore divide one by the other, guarding a shotsFired of 0.
	 */
	private int shotsFired, hits;
	/**
	 * birdState 0 is flying, 1 and 2 are the hit frames, 3 draws nothing until the bird leaves and
	 * respawns; birdFrame cycles 0 to 3, and birdSpeed is 2 to 4 pixels per frame leftwards.
	 */
	private int birdState, birdX, birdY, birdFrame, birdSpeed;
	/**
	 * Ticks once every ten play frames in cloudStates 0 and 5 until it reaches cloudTurn.
	 */
	private int waitCounter;
	/**
	 * Horizontal position and base height of the bg0 cloud images; cloud_Y is the added downward
	 * offset, stepped in 15-pixel moves.
	 */
	private int cloud_Offset = 45;
	private int cloudBaseY = 15;
	private int cloud_Y;
	/**
	 * Number of waitCounter ticks, one per ten frames and so 1800 frames by default, spent in
	 * cloudStates 0 and 5.
	 */
	private int cloudTurn = 180;
	/**
	 * These thresholds are compared with the top edge of the ground tile row, groundY +
	 * scrollOffset - tile height: bg0[1] is drawn only while that edge is at y -270 or more,
	 * cloudState 0 raises scrollOffset until the edge reaches -60, and cloudState 6 lowers it
	 * until the edge is at -400 or less.
	 */
	private int thingThresholdY = -270;
	private int cloudJump = -60;
	private int scrollMinY = -400;
	/**
	 * Results of the latest collision tests; each is read only right after the test that sets it.
	 */
	private boolean cursorHit, arrowHit, birdHit;
	/**
	 * Scratch space for one swap in sortObjects.
	 */
	private int tmpY, tmpX, tmpSpeed, tmpFrame, tmpHitState, tmpType, tmpHeartFrame, tmpDir, tmpVisibility, swapCount;
	/**
	 * Starts at 10; +1 per target hit, -1 per miss, bird hit or timer drain; losing a life at 0
	 * ends play instead of going negative, and the bar shows at most 10.
	 */
	private int lives;
	/**
	 * Vertical shift of the ground tile row, moved one pixel at a time by the cloudState sequence.
	 */
	private int scrollOffset;
	private int groundY = 190;
	/**
	 * Current step, 0 to 10, of the cloud and scrolling sequence in paint.
	 */
	private int cloudState;
	
	/**
	 * Created and realized by loadGameResources and closed by freeResources; the streams are kept
	 * so they can be closed as well.
	 */
	private Player hitPlayer, missPlayer, shootPlayer;
	private InputStream hitStream, missStream, shootStream;
	//<-- 
	
	
	// Constructor-->
	public GameCanvas( Cupidity gameMIDlet ) 
	{
		// Only the midlet link and screen size are set here; images and players come from resume
		// or from the loading states in paint.
		this.midlet = gameMIDlet;
		
		// estraggo le dimensioni che effettivamente può usare l'applicazione per disegnare
		screenWidth = midlet.screenWidth;
		screenHeight = midlet.screenHeight;
	}
	// <--
	
	
	public final void resume() 
	{
		// Runs from showNotify each time the canvas is about to be shown. In state 0 every game
		// image and player is replaced with a fresh one, but positions, score and lives stay as
		// they were, so play continues where it stopped.
		midlet.canvas.releaseResources();
		if( state == 0 ) 
		{
			freeResources();
			loadGameResources();
		}
		// A pause set with the right soft key is dropped on return, so play runs again on the next
		// frame.
		paused = false;
	}
	// <--
	
	
	// libero memoria -->
	public final void freeResources()
	{
		// Drops every image and player reference so the memory can be reclaimed before a loader
		// refills them; states 20, 21 and 2010 and resume call it before loading.
		try
		{
			grayscaleImage = null;
			introBuffer = null;
			// The three players and three streams are created together by loadGameResources, so
			// hitPlayer alone decides whether there is anything to close; on the first call it is
			// null and only the nulling runs.
			if(hitPlayer != null)
			{
				hitPlayer.close();
				missPlayer.close();
				shootPlayer.close();
				hitStream.close();
				missStream.close();
				shootStream.close();
			}
			hitPlayer = null;
			missPlayer = null;
			shootPlayer = null;
			hitStream = null;
			missStream = null;
			shootStream = null;
			
			bgImg = null;
			gbgImg = null;
			angelImg = null;
			body0 = null;
			head0 = null;
			mask0 = null;
			ammo0 = null;
			pointer0 = null;
			wings = null;
			
			man00 = null;
			man01 = null;
			man02 = null;
			man03 = null;
			man04 = null;
			man05 = null;
			man06 = null;
			man07 = null;
			
			grayscale00 = null;
			grayscale11 = null;
			grayscale22 = null;
			grayscale33 = null;
			grayscale44 = null;
			grayscale55 = null;
			grayscale66 = null;
			grayscale77 = null;
			birds = null;
			obj_gold = null;
			num0 = null;
			shadowImg = null;
			sprites1 = null;
			backImg = null;
			bg0 = null;
			// Asks the VM to collect the dropped images before the next loader allocates new ones.
			System.gc();
		}
		catch(Exception e1)
		{
			System.out.println("Error in image loading" + e1);
		}
	}   
	
	
	// Carica suoni e immagini per il gioco -->
	private void loadGameResources()
	{
		// Loads the three MIDI players and every image play needs, including a grey copy of each
		// target frame. Each player is realized here so start() in paint or keyPressed does not
		// have to do that step; starting is skipped while midlet.soundOff is not 0.
		try{
			// Audio samples-->
			hitStream = getClass().getResourceAsStream("/hit.mid");
			hitPlayer = Manager.createPlayer(hitStream, "audio/midi");
			hitPlayer.realize(); 
			
			missStream = getClass().getResourceAsStream("/miss.mid");
			missPlayer = Manager.createPlayer(missStream, "audio/midi");
			missPlayer.realize();
			
			shootStream = getClass().getResourceAsStream("/shoot.mid");
			shootPlayer = Manager.createPlayer(shootStream, "audio/midi");
			shootPlayer.realize();
			
			
			// Images-->
			bgImg = Image.createImage("/bg1.png");        
			gbgImg = Image.createImage("/bg2.png");
			angelImg = Image.createImage("/angel.png");
			pointer0 = Image.createImage("/cursor.png");
			shadowImg = Image.createImage("/shadow.png");
			backImg = Image.createImage("/tile.png");
			gameOverImg = Image.createImage("/gf.png");
			
			// Array lengths fix how many numbered files each loop below loads; paint indexes these
			// arrays directly (for example ammo0[9] and obj_gold[8]), so shrinking one means
			// checking those indexes.
			sprites1 = new Image[4];
			num0 = new Image[10];
			birds = new Image[6];
			wings = new Image[4];
			body0 = new Image[9];
			head0 = new Image[9];
			mask0 = new Image[9];
			ammo0 = new Image[10];
			bg0 = new Image[3];
			man00 = new Image[3];
			man01 = new Image[3];
			man02 = new Image[3];
			man03 = new Image[3];
			man04 = new Image[3];
			man05 = new Image[3];
			man06 = new Image[3];
			man07 = new Image[3];
			grayscale00 = new Image[3];
			grayscale11 = new Image[3];
			grayscale22 = new Image[3];
			grayscale33 = new Image[3];
			grayscale44 = new Image[3];
			grayscale55 = new Image[3];
			grayscale66 = new Image[3];
			grayscale77 = new Image[3];
			obj_gold  = new Image[9];
			
			for (int i4=0;i4<bg0.length;i4++)
			{
				// Names are built from the index: i4 = 2 loads /thing2.png.
				this.bg0[i4] = Image.createImage("/thing" + i4 + ".png");
			}	        
			
			for (int i5=0;i5<sprites1.length;i5++)
			{
				this.sprites1[i5] = Image.createImage("/sm" + i5 + ".png");
			}
			
			for (int i6=0;i6<num0.length;i6++)	        
			{
				this.num0[i6] = Image.createImage("/nos/" + i6 + ".png");
			}
			
			for (int i7=0;i7<obj_gold.length;i7++)	        
			{
				this.obj_gold[i7] = Image.createImage("/h" + i7 + ".png");
			}
			
			for (int i8=0;i8<wings.length;i8++)	        
			{
				this.wings[i8] = Image.createImage("/wing" + i8 + ".png");
			}
			
			for (int i1=0;i1<birds.length;i1++)	        
			{
				this.birds[i1] = Image.createImage("/bird" + i1 + ".png");
			}
			
			for (int i9=0;i9<body0.length;i9++)
			{
				// One body, head and mask image per aiming angle, the loop index being the
				// angleIndex that selects it.
				this.body0[i9] = Image.createImage("/g" + i9 + ".png");
				this.head0[i9] = Image.createImage("/l" + i9 + ".png");
				this.mask0[i9] = Image.createImage("/m" + i9 + ".png");
			}
			
			for (int i2=0;i2<ammo0.length;i2++)
			{
				this.ammo0[i2] = Image.createImage("/arr" + i2 + ".png");
			}
			
			for(int i=0;i<man00.length;i++)	        
			{
				// File names join the type digit and the frame digit: type 3, frame 1 loads
				// /man/man31.png.
				this.man00[i] = Image.createImage("/man/man0" + i + ".png");
				this.man01[i] = Image.createImage("/man/man1" + i + ".png");
				this.man02[i] = Image.createImage("/man/man2" + i + ".png");
				this.man03[i] = Image.createImage("/man/man3" + i + ".png");
				this.man04[i] = Image.createImage("/man/man4" + i + ".png");
				this.man05[i] = Image.createImage("/man/man5" + i + ".png");
				this.man06[i] = Image.createImage("/man/man6" + i + ".png");
				this.man07[i] = Image.createImage("/man/man7" + i + ".png");
				
				// variables for grayscale images-->
				this.grayscale00[i] = toGrayscale(man00[i]);
				this.grayscale11[i] = toGrayscale(man01[i]);
				this.grayscale22[i] = toGrayscale(man02[i]);
				this.grayscale33[i] = toGrayscale(man03[i]);
				this.grayscale44[i] = toGrayscale(man04[i]);
				this.grayscale55[i] = toGrayscale(man05[i]);
				this.grayscale66[i] = toGrayscale(man06[i]);
				this.grayscale77[i] = toGrayscale(man07[i]);
			}
		}
		catch (Exception e)
		{
			// The first failure ends loading at that point: every field after it stays null or
			// partly filled, and the error is only printed.
			System.out.println("Error in image loading" + e);
		}
	} 
	
	
	// Carica le immagini per la schermata iniziale -->
	private void loadIntroResources()
	{
		// Loads only what state 200 draws: the intro buffer, scenery, wings and the index-0 arrow,
		// head, body and cloud images.
		try
		{
			// Images-->
			introBuffer = Image.createImage(360, 360);
			backImg = Image.createImage("/tile.png");
			bgImg = Image.createImage("/bg1.png");
			gbgImg = Image.createImage("/bg2.png");
			angelImg = Image.createImage("/angel.png");
			wings = new Image[4];
			
			for (int i8=0;i8<wings.length;i8++)	        
			{
				this.wings[i8] = Image.createImage("/wing" + i8 + ".png");
			}
			
			// Single-element arrays, since the intro uses angle 0 only; they replace the game
			// arrays, which state 2010 reloads in full.
			ammo0 = new Image[1];
			body0 = new Image[1];
			head0 = new Image[1];
			bg0 = new Image[1];
			
			for (int i2=0;i2<ammo0.length;i2++)	        
			{
				ammo0[i2] = Image.createImage("/arr" + i2 + ".png");
				body0[i2] = Image.createImage("/g" + i2 + ".png");
				head0[i2] = Image.createImage("/l" + i2 + ".png");
				bg0[i2] = Image.createImage("/thing" + i2 + ".png");
			}
		}
		catch(Exception e1)
		{
			System.out.println("Error in image loading" + e1);
		}
	}  
	// <-- 
	
	
	// Metodi opzionali da ridefinire (override) che verranno chiamati dal Display quando la Canvas viene mostrata in foreground -->
	public final void showNotify() 
	{
		// MIDP calls showNotify just before the canvas becomes visible, so returning to it reloads
		// game resources through resume.
		resume();
	}
	// <--
	
	
	//  Metodo per verificare se il cursore si sovrappone al bersaglio-->
	private static boolean isCursorOverTarget(Image source, int x, int y, Image target, int xI, int yI)
	{
		// Coarse test of whether a target's feet lie under the pointer. The pointer box is 26 wide
		// and 14 high, centred 1 pixel left of the image centre with its top 10 above that centre;
		// the target box is the target's full width centred on xI but only the 3 pixels above its
		// feet at yI. Touching edges count as overlapping.
		boolean flag = false;
		int width0 = source.getWidth();
		int height0 = source.getHeight();
		int width1 = target.getWidth();
		
		int m0 = x + width0/2 - 14;
		int n0 = y + height0/2 - 10;
		int m1 = xI - width1/2;
		int n1 = yI - 3;
		
		// Example with a 20x20 pointer at (100, 200): the box is x 96..122, y 200..214; a 30-wide
		// target at xI 110, yI 212 spans x 95..125, y 209..212, so it passes. With yI 230 the
		// strip starts at 227, below 214, and the test fails.
		if(m0 + 26 >= m1 && m0 <= m1 + width1 && n1 + 3 >= n0 && n0 + 14 >= n1)
		{
			flag = true;
		}
		
		return flag;
	}
	// <-- 
	
	
	//  Metodo per verificare se 2 sprite si sovrappongono (target ancorato in basso)-->
	private static boolean isArrowOnTarget(Image source, int x, int y, Image target, int xI, int yI)
	{
		// Box overlap between the falling arrow and a target drawn with its bottom centre at (xI,
		// yI): the arrow's box is centred on x with its top at y, and the target's top is yI minus
		// its height. Touching edges count.
		boolean flag = false;
		int width0 = source.getWidth();
		int height0 = source.getHeight();
		int width1 = target.getWidth();
		int height1 = target.getHeight();
		
		int m0 = x - width0/2; // source x point: left
		
		int m1 = xI - width1/2;// target x point: left
		
		int n2 = yI - height1; // target y point: top
		
		// Example: a 10x20 arrow at x 110, y 250 covers 105..115 by 250..270; a 30x40 target at
		// (120, 280) covers 105..135 by 240..280, so the boxes overlap.
		if(m0 + width0 >= m1 && m0 <= m1 + width1 && n2 + height1 >= y && y + height0 >= n2)
		{
			flag = true;
		}
		
		return flag;
	}
	// <-- 
	
	
	//  Metodo per verificare se 2 sprite si sovrappongono (target centrato)-->
	private static boolean isArrowOnBird(Image source, int x, int y, Image target, int xI, int yI)
	{    	
		// Same test as isArrowOnTarget but for a target centred on (xI, yI), matching the centre
		// anchor (3) used to draw the birds.
		boolean flag = false;
		int width0 = source.getWidth();
		int height0 = source.getHeight();
		int width1 = target.getWidth();
		int height1 = target.getHeight();
		
		int m0 = x - width0/2; // source x point: left
		
		int m1 = xI - width1/2;// target x point: left
		
		int n2 = yI - height1/2; // target y point: top
		
		if(m0 + width0 >= m1 && m0 <= m1 + width1 && n2 + height1 >= y && y + height0 >= n2)
		{
			flag = true;
		}
		
		return flag;
	}
	// <-- 
	
	
	// Metodo grafico per disegnare il contenuto su schermo -->
	public final void paint(Graphics g1)
	{
		// State 200 points the text renderer at the intro buffer itself; every other state points
		// it at this frame's Graphics before drawing text.
		if(state != 200)
			midlet.textRenderer.graphics = g1;
		// Anchors throughout use the MIDP Graphics bit values: 20 is TOP|LEFT, 17 TOP|HCENTER, 24
		// TOP|RIGHT, 36 BOTTOM|LEFT, 33 BOTTOM|HCENTER and 3 HCENTER|VCENTER.
		g1.setFont(midlet.font);
		
		// Play advances only inside this branch, so while paused or in the menu nothing moves;
		// those branches paint just the banner or the menu.
		if(!paused && !menuOpen)
		{
			switch(state)
			{
				case 0: // main game
					// Frame counter for the periodic steps below, kept within 1..10000 and
					// advanced only while playing.
					if(phase == 0)
					{
						if(animationCounter < 10000)
						{
							animationCounter++;
						}else
						{
							animationCounter = 1;
						}
					}
					
					// Targets are put in y order before drawing, so lower (nearer) ones are
					// painted over higher ones, and the hit tests meet them in the same order.
					sortObjects();
					
					// DRAW THE BACKGROUND
					for(int k4=0;k4<screenWidth/backImg.getWidth() + 1;k4++)
					{
						g1.drawImage(backImg, 0 + k4 * backImg.getWidth(), groundY + scrollOffset, 36);
					}
					
					// groundY + scrollOffset - tile height is the row's top edge; the same
					// expression drives the cloud sequence below.
					if(groundY + scrollOffset - backImg.getHeight() >= thingThresholdY)
					{
						g1.drawImage(bg0[1], screenWidth/2, 0, 17);
					}
					
					// cloud animation
					switch(cloudState)
					{
						// cloudState runs 0 to 10 and back to 0: states 0 and 5 hold for cloudTurn
						// ticks, 2 to 4 and 8 to 10 last one frame each and shift the image by a
						// quarter or fifth of its height, and scrolling happens on every third
						// frame. State 0 draws bg0[0] centred on cloud_Offset and, once its wait
						// is over, drops the cloud and lowers the ground row until the row's top
						// edge reaches cloudJump.
						case 0:
							g1.drawImage(bg0[0], cloud_Offset, cloudBaseY + cloud_Y, 17);
							if(phase == 0)
							{
								// One waitCounter tick per ten frames, so the default cloudTurn of
								// 180 holds this state for 1800 frames.
								if(waitCounter < cloudTurn)
								{
									if(animationCounter % 10 == 0)
									{
										waitCounter++;
									}
								}else
								{
									// Drops the cloud 15 pixels per frame while its top is above
									// groundY: from cloud_Y 0 it stops at 180, where 15 + 180 is
									// no longer below 190.
									if(cloudBaseY + cloud_Y < groundY)
									{
										cloud_Y += 15;
									}
									if(animationCounter % 3 == 0)
									{
										// scrollOffset++ moves the row down one pixel; once its
										// top edge is at y cloudJump or more, state 1 begins with
										// a fresh wait.
										if(groundY + scrollOffset - backImg.getHeight() < cloudJump)
										{
											scrollOffset++;
										}else
										{
											waitCounter = 0;
											cloudState = 1;
										}
									}
								}
							}
							break;
							
						case 1:
							// From here bg0[2] is drawn with a TOP|LEFT anchor at the same point,
							// and the cloud climbs back while the ground row keeps dropping until
							// its top edge reaches 0.
							g1.drawImage(bg0[2], cloud_Offset, cloudBaseY + cloud_Y, 20);
							if(phase == 0)
							{
								if(animationCounter % 3 == 0 && groundY + scrollOffset - backImg.getHeight() < 0)
								{
									scrollOffset++;
								}
								// cloudBaseY + cloud_Y > cloudBaseY is simply cloud_Y > 0; from
								// 180 the return takes 12 frames.
								if(cloudBaseY + cloud_Y > cloudBaseY)
								{
									cloud_Y -= 15;
								}else
								{
									cloudState = 2;
								}
							}
							break;
							
						case 2:
							g1.drawImage(bg0[2], cloud_Offset, cloudBaseY + cloud_Y + bg0[2].getHeight()/4, 20);
							if(phase == 0)
							{
								if(animationCounter % 3 == 0 && groundY + scrollOffset - backImg.getHeight() < 0)
								{
									scrollOffset++;
								}
								// A single frame, then state 3; the ground keeps sliding whenever
								// the frame count is a multiple of 3.
								cloudState = 3;
							}
							break;
							
						case 3:
							g1.drawImage(bg0[2], cloud_Offset, cloudBaseY + cloud_Y, 20);
							if(phase == 0)
							{
								if(animationCounter % 3 == 0 && groundY + scrollOffset - backImg.getHeight() < 0)
								{
									scrollOffset++;
								}
								cloudState = 4;
							}
							break;
							
						case 4:
							g1.drawImage(bg0[2], cloud_Offset, cloudBaseY + cloud_Y + bg0[2].getHeight()/5, 20);
							if(phase == 0)
							{
								if(animationCounter % 3 == 0 && groundY + scrollOffset - backImg.getHeight() < 0)
								{
									scrollOffset++;
								}
								cloudState = 5;
							}
							break;
							
						case 5:
							g1.drawImage(bg0[2], cloud_Offset, cloudBaseY + cloud_Y, 20);
							if(phase == 0)
							{
								if(animationCounter % 3 == 0 && groundY + scrollOffset - backImg.getHeight() < 0)
								{
									scrollOffset++;
								}
								// Holds for another cloudTurn ticks before the reverse sweep
								// starts.
								if(waitCounter < cloudTurn)
								{
									if(animationCounter % 10 == 0)
									{
										waitCounter++;
									}
								}else
								{
									waitCounter = 0;
									cloudState = 6;
								}
							}
							break;
							
						case 6:
							// Reverse sweep: the cloud drops again while the ground row rises one
							// pixel every third frame until its top edge reaches scrollMinY.
							g1.drawImage(bg0[2], cloud_Offset, cloudBaseY + cloud_Y, 20);
							if(phase == 0)
							{
								if(cloudBaseY + cloud_Y < groundY)
								{
									cloud_Y += 15;
								}
								if(animationCounter % 3 == 0)
								{
									// Example with a 64-high tile: the top edge is 126 +
									// scrollOffset, so this stops at scrollOffset -526.
									if(groundY + scrollOffset - backImg.getHeight() > scrollMinY)
									{
										scrollOffset--;
									}else
									{
										waitCounter = 0;
										cloudState = 7;
									}
								}
							}
							break;
							
						case 7:
							g1.drawImage(bg0[0], cloud_Offset, cloudBaseY + cloud_Y, 17);
							if(phase == 0)
							{
								// groundY + scrollOffset > groundY reduces to scrollOffset > 0, so
								// this step only moves a row that sits below its starting place.
								if(animationCounter % 3 == 0 && groundY + scrollOffset > groundY)
								{
									scrollOffset--;
								}
								if(cloudBaseY + cloud_Y > cloudBaseY)
								{
									cloud_Y -= 15;
								}else
								{
									waitCounter = 0;
									cloudState = 8;
								}
							}
							break;
							
						case 8:
							g1.drawImage(bg0[0], cloud_Offset, cloudBaseY + cloud_Y + bg0[0].getHeight()/4, 17);
							if(phase == 0)
							{
								if(animationCounter % 3 == 0 && groundY + scrollOffset > groundY)
								{
									scrollOffset--;
								}
								waitCounter = 0;
								cloudState = 9;
							}
							break;
							
						case 9:
							g1.drawImage(bg0[0], cloud_Offset, cloudBaseY + cloud_Y, 17);
							if(phase == 0)
							{
								if(animationCounter % 3 == 0 && groundY + scrollOffset > groundY)
								{
									scrollOffset--;
								}
								waitCounter = 0;
								cloudState = 10;
							}
							break;
							
						case 10:
							g1.drawImage(bg0[0], cloud_Offset, cloudBaseY + cloud_Y + bg0[0].getHeight()/5, 17);
							if(phase == 0)
							{
								// The last bounce frame tests every sixth frame rather than every
								// third, then the sequence restarts at state 0.
								if(animationCounter % 6 == 0 && groundY + scrollOffset > groundY)
								{
									scrollOffset--;
								}
								waitCounter = 0;
								cloudState = 0;
							}
							break;
					}
					
					//DRAW CLOUD IN MOTION
					g1.drawImage(sprites1[3], cloudDriftX[0] + screenWidth, cloudDriftY[0], 24);
					if(phase == 0 && animationCounter % 30 == 0)
					{
						// Moves right one pixel every 30 frames while its left edge is still on
						// screen; once it has fully passed the right edge it restarts with its
						// right edge at 0, just off the left side.
						if(cloudDriftX[0] + screenWidth - sprites1[3].getWidth() < screenWidth)
						{
							cloudDriftX[0]++;
						}else
						{
							cloudDriftX[0] = -screenWidth;
						}
					}
					
					g1.setColor(255, 255, 255);
					// Fixed white band 320 wide at y 300..319, independent of screenWidth and
					// screenHeight.
					g1.fillRect(0, 300, 320, 20);
					
					// DRAW THE lawn
					g1.drawImage(bgImg, 0, screenHeight - 40, 36);
					
					// Two fixed animated spots: each shows sprites1[0..2] for frames 0 to 2 and
					// nothing for 3 and 4, stepping every second frame, so a cycle is 10 frames
					// with a 4-frame gap.
					for (int k=0;k<sX0.length; k++)
					{	
						if (sF0[k] <= 2)
						{
							g1.drawImage(sprites1[sF0[k]], sX0[k] , sY0[k], 36);
						}
						
						if(phase == 0 && animationCounter % 2 == 0)
						{
							if(sF0[k] < 4)
							{
								sF0[k]++;
							}else
							{
								sF0[k] = 0;
							}
						}
					}
					
					// DRAW THE POINTER
					g1.drawImage(pointer0, xHand, yHand, 20);
					
					// Rendering animazione ali-->
					switch(wingFrame)
					{
						// Cases 0 to 2 draw their own frame, and case 3 repeats frame 1 with frame
						// 1's offsets, making the flap 0, 1, 2, 1; the wing goes under the angel,
						// which is drawn next.
						case 0:
							g1.drawImage(wings[wingFrame], screenWidth/2 - angelImg.getWidth()/2 + wingx[wingFrame], angelY + wingy[wingFrame] - bobOffset, 20);
							break;
						case 1:
							g1.drawImage(wings[wingFrame], screenWidth/2 - angelImg.getWidth()/2 + wingx[wingFrame], angelY + wingy[wingFrame] - bobOffset, 20);
							break;
						case 2:
							g1.drawImage(wings[wingFrame], screenWidth/2 - angelImg.getWidth()/2 + wingx[wingFrame], angelY + wingy[wingFrame] - bobOffset, 20);
							break;
						case 3:
							g1.drawImage(wings[1], screenWidth/2 - angelImg.getWidth()/2 + wingx[1], angelY + wingy[1] - bobOffset, 20);
							break;
					}
					
					// The flap advances every second play frame, so a full cycle takes 8 frames.
					if(phase == 0 && animationCounter % 2 == 0)
					{
						if(wingFrame < 3)
						{
							wingFrame++;
						}else
						{
							wingFrame = 0;
						}
					}
					//<--
					
					g1.drawImage(angelImg, screenWidth/2, angelY - bobOffset, 17);
					// wings[3] sits 30 pixels left of centre at y 40, independent of angelY.
					g1.drawImage(wings[3], screenWidth/2 - 30, 40 - bobOffset, 20);
					
					// Set arrow angle according to the pointer position
					if(xHand + pointer0.getWidth()/2 >= 0 && xHand + pointer0.getWidth()/2 <= screenWidth/9)
					{
						// The pointer's centre x chooses one of nine equal bands of the screen
						// width, and the band number becomes angleIndex. Example: screenWidth 240
						// and a 20-wide pointer at xHand 100 give centre 110; 240*4/9 = 106 and
						// 240*5/9 = 133, so angleIndex is 4. The pointer's x clamping keeps the
						// centre within 0..screenWidth, so one band matches.
						angleIndex = 0;
					} else if(xHand + pointer0.getWidth()/2 > screenWidth/9 && xHand + pointer0.getWidth()/2 <= (screenWidth*2)/9)
					{
						angleIndex = 1;
					} else if(xHand + pointer0.getWidth()/2 > (screenWidth*2)/9 && xHand + pointer0.getWidth()/2 <= (screenWidth*3)/9)
					{
						angleIndex = 2;
					} else if(xHand + pointer0.getWidth()/2 > (screenWidth*3)/9 && xHand + pointer0.getWidth()/2 <= (screenWidth*4)/9)
					{
						angleIndex = 3;
					} else if(xHand + pointer0.getWidth()/2 > (screenWidth*4)/9 && xHand + pointer0.getWidth()/2 <= (screenWidth*5)/9)
					{
						angleIndex = 4; // centro!
					} else if(xHand + pointer0.getWidth()/2 > (screenWidth*5)/9 && xHand + pointer0.getWidth()/2 <= (screenWidth*6)/9)
					{
						angleIndex = 5;
					} else if(xHand + pointer0.getWidth()/2 > (screenWidth*6)/9 && xHand + pointer0.getWidth()/2 <= (screenWidth*7)/9)
					{
						angleIndex = 6;
					} else if(xHand + pointer0.getWidth()/2 > (screenWidth*7)/9 && xHand + pointer0.getWidth()/2 <= (screenWidth*8)/9)
					{
						angleIndex = 7;
					} else if(xHand + pointer0.getWidth()/2 > (screenWidth*8)/9 && xHand + pointer0.getWidth()/2 <= screenWidth)
					{
						angleIndex = 8;
					}
					
					// bird flying from right to left
					if(birdX > -screenWidth/2)
					{
						// The bird stays active until birdX falls to -screenWidth/2; it is drawn
						// centred at (birdX, birdY).
						switch(birdState)
						{
							case 0:
								g1.drawImage(birds[birdFrame], birdX, birdY, 3);
								
								if(phase == 0)
								{
									// Tested on every play frame against the arrow box at the
									// pointer's centre column with the current arrowY, the box the
									// falling arrow occupies.
									birdHit = isArrowOnBird(ammo0[4], xHand + pointer0.getWidth()/2, angelY + ammoy[angleIndex] + arrowY, birds[birdFrame], birdX, birdY);  
									if(birdHit)
									{
										birdHitX = birdX;
										birdHitY = birdY;
										
										// Bird penalty of 15 points, floored at 0.
										if(score >= 15)
										{
											score -= 15;
										}else
										{
											score = 0;
										}
										
										// birdState 1 and 2 each show one hit frame at the frozen
										// point; birdState 3 draws nothing while birdX keeps
										// moving until the respawn below.
										birdState = 1;
										
										// A life is lost, or play ends if none is left; arrowState
										// 4 is then handled later in this same frame, resetting
										// the arrow.
										if(lives > 0)
										{
											lives--;
										}else
										{
											phase = 1;
										}
										arrowState = 4;
									}
									
									// Flight frames 0 to 3 only; frames 4 and 5 are shown after a
									// hit.
									if(birdFrame < 3)
									{
										birdFrame++;
									}else
									{
										birdFrame = 0;
									}
								}
								break;
								
							case 1:
								g1.drawImage(birds[4], birdHitX, birdHitY, 3);
								birdState = 2;
								break;
								
							case 2:
								g1.drawImage(birds[5], birdHitX, birdHitY, 3);
								birdState = 3;
								break;
						}
						
						// birdX keeps decreasing through the hit frames, so the respawn timing
						// does not depend on being hit.
						if(phase == 0)
						{
							birdX -= birdSpeed;
						}
						
					}else if(phase == 0)
					{
						// Respawn off the right edge: with screenWidth 240, birdX is 240..479, the
						// speed 2..4 and y 80..119.
						birdState = 0;
						birdX = screenWidth + Math.abs(random.nextInt() % screenWidth);
						birdSpeed = 2 + Math.abs(random.nextInt() % 3);
						birdY = 80 + Math.abs(random.nextInt() % 40);
					}
					
					// Loop on the walking targets
					for (int k1=0;k1<walkDirection.length; k1++)
					{
						// The shadow is drawn for every slot, free ones included, centred on its
						// feet point.
						g1.drawImage(shadowImg, xIndex[k1], yIndex[k1], 3);
						
						if(phase == 0)
						{
							// Visibility bookkeeping: a slot with code 10 that comes within
							// 0..screenWidth becomes 1 and then 2 just below, adding one to
							// visibleTargets; when it walks out past the far edge, code 2
							// subtracts one and becomes 10, and code 0 just becomes 10. Spawning
							// never changes the code, so the first trip of each slot after
							// resetGame goes uncounted.
							if(xIndex[k1] >= 0 && xIndex[k1] <= screenWidth && visibility[k1] == 10)
							{
								visibility[k1] = 1;
							}
							
							switch(walkDirection[k1])
							{
								case 0:
									if(xIndex[k1] <= 0 - man01[0].getWidth()/2)
									{
										if(visibility[k1] == 0)
										{
											visibility[k1] = 10;
										}else if(visibility[k1] == 2)
										{
											visibleTargets--;
											visibility[k1] = 10;
										}
									}
									break;
									
								case 1:
									if(xIndex[k1] >= screenWidth + man01[0].getWidth()/2)
									{
										if(visibility[k1] == 0)
										{
											visibility[k1] = 10;
										}else if(visibility[k1] == 2)
										{
											visibleTargets--;
											visibility[k1] = 10;
										}
									}
									break;
							}
							
							if(visibility[k1] == 1)
							{
								visibleTargets++;
								visibility[k1] = 2;
							}
						}
						
						switch(walkDirection[k1])
						{
							case -1: // inactive: spawn a new target
								if(phase == 0)
								{
									// Spawning: a random type is tried, and the spawn waits for a
									// later frame if that type is already on screen. When exactly
									// one target is counted visible the new one starts right at
									// the edge; otherwise it starts up to a screen width further
									// out, which delays its entry.
									if(visibleTargets != 1)
									{
										manType[k1] = Math.abs(random.nextInt() % 8);
										if(typeOnScreen[manType[k1]] == 0)
										{
											walkDirection[k1] = Math.abs(random.nextInt() % 2);
											frameIndex[k1] = Math.abs(random.nextInt() % 3);
											hitState[k1] = 0;
											heartFrame[k1] = 0;
											switch(walkDirection[k1])
											{
												case 0:
													// Just past the right edge plus a random extra
													// distance, with man01[0]'s width standing for every
													// type; screenWidth 240 and width 30 give x
													// 255..494.
													xIndex[k1] = screenWidth + man01[0].getWidth()/2 + Math.abs(random.nextInt() % screenWidth);
													break;
												case 1:
													xIndex[k1] = 0 - man01[0].getWidth()/2 - Math.abs(random.nextInt() % screenWidth);
													break;
											}
											speedIndex[k1] = 2 + Math.abs(random.nextInt() % 3);
											// Feet y 230..289 and a speed of 2..4 pixels per
											// frame.
											yIndex[k1] = 230 + Math.abs(random.nextInt() % 60);
											typeOnScreen[manType[k1]] = 1;
										}
									}else
									{
										manType[k1] = Math.abs(random.nextInt() % 8);
										if(typeOnScreen[manType[k1]] == 0)
										{
											walkDirection[k1] = Math.abs(random.nextInt() % 2);
											frameIndex[k1] = Math.abs(random.nextInt() % 3);
											hitState[k1] = 0;
											heartFrame[k1] = 0;
											switch(walkDirection[k1])
											{
												case 0:
													xIndex[k1] = screenWidth + man01[0].getWidth()/2;
													break;
												case 1:
													xIndex[k1] = 0 - man01[0].getWidth()/2;
													break;
											}
											speedIndex[k1] = 2 + Math.abs(random.nextInt() % 3);
											yIndex[k1] = 230 + Math.abs(random.nextInt() % 60);
											typeOnScreen[manType[k1]] = 1;
										}
									}
								}
								break;
								
							case 0: // walking towards the left
								// hitState 0 draws the grey frame and tests for a hit; hitState 1
								// draws the coloured frame and hearts. The eight manType cases
								// differ only in which image arrays they use.
								switch(hitState[k1])
								{
									case 0:
										switch(manType[k1])
										{
											case 0:
												g1.drawImage(grayscale00[frameIndex[k1]], xIndex[k1], yIndex[k1], 33);
												// Hits are tested only while the arrow is falling
												// (arrowState 2) and before this frame moves it. A
												// hit sets arrowState to 5, which stops the
												// remaining slots testing, so one arrow colours at
												// most one target, the first in y order.
												if(arrowState == 2)
												{
													cursorHit = isCursorOverTarget(pointer0, xHand, yHand, grayscale00[frameIndex[k1]], xIndex[k1], yIndex[k1]);
													if(cursorHit)
													{
														arrowHit = isArrowOnTarget(ammo0[4], xHand + pointer0.getWidth()/2, angelY + ammoy[angleIndex] + arrowY, grayscale00[frameIndex[k1]], xIndex[k1], yIndex[k1]);
														if(arrowHit)
														{
															// The hit gives back a life and speeds the target up
															// by 4; the score and hit count are added when
															// arrowState 5 is handled after the loop.
															hitState[k1] = 1;
															lives++;
															speedIndex[k1] += 4;
															arrowState = 5;
														}
													}
												}
												break;
												
											case 1:
												g1.drawImage(grayscale11[frameIndex[k1]], xIndex[k1], yIndex[k1], 33);
												if(arrowState == 2)
												{
													cursorHit = isCursorOverTarget(pointer0, xHand, yHand, grayscale11[frameIndex[k1]], xIndex[k1], yIndex[k1]);
													if(cursorHit)
													{
														arrowHit = isArrowOnTarget(ammo0[4], xHand + pointer0.getWidth()/2, angelY + ammoy[angleIndex] + arrowY, grayscale11[frameIndex[k1]], xIndex[k1], yIndex[k1]);
														if(arrowHit)
														{
															hitState[k1] = 1;
															lives++;
															speedIndex[k1] += 4;
															arrowState = 5;
														}
													}
												}
												break;
												
											case 2:
												g1.drawImage(grayscale22[frameIndex[k1]], xIndex[k1], yIndex[k1], 33);
												if(arrowState == 2)
												{
													cursorHit = isCursorOverTarget(pointer0, xHand, yHand, grayscale22[frameIndex[k1]], xIndex[k1], yIndex[k1]);
													if(cursorHit)
													{
														arrowHit = isArrowOnTarget(ammo0[4], xHand + pointer0.getWidth()/2, angelY + ammoy[angleIndex] + arrowY, grayscale22[frameIndex[k1]], xIndex[k1], yIndex[k1]);
														if(arrowHit)
														{
															hitState[k1] = 1;
															lives++;
															speedIndex[k1] += 4;
															arrowState = 5;
														}
													}
												}
												break;
												
											case 3:
												g1.drawImage(grayscale33[frameIndex[k1]], xIndex[k1], yIndex[k1], 33);
												if(arrowState == 2)
												{
													cursorHit = isCursorOverTarget(pointer0, xHand, yHand, grayscale33[frameIndex[k1]], xIndex[k1], yIndex[k1]);
													if(cursorHit)
													{
														arrowHit = isArrowOnTarget(ammo0[4], xHand + pointer0.getWidth()/2, angelY + ammoy[angleIndex] + arrowY, grayscale33[frameIndex[k1]], xIndex[k1], yIndex[k1]);
														if(arrowHit)
														{
															hitState[k1] = 1;
															lives++;
															speedIndex[k1] += 4;
															arrowState = 5;
														}
													}
												}
												break;
												
											case 4:
												g1.drawImage(grayscale44[frameIndex[k1]], xIndex[k1], yIndex[k1], 33);
												if(arrowState == 2)
												{
													cursorHit = isCursorOverTarget(pointer0, xHand, yHand, grayscale44[frameIndex[k1]], xIndex[k1], yIndex[k1]);
													if(cursorHit)
													{
														arrowHit = isArrowOnTarget(ammo0[4], xHand + pointer0.getWidth()/2, angelY + ammoy[angleIndex] + arrowY, grayscale44[frameIndex[k1]], xIndex[k1], yIndex[k1]);
														if(arrowHit)
														{
															hitState[k1] = 1;
															lives++;
															speedIndex[k1] += 4;
															arrowState = 5;
														}
													}
												}
												break;
												
											case 5:
												g1.drawImage(grayscale55[frameIndex[k1]], xIndex[k1], yIndex[k1], 33);
												if(arrowState == 2)
												{
													cursorHit = isCursorOverTarget(pointer0, xHand, yHand, grayscale55[frameIndex[k1]], xIndex[k1], yIndex[k1]);
													if(cursorHit)
													{
														arrowHit = isArrowOnTarget(ammo0[4], xHand + pointer0.getWidth()/2, angelY + ammoy[angleIndex] + arrowY, grayscale55[frameIndex[k1]], xIndex[k1], yIndex[k1]);
														if(arrowHit)
														{
															hitState[k1] = 1;
															lives++;
															speedIndex[k1] += 4;
															arrowState = 5;
														}
													}
												}
												break;
												
											case 6:
												g1.drawImage(grayscale66[frameIndex[k1]], xIndex[k1], yIndex[k1], 33);
												if(arrowState == 2)
												{
													cursorHit = isCursorOverTarget(pointer0, xHand, yHand, grayscale66[frameIndex[k1]], xIndex[k1], yIndex[k1]);
													if(cursorHit)
													{
														arrowHit = isArrowOnTarget(ammo0[4], xHand + pointer0.getWidth()/2, angelY + ammoy[angleIndex] + arrowY, grayscale66[frameIndex[k1]], xIndex[k1], yIndex[k1]);
														if(arrowHit)
														{
															hitState[k1] = 1;
															lives++;
															speedIndex[k1] += 4;
															arrowState = 5;
														}
													}
												}
												break;
												
											case 7:
												g1.drawImage(grayscale77[frameIndex[k1]], xIndex[k1], yIndex[k1], 33);
												if(arrowState == 2)
												{
													cursorHit = isCursorOverTarget(pointer0, xHand, yHand, grayscale77[frameIndex[k1]], xIndex[k1], yIndex[k1]);
													if(cursorHit)
													{
														arrowHit = isArrowOnTarget(ammo0[4], xHand + pointer0.getWidth()/2, angelY + ammoy[angleIndex] + arrowY, grayscale77[frameIndex[k1]], xIndex[k1], yIndex[k1]);
														if(arrowHit)
														{
															hitState[k1] = 1;
															lives++;
															speedIndex[k1] += 4;
															arrowState = 5;
														}
													}
												}
												break;
										}
										break;
										
									case 1: // hit: coloured image with hearts
										switch(manType[k1])
										{
											case 0:
												g1.drawImage(man00[frameIndex[k1]], xIndex[k1], yIndex[k1], 33);
												break;
											case 1:
												g1.drawImage(man01[frameIndex[k1]], xIndex[k1], yIndex[k1], 33);
												break;
											case 2:
												g1.drawImage(man02[frameIndex[k1]], xIndex[k1], yIndex[k1], 33);
												break;
											case 3:
												g1.drawImage(man03[frameIndex[k1]], xIndex[k1], yIndex[k1], 33);
												break;
											case 4:
												g1.drawImage(man04[frameIndex[k1]], xIndex[k1], yIndex[k1], 33);
												break;
											case 5:
												g1.drawImage(man05[frameIndex[k1]], xIndex[k1], yIndex[k1], 33);
												break;
											case 6:
												g1.drawImage(man06[frameIndex[k1]], xIndex[k1], yIndex[k1], 33);
												break;
											case 7:
												g1.drawImage(man07[frameIndex[k1]], xIndex[k1], yIndex[k1], 33);
												break;
										}
										
										// Hearts rise above the head, bottom-centred 42 pixels
										// above the feet; each heartFrame picks obj_gold frames
										// and offsets, and for a left-walking target the side
										// offsets point left.
										switch(heartFrame[k1])
										{
											case 0:
												g1.drawImage(obj_gold[1], xIndex[k1], yIndex[k1] - 2 - 40, 33);
												g1.drawImage(obj_gold[0], xIndex[k1] - obj_gold[1].getWidth(), yIndex[k1] - 2 - 40 + obj_gold[1].getHeight(), 33);
												break;
											case 1:
												g1.drawImage(obj_gold[2], xIndex[k1], yIndex[k1] - 2 - 40, 33);
												g1.drawImage(obj_gold[1], xIndex[k1] - obj_gold[2].getWidth(), yIndex[k1] - 2 - 40 + obj_gold[2].getHeight(), 33);
												break;
											case 2:
												g1.drawImage(obj_gold[2], xIndex[k1] - 2, yIndex[k1] - 2 - 40 - 2, 33);
												g1.drawImage(obj_gold[1], xIndex[k1] - obj_gold[2].getWidth() + 2, yIndex[k1] - 2 - 40 + obj_gold[2].getHeight() - 2, 33);
												break;
											case 3:
												g1.drawImage(obj_gold[2], xIndex[k1] - 3, yIndex[k1] - 2 - 40 - 2, 33);
												g1.drawImage(obj_gold[1], xIndex[k1] - obj_gold[2].getWidth() - 3, yIndex[k1] - 2 - 40 + obj_gold[2].getHeight() - 2, 33);
												g1.drawImage(obj_gold[0], xIndex[k1], yIndex[k1] - 2 - 40, 33);
												break;
											case 4:
												g1.drawImage(obj_gold[3], xIndex[k1] - 3, yIndex[k1] - 2 - 40 - 2, 33);
												g1.drawImage(obj_gold[2], xIndex[k1] - obj_gold[3].getWidth() + 3, yIndex[k1] - 2 - 40 + obj_gold[3].getHeight() - 2, 33);
												g1.drawImage(obj_gold[1], xIndex[k1], yIndex[k1] - 2 - 40, 33);
												g1.drawImage(obj_gold[0], xIndex[k1] + obj_gold[3].getWidth(), yIndex[k1] - 2 - 40 - obj_gold[3].getHeight(), 33);
												break;
											case 5:
												g1.drawImage(obj_gold[4], xIndex[k1] - 3, yIndex[k1] - 2 - 40 - 2, 33);
												g1.drawImage(obj_gold[3], xIndex[k1] - obj_gold[4].getWidth() - 3, yIndex[k1] - 2 - 40 + obj_gold[4].getHeight() - 2, 33);
												g1.drawImage(obj_gold[2], xIndex[k1], yIndex[k1] - 2 - 40, 33);
												g1.drawImage(obj_gold[1], xIndex[k1] + obj_gold[3].getWidth(), yIndex[k1] - 2 - 40 - obj_gold[4].getHeight(), 33);
												break;
											case 6:
												g1.drawImage(obj_gold[4], xIndex[k1] - 3, yIndex[k1] - 2 - 40 - 2, 33);
												g1.drawImage(obj_gold[3], xIndex[k1] - obj_gold[4].getWidth() - 3, yIndex[k1] - 2 - 40 + obj_gold[4].getHeight() - 2, 33);
												g1.drawImage(obj_gold[2], xIndex[k1], yIndex[k1] - 2 - 40, 33);
												g1.drawImage(obj_gold[0], xIndex[k1], yIndex[k1] - 2 - 40, 33);
												g1.drawImage(obj_gold[1], xIndex[k1] + obj_gold[3].getWidth(), yIndex[k1] - 2 - 40 - obj_gold[4].getHeight(), 33);
												g1.drawImage(obj_gold[0], xIndex[k1] + obj_gold[2].getWidth(), yIndex[k1] - 2 - 40 - obj_gold[3].getHeight(), 33);
												break;
											case 7:
												g1.drawImage(obj_gold[5], xIndex[k1] - 3, yIndex[k1] - 2 - 40 - 2, 33);
												g1.drawImage(obj_gold[4], xIndex[k1] - obj_gold[5].getWidth() - 3, yIndex[k1] - 2 - 40 + obj_gold[5].getHeight() - 2, 33);
												g1.drawImage(obj_gold[3], xIndex[k1], yIndex[k1] - 2 - 40, 33);
												g1.drawImage(obj_gold[1], xIndex[k1], yIndex[k1] - 2 - 40, 33);
												g1.drawImage(obj_gold[2], xIndex[k1] + obj_gold[4].getWidth(), yIndex[k1] - 2 - 40 - obj_gold[5].getHeight(), 33);
												g1.drawImage(obj_gold[1], xIndex[k1] + obj_gold[3].getWidth(), yIndex[k1] - 2 - 40 - obj_gold[4].getHeight(), 33);
												break;
											case 8:
												g1.drawImage(obj_gold[6], xIndex[k1] - 3, yIndex[k1] - 2 - 40 - 2, 33);
												g1.drawImage(obj_gold[5], xIndex[k1] - obj_gold[6].getWidth() - 3, yIndex[k1] - 2 - 40 + obj_gold[6].getHeight() - 2, 33);
												g1.drawImage(obj_gold[4], xIndex[k1], yIndex[k1] - 2 - 40, 33);
												g1.drawImage(obj_gold[2], xIndex[k1], yIndex[k1] - 2 - 40, 33);
												g1.drawImage(obj_gold[3], xIndex[k1] + obj_gold[5].getWidth(), yIndex[k1] - 2 - 40 - obj_gold[6].getHeight(), 33);
												g1.drawImage(obj_gold[2], xIndex[k1] + obj_gold[4].getWidth(), yIndex[k1] - 2 - 40 - obj_gold[5].getHeight(), 33);
												break;
											case 9:
												g1.drawImage(obj_gold[5], xIndex[k1], yIndex[k1] - 2 - 40, 33);
												g1.drawImage(obj_gold[2], xIndex[k1], yIndex[k1] - 2 - 40, 33);
												g1.drawImage(obj_gold[4], xIndex[k1] + obj_gold[6].getWidth(), yIndex[k1] - 2 - 40 - obj_gold[6].getHeight(), 33);
												g1.drawImage(obj_gold[2], xIndex[k1] + obj_gold[5].getWidth(), yIndex[k1] - 2 - 40 - obj_gold[6].getHeight(), 33);
												break;
											case 10:
												g1.drawImage(obj_gold[1], xIndex[k1], yIndex[k1] - 2 - 40, 33);
												g1.drawImage(obj_gold[5], xIndex[k1] + obj_gold[6].getWidth(), yIndex[k1] - 2 - 40 - obj_gold[6].getHeight(), 33);
												g1.drawImage(obj_gold[2], xIndex[k1] + obj_gold[6].getWidth(), yIndex[k1] - 2 - 40 - obj_gold[6].getHeight(), 33);
												break;
											case 11:
												g1.drawImage(obj_gold[6], xIndex[k1] + obj_gold[6].getWidth(), yIndex[k1] - 2 - 40 - obj_gold[6].getHeight(), 33);
												g1.drawImage(obj_gold[2], xIndex[k1] + obj_gold[6].getWidth(), yIndex[k1] - 2 - 40 - obj_gold[6].getHeight(), 33);
												break;
										}
										
										// One heart step per play frame; from 12 on no case draws.
										if(phase == 0 && heartFrame[k1] < 12)
										{
											heartFrame[k1]++;
										}
										break;
								}
								
								// Moves left while the feet point is right of -width/2; once past
								// it, the slot and its type are freed.
								if(phase == 0)
								{
									if(xIndex[k1] > 0 - man01[0].getWidth()/2)
									{
										xIndex[k1] -= speedIndex[k1];
									}else
									{
										typeOnScreen[manType[k1]] = 0;
										walkDirection[k1] = -1;
									}
								}
								break;
								
							case 1: // walking towards the right (mirrored images)
								switch(hitState[k1])
								{
									case 0:
										switch(manType[k1])
										{
											case 0:
												// Right walkers reuse the same frames mirrored;
												// drawSprite gives the same bottom-centre placement
												// as anchor 33.
												drawSprite(g1, grayscale00[frameIndex[k1]], xIndex[k1], yIndex[k1], 33, Sprite.TRANS_MIRROR);
												if(arrowState == 2)
												{
													cursorHit = isCursorOverTarget(pointer0, xHand, yHand, grayscale00[frameIndex[k1]], xIndex[k1], yIndex[k1]);
													if(cursorHit)
													{
														arrowHit = isArrowOnTarget(ammo0[4], xHand + pointer0.getWidth()/2, angelY + ammoy[angleIndex] + arrowY, grayscale00[frameIndex[k1]], xIndex[k1], yIndex[k1]);
														if(arrowHit)
														{
															hitState[k1] = 1;
															lives++;
															speedIndex[k1] += 4;
															arrowState = 5;
														}
													}
												}
												break;
												
											case 1:
												drawSprite(g1, grayscale11[frameIndex[k1]], xIndex[k1], yIndex[k1], 33, Sprite.TRANS_MIRROR);
												if(arrowState == 2)
												{
													cursorHit = isCursorOverTarget(pointer0, xHand, yHand, grayscale11[frameIndex[k1]], xIndex[k1], yIndex[k1]);
													if(cursorHit)
													{
														arrowHit = isArrowOnTarget(ammo0[4], xHand + pointer0.getWidth()/2, angelY + ammoy[angleIndex] + arrowY, grayscale11[frameIndex[k1]], xIndex[k1], yIndex[k1]);
														if(arrowHit)
														{
															hitState[k1] = 1;
															lives++;
															speedIndex[k1] += 4;
															arrowState = 5;
														}
													}
												}
												break;
												
											case 2:
												drawSprite(g1, grayscale22[frameIndex[k1]], xIndex[k1], yIndex[k1], 33, Sprite.TRANS_MIRROR);
												if(arrowState == 2)
												{
													cursorHit = isCursorOverTarget(pointer0, xHand, yHand, grayscale22[frameIndex[k1]], xIndex[k1], yIndex[k1]);
													if(cursorHit)
													{
														arrowHit = isArrowOnTarget(ammo0[4], xHand + pointer0.getWidth()/2, angelY + ammoy[angleIndex] + arrowY, grayscale22[frameIndex[k1]], xIndex[k1], yIndex[k1]);
														if(arrowHit)
														{
															hitState[k1] = 1;
															lives++;
															speedIndex[k1] += 4;
															arrowState = 5;
														}
													}
												}
												break;
												
											case 3:
												drawSprite(g1, grayscale33[frameIndex[k1]], xIndex[k1], yIndex[k1], 33, Sprite.TRANS_MIRROR);
												if(arrowState == 2)
												{
													cursorHit = isCursorOverTarget(pointer0, xHand, yHand, grayscale33[frameIndex[k1]], xIndex[k1], yIndex[k1]);
													if(cursorHit)
													{
														arrowHit = isArrowOnTarget(ammo0[4], xHand + pointer0.getWidth()/2, angelY + ammoy[angleIndex] + arrowY, grayscale33[frameIndex[k1]], xIndex[k1], yIndex[k1]);
														if(arrowHit)
														{
															hitState[k1] = 1;
															lives++;
															speedIndex[k1] += 4;
															arrowState = 5;
														}
													}
												}
												break;
												
											case 4:
												drawSprite(g1, grayscale44[frameIndex[k1]], xIndex[k1], yIndex[k1], 33, Sprite.TRANS_MIRROR);
												if(arrowState == 2)
												{
													cursorHit = isCursorOverTarget(pointer0, xHand, yHand, grayscale44[frameIndex[k1]], xIndex[k1], yIndex[k1]);
													if(cursorHit)
													{
														arrowHit = isArrowOnTarget(ammo0[4], xHand + pointer0.getWidth()/2, angelY + ammoy[angleIndex] + arrowY, grayscale44[frameIndex[k1]], xIndex[k1], yIndex[k1]);
														if(arrowHit)
														{
															hitState[k1] = 1;
															lives++;
															speedIndex[k1] += 4;
															arrowState = 5;
														}
													}
												}
												break;
												
											case 5:
												drawSprite(g1, grayscale55[frameIndex[k1]], xIndex[k1], yIndex[k1], 33, Sprite.TRANS_MIRROR);
												if(arrowState == 2)
												{
													cursorHit = isCursorOverTarget(pointer0, xHand, yHand, grayscale55[frameIndex[k1]], xIndex[k1], yIndex[k1]);
													if(cursorHit)
													{
														arrowHit = isArrowOnTarget(ammo0[4], xHand + pointer0.getWidth()/2, angelY + ammoy[angleIndex] + arrowY, grayscale55[frameIndex[k1]], xIndex[k1], yIndex[k1]);
														if(arrowHit)
														{
															hitState[k1] = 1;
															lives++;
															speedIndex[k1] += 4;
															arrowState = 5;
														}
													}
												}
												break;
												
											case 6:
												drawSprite(g1, grayscale66[frameIndex[k1]], xIndex[k1], yIndex[k1], 33, Sprite.TRANS_MIRROR);
												if(arrowState == 2)
												{
													cursorHit = isCursorOverTarget(pointer0, xHand, yHand, grayscale66[frameIndex[k1]], xIndex[k1], yIndex[k1]);
													if(cursorHit)
													{
														arrowHit = isArrowOnTarget(ammo0[4], xHand + pointer0.getWidth()/2, angelY + ammoy[angleIndex] + arrowY, grayscale66[frameIndex[k1]], xIndex[k1], yIndex[k1]);
														if(arrowHit)
														{
															hitState[k1] = 1;
															lives++;
															speedIndex[k1] += 4;
															arrowState = 5;
														}
													}
												}
												break;
												
											case 7:
												drawSprite(g1, grayscale77[frameIndex[k1]], xIndex[k1], yIndex[k1], 33, Sprite.TRANS_MIRROR);
												if(arrowState == 2)
												{
													cursorHit = isCursorOverTarget(pointer0, xHand, yHand, grayscale77[frameIndex[k1]], xIndex[k1], yIndex[k1]);
													if(cursorHit)
													{
														arrowHit = isArrowOnTarget(ammo0[4], xHand + pointer0.getWidth()/2, angelY + ammoy[angleIndex] + arrowY, grayscale77[frameIndex[k1]], xIndex[k1], yIndex[k1]);
														if(arrowHit)
														{
															hitState[k1] = 1;
															lives++;
															speedIndex[k1] += 4;
															arrowState = 5;
														}
													}
												}
												break;
										}
										break;
										
									case 1:
										switch(manType[k1])
										{
											case 0:
												drawSprite(g1, man00[frameIndex[k1]], xIndex[k1], yIndex[k1], 33, Sprite.TRANS_MIRROR);
												break;
											case 1:
												drawSprite(g1, man01[frameIndex[k1]], xIndex[k1], yIndex[k1], 33, Sprite.TRANS_MIRROR);
												break;
											case 2:
												drawSprite(g1, man02[frameIndex[k1]], xIndex[k1], yIndex[k1], 33, Sprite.TRANS_MIRROR);
												break;
											case 3:
												drawSprite(g1, man03[frameIndex[k1]], xIndex[k1], yIndex[k1], 33, Sprite.TRANS_MIRROR);
												break;
											case 4:
												drawSprite(g1, man04[frameIndex[k1]], xIndex[k1], yIndex[k1], 33, Sprite.TRANS_MIRROR);
												break;
											case 5:
												drawSprite(g1, man05[frameIndex[k1]], xIndex[k1], yIndex[k1], 33, Sprite.TRANS_MIRROR);
												break;
											case 6:
												drawSprite(g1, man06[frameIndex[k1]], xIndex[k1], yIndex[k1], 33, Sprite.TRANS_MIRROR);
												break;
											case 7:
												drawSprite(g1, man07[frameIndex[k1]], xIndex[k1], yIndex[k1], 33, Sprite.TRANS_MIRROR);
												break;
										}
										
										// Same heart steps as for the left walker, with the
										// horizontal offsets mirrored.
										switch(heartFrame[k1])
										{
											case 0:
												g1.drawImage(obj_gold[1], xIndex[k1], yIndex[k1] - 2 - 40, 33);
												g1.drawImage(obj_gold[0], xIndex[k1] + obj_gold[1].getWidth(), yIndex[k1] - 2 - 40 + obj_gold[1].getHeight(), 33);
												break;
											case 1:
												g1.drawImage(obj_gold[2], xIndex[k1], yIndex[k1] - 2 - 40, 33);
												g1.drawImage(obj_gold[1], xIndex[k1] + obj_gold[2].getWidth(), yIndex[k1] - 2 - 40 + obj_gold[2].getHeight(), 33);
												break;
											case 2:
												g1.drawImage(obj_gold[2], xIndex[k1] + 2, yIndex[k1] - 2 - 40 - 2, 33);
												g1.drawImage(obj_gold[1], xIndex[k1] + obj_gold[2].getWidth() + 2, yIndex[k1] - 2 - 40 + obj_gold[2].getHeight() - 2, 33);
												break;
											case 3:
												g1.drawImage(obj_gold[2], xIndex[k1] + 3, yIndex[k1] - 2 - 40 - 2, 33);
												g1.drawImage(obj_gold[1], xIndex[k1] + obj_gold[2].getWidth() + 3, yIndex[k1] - 2 - 40 + obj_gold[2].getHeight() - 2, 33);
												g1.drawImage(obj_gold[0], xIndex[k1], yIndex[k1] - 2 - 40, 33);
												break;
											case 4:
												g1.drawImage(obj_gold[3], xIndex[k1] + 3, yIndex[k1] - 2 - 40 - 2, 33);
												g1.drawImage(obj_gold[2], xIndex[k1] + obj_gold[3].getWidth() + 3, yIndex[k1] - 2 - 40 + obj_gold[3].getHeight() - 2, 33);
												g1.drawImage(obj_gold[1], xIndex[k1], yIndex[k1] - 2 - 40, 33);
												g1.drawImage(obj_gold[0], xIndex[k1] - obj_gold[3].getWidth(), yIndex[k1] - 2 - 40 - obj_gold[3].getHeight(), 33);
												break;
											case 5:
												g1.drawImage(obj_gold[4], xIndex[k1] + 3, yIndex[k1] - 2 - 40 - 2, 33);
												g1.drawImage(obj_gold[3], xIndex[k1] + obj_gold[4].getWidth() + 3, yIndex[k1] - 2 - 40 + obj_gold[4].getHeight() - 2, 33);
												g1.drawImage(obj_gold[2], xIndex[k1], yIndex[k1] - 2 - 40, 33);
												g1.drawImage(obj_gold[1], xIndex[k1] - obj_gold[3].getWidth(), yIndex[k1] - 2 - 40 - obj_gold[4].getHeight(), 33);
												break;
											case 6:
												g1.drawImage(obj_gold[4], xIndex[k1] + 3, yIndex[k1] - 2 - 40 - 2, 33);
												g1.drawImage(obj_gold[3], xIndex[k1] + obj_gold[4].getWidth() + 3, yIndex[k1] - 2 - 40 + obj_gold[4].getHeight() - 2, 33);
												g1.drawImage(obj_gold[2], xIndex[k1], yIndex[k1] - 2 - 40, 33);
												g1.drawImage(obj_gold[0], xIndex[k1], yIndex[k1] - 2 - 40, 33);
												g1.drawImage(obj_gold[1], xIndex[k1] - obj_gold[3].getWidth(), yIndex[k1] - 2 - 40 - obj_gold[4].getHeight(), 33);
												g1.drawImage(obj_gold[0], xIndex[k1] - obj_gold[2].getWidth(), yIndex[k1] - 2 - 40 - obj_gold[3].getHeight(), 33);
												break;
											case 7:
												g1.drawImage(obj_gold[5], xIndex[k1] + 3, yIndex[k1] - 2 - 40 - 2, 33);
												g1.drawImage(obj_gold[4], xIndex[k1] + obj_gold[5].getWidth() + 3, yIndex[k1] - 2 - 40 + obj_gold[5].getHeight() - 2, 33);
												g1.drawImage(obj_gold[3], xIndex[k1], yIndex[k1] - 2 - 40, 33);
												g1.drawImage(obj_gold[1], xIndex[k1], yIndex[k1] - 2 - 40, 33);
												g1.drawImage(obj_gold[2], xIndex[k1] - obj_gold[4].getWidth(), yIndex[k1] - 2 - 40 - obj_gold[5].getHeight(), 33);
												g1.drawImage(obj_gold[1], xIndex[k1] - obj_gold[3].getWidth(), yIndex[k1] - 2 - 40 - obj_gold[4].getHeight(), 33);
												break;
											case 8:
												g1.drawImage(obj_gold[6], xIndex[k1] + 3, yIndex[k1] - 2 - 40 - 2, 33);
												g1.drawImage(obj_gold[5], xIndex[k1] + obj_gold[6].getWidth() + 3, yIndex[k1] - 2 - 40 + obj_gold[6].getHeight() - 2, 33);
												g1.drawImage(obj_gold[4], xIndex[k1], yIndex[k1] - 2 - 40, 33);
												g1.drawImage(obj_gold[2], xIndex[k1], yIndex[k1] - 2 - 40, 33);
												g1.drawImage(obj_gold[3], xIndex[k1] - obj_gold[5].getWidth(), yIndex[k1] - 2 - 40 - obj_gold[6].getHeight(), 33);
												g1.drawImage(obj_gold[2], xIndex[k1] - obj_gold[4].getWidth(), yIndex[k1] - 2 - 40 - obj_gold[5].getHeight(), 33);
												break;
											case 9:
												g1.drawImage(obj_gold[5], xIndex[k1], yIndex[k1] - 2 - 40, 33);
												g1.drawImage(obj_gold[2], xIndex[k1], yIndex[k1] - 2 - 40, 33);
												g1.drawImage(obj_gold[4], xIndex[k1] - obj_gold[6].getWidth(), yIndex[k1] - 2 - 40 - obj_gold[6].getHeight(), 33);
												g1.drawImage(obj_gold[2], xIndex[k1] - obj_gold[5].getWidth(), yIndex[k1] - 2 - 40 - obj_gold[6].getHeight(), 33);
												break;
											case 10:
												g1.drawImage(obj_gold[1], xIndex[k1], yIndex[k1] - 2 - 40, 33);
												g1.drawImage(obj_gold[5], xIndex[k1] - obj_gold[6].getWidth(), yIndex[k1] - 2 - 40 - obj_gold[6].getHeight(), 33);
												g1.drawImage(obj_gold[2], xIndex[k1] - obj_gold[6].getWidth(), yIndex[k1] - 2 - 40 - obj_gold[6].getHeight(), 33);
												break;
											case 11:
												g1.drawImage(obj_gold[6], xIndex[k1] - obj_gold[6].getWidth(), yIndex[k1] - 2 - 40 - obj_gold[6].getHeight(), 33);
												g1.drawImage(obj_gold[2], xIndex[k1] - obj_gold[6].getWidth(), yIndex[k1] - 2 - 40 - obj_gold[6].getHeight(), 33);
												break;
										}
										
										if(phase == 0 && heartFrame[k1] < 12)
										{
											heartFrame[k1]++;
										}
										break;
								}
								
								// Mirror of the left walker's exit: the slot is freed once the
								// feet point reaches screenWidth + width/2.
								if(phase == 0)
								{
									if(xIndex[k1] < screenWidth + man01[0].getWidth()/2)
									{
										xIndex[k1] += speedIndex[k1];
									}else
									{
										typeOnScreen[manType[k1]] = 0;
										walkDirection[k1] = -1;
									}
								}
								break;
						}
						
						// Walking frames 0, 1, 2 advance every play frame for every slot, free
						// ones included.
						if(phase == 0)
						{
							if(frameIndex[k1] < 2)
							{
								frameIndex[k1]++;
							}else
							{
								frameIndex[k1] = 0;
							}
						}
					} // <-- end of each loop block
					
					// DRAW THE ARROW
					if(arrowState < 2)
					{
						// Resting or rising arrow: the angle's own image at the hand position plus
						// arrowX and arrowY.
						g1.drawImage(ammo0[angleIndex], screenWidth/2 - angelImg.getWidth()/2 + ammox[angleIndex] + arrowX, angelY + ammoy[angleIndex] + arrowY, 20);
					}else
					{
						// Falling or finished arrow: ammo0[4] turned 180 degrees at the pointer's
						// centre column with its bottom at the arrow's top plus its height, so its
						// top edge equals the y given to the hit tests; arrowX no longer matters
						// from here on.
						drawSprite(g1, ammo0[4], xHand + pointer0.getWidth()/2, angelY + ammoy[angleIndex] + arrowY + ammo0[4].getHeight(), 33, Sprite.TRANS_ROT180);
					}
					
					switch(arrowState)
					{
						// arrow flying up
						case 1:
							// Each frame the arrow rises 12 pixels and drifts sideways by a step
							// set by the angle: -12, -8, -6, -4, 0, 4, 6, 8, 12 for angles 0 to 8.
							// It turns to falling once its bottom edge has passed above y 0.
							// Example at angle 4 with angelY 20, ammoy 7 and a 20-high image: the
							// bottom is 47 + arrowY, so arrowY goes to -12, -24, -36, -48 and
							// switches when -1 < 0.
							switch(angleIndex)
							{
								case 0:
									if(angelY + ammoy[angleIndex] + arrowY + ammo0[angleIndex].getHeight() >= 0)
									{
										arrowY -= 12;
										arrowX -= 12;
									}else
									{
										arrowState = 2;
									}
									break;
								case 1:
									if(angelY + ammoy[angleIndex] + arrowY + ammo0[angleIndex].getHeight() >= 0)
									{
										arrowY -= 12;
										arrowX -= 8;
									}else
									{
										arrowState = 2;
									}
									break;
								case 2:
									if(angelY + ammoy[angleIndex] + arrowY + ammo0[angleIndex].getHeight() >= 0)
									{
										arrowY -= 12;
										arrowX -= 6;
									}else
									{
										arrowState = 2;
									}
									break;
								case 3:
									if(angelY + ammoy[angleIndex] + arrowY + ammo0[angleIndex].getHeight() >= 0)
									{
										arrowY -= 12;
										arrowX -= 4;
									}else
									{
										arrowState = 2;
									}
									break;
								case 4:
									if(angelY + ammoy[angleIndex] + arrowY + ammo0[angleIndex].getHeight() >= 0)
									{
										arrowY -= 12;
									}else
									{
										arrowState = 2;
									}
									break;
								case 5:
									if(angelY + ammoy[angleIndex] + arrowY + ammo0[angleIndex].getHeight() >= 0)
									{
										arrowY -= 12;
										arrowX += 4;
									}else
									{
										arrowState = 2;
									}
									break;
								case 6:
									if(angelY + ammoy[angleIndex] + arrowY + ammo0[angleIndex].getHeight() >= 0)
									{
										arrowY -= 12;
										arrowX += 6;
									}else
									{
										arrowState = 2;
									}
									break;
								case 7:
									if(angelY + ammoy[angleIndex] + arrowY + ammo0[angleIndex].getHeight() >= 0)
									{
										arrowY -= 12;
										arrowX += 8;
									}else
									{
										arrowState = 2;
									}
									break;
								case 8:
									if(angelY + ammoy[angleIndex] + arrowY + ammo0[angleIndex].getHeight() >= 0)
									{
										arrowY -= 12;
										arrowX += 12;
									}else
									{
										arrowState = 2;
									}
									break;
							}
							break;
							
						// arrow falling down on the pointer
						case 2:
							// Falls fallSpeed pixels while a full step keeps the bottom edge above
							// the pointer's centre; otherwise the bottom is snapped exactly onto
							// that centre. Example with angelY 20, ammoy 7, a 20-high arrow and a
							// 20-high pointer at yHand 195: the landing point is 205, arrowY goes
							// -48, -13, 22, 57, 92, 127 and is then set to 158.
							if(angelY + ammoy[angleIndex] + arrowY + ammo0[4].getHeight() + fallSpeed < yHand + pointer0.getHeight()/2)
							{
								arrowY += fallSpeed;
							}else
							{
								arrowY = yHand + pointer0.getHeight()/2 - (angelY + ammoy[angleIndex] + ammo0[4].getHeight());
								
								// Reaching the pointer without a hit is a miss costing a life;
								// with none left, play ends instead.
								if(lives > 0)
								{
									lives--;
								}else
								{
									phase = 1;
								}
								arrowState = 3;
							}
							break;
							
						// Miss management
						case 3:
							// Each of states 3 to 5 lasts one frame: a sound when enabled, the
							// landing mark ammo0[9] at the arrow's bottom, then arrowX, arrowY and
							// cursorHit are cleared so the next FIRE can launch. Sound errors are
							// ignored.
							if(midlet.soundOff == 0)
							{
								try
								{
									missPlayer.start();
								}
								catch(Exception e)
								{
								}
							}
							g1.drawImage(ammo0[9], xHand + pointer0.getWidth()/2, angelY + ammoy[angleIndex] + arrowY + ammo0[4].getHeight(), 33);
							
							// restore default state
							arrowState = 0;
							arrowX = 0;
							arrowY = 0;
							cursorHit = false;
							break;
							
						// bird hit
						case 4:
							g1.drawImage(ammo0[9], xHand + pointer0.getWidth()/2, angelY + ammoy[angleIndex] + arrowY + ammo0[4].getHeight(), 33);
							if(midlet.soundOff == 0)
							{
								try
								{
									missPlayer.start();
								}
								catch(Exception e)
								{
								}
							}
							// restore default state
							arrowState = 0;
							arrowX = 0;
							arrowY = 0;
							cursorHit = false;
							break;
							
						// hit management
						case 5:
							if(midlet.soundOff == 0)
							{
								try
								{
									hitPlayer.start();
								}
								catch(Exception e)
								{
								}
							}
							g1.drawImage(ammo0[9], xHand + pointer0.getWidth()/2, angelY + ammoy[angleIndex] + arrowY + ammo0[4].getHeight(), 33);
							
							// A hit is worth 25 points; hits feeds the accuracy on the scorecard.
							hits++;
							score += 25;
							
							// restore default state
							arrowState = 0;
							arrowX = 0;
							arrowY = 0;
							cursorHit = false;
							break;
					}
					
					// DRAW THE HEAD
					if(arrowState == 0)
					{
						// head0 only while the arrow rests; mask0 at the same place during any
						// shot.
						g1.drawImage(head0[angleIndex], screenWidth/2 - angelImg.getWidth()/2 + headx[angleIndex], angelY + heady[angleIndex], 20);
					}else 
					{
						g1.drawImage(mask0[angleIndex], screenWidth/2 - angelImg.getWidth()/2 + headx[angleIndex], angelY + heady[angleIndex], 20);
					}
					
					// Move the pointer using the motion direction (2 up, 4 left, 6 right, 8 down)
					switch(motionDirection)
					{
						case 2:
							// Each move is clamped rather than refused, so the pointer stops flush
							// with its bounds; moving repeats every frame while motionDirection is
							// set.
							if(yHand - cursorSpeed > cursorMinY)
							{
								yHand -= cursorSpeed;
							}else
							{
								yHand = cursorMinY;
							}
							break;
							
						case 4:
							if(xHand - cursorSpeed > 0)
							{
								xHand -= cursorSpeed;
							}else
							{
								xHand = 0;
							}
							break;
							
						case 6:
							if(xHand + pointer0.getWidth() + cursorSpeed < screenWidth)
							{
								xHand += cursorSpeed;
							}else
							{
								xHand = screenWidth - pointer0.getWidth();
							}
							break;
							
						case 8:
							if(yHand + cursorSpeed < cursorMaxY)
							{
								yHand += cursorSpeed;
							}else
							{
								yHand = cursorMaxY;
							}
							break;
					} // <-- fine move pointer with motion direction
					
					// Rendering corpo
					g1.drawImage(body0[angleIndex], screenWidth/2 - angelImg.getWidth()/2 + bodyx[angleIndex], angelY + bodyy[angleIndex], 20);                        
					// Lower foreground strip, drawn after the scene so it covers the bottom of it.
					g1.drawImage(gbgImg, 0, screenHeight - 20, 36);
					
					// lives bar
					for (int k2 = 0; k2 < 10; k2++)
					{
						// Ten obj_gold[7] icons from x 2, then up to ten obj_gold[8] icons drawn
						// over them from the left: lives 4 covers the first four, and lives above
						// 10 covers all ten.
						g1.drawImage(obj_gold[7], 2 + (k2 * obj_gold[7].getWidth()), 2, 20);
					}
					
					if(lives <= 10)
					{
						for (int k2 = 0; k2 < lives; k2++)
						{
							g1.drawImage(obj_gold[8], 2 + (k2 * obj_gold[8].getWidth()), 2, 20);
						}
					}else
					{  
						for (int k2 = 0; k2 < 10; k2++)
						{
							g1.drawImage(obj_gold[8], 2 + (k2 * obj_gold[8].getWidth()), 2, 20);
						}
					}
					// score
					drawScore(g1, screenWidth - 2, 2, num0[0].getWidth());    
					
					// se phase corrente = 1 = game over
					switch(phase)
					{
						case 0: // gioco in corso
							// Every tenth frame is one timeCounter tick; a life drains whenever
							// the count is a multiple of 15 before it advances. Starting from 1
							// after resetGame, the first drain comes at the fifteenth tick.
							if(animationCounter % 10 == 0)
							{
								if(timeCounter % 15 == 0)
								{
									if(lives > 0)
									{
										lives--;
									}else
									{
										phase = 1;
									}
								}
								
								// Capped at 500000 ticks; drawTime reads this as seconds.
								if (timeCounter < 500000)
								{
									timeCounter++;
								}
							}
							break;
							
						case 1:
							// Game-over picture centred on screen; the frozen scene is still drawn
							// beneath it every frame.
							g1.drawImage(gameOverImg, screenWidth/2, screenHeight/2, 3);
							break;
					}
					
					// angel bobbing up and down
					if (phase == 0)
					{
						// bobOffset climbs 0..3, turns, falls back to 0 and turns again, giving an
						// 8-frame bob.
						switch(bobDir)
						{
							case 0:
								if(bobOffset < 3)
								{
									bobOffset++;
								}else
								{
									bobDir = 1;
								}
								break;
								
							case 1:
								if(bobOffset > 0)
								{
									bobOffset--;
								}else
								{
									bobDir = 0;
								}
								break;
						}
					}
					break;
					
				// SCORECARD
				case 1:
					// Scorecard: bgImg was replaced with /menubg.png by state 21, and the text
					// goes through midlet.textRenderer onto this frame's Graphics.
					g1.drawImage(bgImg, 0, 0, 20);
					midlet.textRenderer.setFont(Cupidity.fontHighlight);
					midlet.textRenderer.drawText("SCORECARD", midlet.screenWidth / 2, 100, 17);
					
					g1.setColor(0, 0, 0);
					// Four horizontal rules 30 pixels apart from y 130 and one vertical divider
					// down the middle form the table.
					for(int k8=0;k8<4;k8++)
					{
						g1.fillRect(0, 130 + k8 * 30, screenWidth, 2);
					}
					
					g1.fillRect(screenWidth / 2, 130, 2, 90);
					
					midlet.textRenderer.drawText("Score:", 20, 142, 20);
					midlet.textRenderer.drawText("Time:", 20, 172, 20);
					midlet.textRenderer.drawText("Accuracy%:", 20, 202, 20);
					midlet.textRenderer.drawText("Total Score:", 20, 237, 20);
					
					midlet.textRenderer.drawText(score + "", 125, 142, 20);
					drawTime(125, 172);
					// Integer accuracy: 7 hits from 9 shots shows 77%; no shots shows 0%.
					midlet.textRenderer.drawText((shotsFired > 0 ? hits * 100 / shotsFired : 0) + "%", 125, 202, 20);
					midlet.textRenderer.drawText(totalScore + "", 125, 237, 20);
					
					g1.setColor(0, 0, 0);
					g1.fillRect(0, midlet.screenHeight + 20 - 17, midlet.screenWidth, 17);
					
					g1.setColor(0, 0, 0);
					g1.fillRect(0, midlet.screenHeight + 20 - 15, midlet.screenWidth, 15);
					
					midlet.textRenderer.setFont(Cupidity.fontPlain);
					// The left soft key or * starts again through state 20, and the right soft key
					// or # goes to state 101; keyPressed maps both.
					midlet.textRenderer.drawText("Play Again(*)", 0, midlet.screenHeight + 20 - 17, 20);
					midlet.textRenderer.drawText("Submit(#)", midlet.screenWidth, midlet.screenHeight + 20 - 15, 24);
					break;
					
				// LOADING SCREEN PER IL MENU'
				case 20:
					// State 20 blocks inside this paint while it frees the game resources and
					// loads the intro set; the next paint builds the intro in state 200.
					g1.setColor(0, 0, 0);
					g1.fillRect(0, 0, 360, 360);
					
					g1.setColor(255, 255, 255);
					g1.drawString("LOADING...", midlet.screenWidth/2, screenHeight/2 - 15, 17);
					
					freeResources();
					loadIntroResources();
					state = 200;
					break;
					
				case 21:
					g1.setColor(0, 0, 0);
					g1.fillRect(0, 0, 360, 360);
					
					g1.setColor(255, 255, 255);
					g1.drawString("LOADING...", midlet.screenWidth/2, screenHeight/2 - 15, 17);
					
					// State 21, reached by FIRE after game over, swaps the game images for the
					// scorecard background and fixes totalScore before the scorecard shows.
					freeResources();
					try
					{
						bgImg = Image.createImage("/menubg.png");
					}
					catch(Exception e1)
					{
						System.out.println("Error in image loading" + e1);
					}	          
					// Score weighted by accuracy plus the elapsed ticks: score 175 with 7 hits
					// from 9 shots and timeCounter 240 gives 1225 / 9 = 136, plus 240, for 376.
					totalScore = (shotsFired > 0 ? score * hits / shotsFired : 0) + timeCounter; // TOTALE score
					state = 1;
					break;
					
				case 100:
				case 1000:
					// One plain loading frame, then state 20 does the loading on the next paint.
					g1.setColor(0, 0, 0);
					g1.fillRect(0, 0, 360, 360);
					
					g1.setColor(255, 255, 255);
					g1.drawString("LOADING...", midlet.screenWidth/2, screenHeight/2 - 15, 17);
					
					state = 20;
					break;
					
				case 101: 
				case 1001:
					g1.setColor(0, 0, 0);
					g1.fillRect(0, 0, 360, 360);
					
					g1.setColor(255, 255, 255);
					g1.drawString("LOADING...", midlet.screenWidth/2, screenHeight/2 - 15, 17);
					
					// Hands the display to midlet.canvas after setting Cupidity.screen; state
					// itself is not changed here.
					Cupidity.screen = 16;
					midlet.display.setCurrent(midlet.canvas);
					break;
					
				// schermata introduttiva disegnata in un buffer
				case 200:
				{
					// The screen itself only gets the loading message this frame.
					g1.setColor(0, 0, 0);
					g1.fillRect(0, 0, 360, 360);
					
					g1.setColor(255, 255, 255);
					g1.drawString("LOADING...", midlet.screenWidth/2, screenHeight/2 - 15, 17);
					
					// The intro scene is drawn into the off-screen buffer, with the text renderer
					// pointed at it as well, so the whole picture, text included, can be greyed in
					// one pass.
					Graphics loopG = introBuffer.getGraphics();
					midlet.textRenderer.graphics = loopG;
					for(int k4=0;k4<screenWidth/backImg.getWidth() + 1;k4++)
					{
						loopG.drawImage(backImg, 0 + k4 * backImg.getWidth(), groundY + scrollOffset, 36);    
					}
					
					loopG.drawImage(bg0[0], cloud_Offset, cloudBaseY + cloud_Y, 17);
					loopG.drawImage(bgImg, 0, screenHeight - 40, 36);
					loopG.drawImage(wings[0], screenWidth/2 - angelImg.getWidth()/2 + wingx[0], angelY + wingy[0] - bobOffset, 20);
					loopG.drawImage(angelImg, screenWidth/2, angelY - bobOffset, 17);
					loopG.drawImage(wings[3], 82, 40 - bobOffset, 20);
					loopG.drawImage(ammo0[0], screenWidth/2 - angelImg.getWidth()/2 + ammox[0] + arrowX, angelY + ammoy[0] + arrowY, 20);
					loopG.drawImage(head0[0], screenWidth/2 - angelImg.getWidth()/2 + headx[0], angelY + heady[0], 20);
					loopG.drawImage(body0[0], screenWidth/2 - angelImg.getWidth()/2 + bodyx[0], angelY + bodyy[0], 20);
					loopG.drawImage(gbgImg, 0, screenHeight - 20, 36);
					
					loopG.setColor(0, 0, 0);
					loopG.fillRect(20, 80, screenWidth - 40, 140);
					
					midlet.textRenderer.setFont(Cupidity.fontPlain);
					midlet.textRenderer.drawText("Cupid's arrows are magical,", screenWidth/2, 90, 17);
					midlet.textRenderer.drawText("they bring colour in your", screenWidth/2, 105, 17);
					midlet.textRenderer.drawText("life and spring to your step,", screenWidth/2, 120, 17);
					midlet.textRenderer.drawText("so why not take your chances", screenWidth/2, 135, 17);
					midlet.textRenderer.drawText("and play a little cupidity.", screenWidth/2, 150, 17);
					
					loopG.setColor(255, 255, 255);
					loopG.fillRect(screenWidth/2 - 30, 180, 60, 20);
					
					midlet.textRenderer.setFont(Cupidity.fontHighlight);
					midlet.textRenderer.drawText("START", screenWidth / 2, 183, 17);
					
					// Convert into grayscale
					grayscaleImage = toGrayscale(introBuffer);	                                        
					// The grey copy stays in grayscaleImage and is shown every frame by state 201
					// until FIRE.
					state = 201;
					break;
				}
				
				case 201:  
					// Static grey intro; FIRE moves to state 2010.
					g1.drawImage(grayscaleImage, 0, 0, 20);
					break;
					
				case 2010:
					// Starting a game: the intro set is replaced with the full game set, then
					// resetGame sets the play fields, all before the first play frame runs on the
					// next paint.
					freeResources();
					loadGameResources();
					resetGame();                 
					state = 0; // reset lo stato del gioco
					break;
			}
		} // <-- game main
		
		else if(paused)
		{
			// Pause banner only; no play update happens while paused.
			g1.setColor(0, 0, 0);
			g1.fillRect(0, screenHeight/2 - 15, screenWidth, 30);
			g1.setColor(255, 255, 255);
			g1.drawString("PAUSED", screenWidth / 2, screenHeight / 2 - 15 + 8, 17);
		}else if(menuOpen)
		{        		
			// Five 16-pixel rows ending at screenHeight + 20: three darker rows at offsets 0, 32
			// and 64 and two lighter ones at 16 and 48 alternate behind the items.
			for (int k4=0;k4<3;k4++)
			{        		
				g1.setColor(204, 51, 102);
				g1.fillRect(0, (screenHeight + 20) - 80 + (k4 * 32), 80, 16);
			}
			
			for (int k5=0;k5<2;k5++)
			{		    		
				g1.setColor(204, 102, 153);
				g1.fillRect(0,(screenHeight + 20) - 80 + (k5 * 32) + 16, 80, 16);
			}
			
			// Each item sits on its own row, and the item at menuIndex uses the highlight font.
			for (int i=0;i<menuItems.length;i++)
			{
				if(i != menuIndex) 
				{
					midlet.textRenderer.setFont(Cupidity.fontPlain);
				}else
				{		    	
					midlet.textRenderer.setFont(Cupidity.fontHighlight);
				}
				
				midlet.textRenderer.drawText( menuItems[i], 5, (screenHeight + 20) - 80 + (i * 16) + 1, 20);
			}
		}// <-- fine else if menu open
	}
	// <--
	
	
	// Metodo chiamato quando viene premuto un tasto della tastiera-->
	public final void keyPressed(int keyCode)
	{
		// Key presses only set fields and paint acts on them next frame. During play a direction
		// starts pointer motion only while the arrow rests; on the game-over view, on the
		// scorecard or in an open menu, UP and DOWN move menuIndex with wraparound.
		switch (getGameAction(keyCode))
		{
			case Canvas.UP:
				if(!paused && !menuOpen)
				{
					switch(state)
					{
						case 0:
							switch(phase)
							{
								case 0:
									if (arrowState == 0)
									{
										motionDirection = 2;
									}
									break;
									
								case 1:
									// Wraparound: from 0, UP gives 0 + 4 = 4, the last item;
									// otherwise it steps back one.
									menuIndex = menuIndex <= 0?menuIndex + (menuItems.length - 1):menuIndex - 1; // wrapping around the first and last index
									break;
							}
							break;
							
						case 1:
							menuIndex = menuIndex <= 0?menuIndex + (menuItems.length - 1):menuIndex - 1;
							break;
					}
				}else if(menuOpen)
				{
					menuIndex = menuIndex <= 0?menuIndex + (menuItems.length - 1):menuIndex - 1;
				}
				break;
				
			case Canvas.LEFT:
				if(!paused && !menuOpen)
				{
					switch(state)
					{
						case 0:
							switch(phase)
							{
								case 0:
									if (arrowState == 0)
									{
										motionDirection = 4;
									}
									break;
							}
							break;
					}
				}
				break;
				
			case Canvas.RIGHT:
				if(!paused && !menuOpen)
				{
					switch(state)
					{
						case 0:
							switch(phase)
							{
								case 0:
									if (arrowState == 0)
									{
										motionDirection = 6;
									}
									break;
							}
							break;
					}
				}
				break;
				
			case Canvas.DOWN:
				if(!paused && !menuOpen)
				{
					switch(state)
					{
						case 0:
							switch(phase)
							{
								case 0:
									if (arrowState == 0)
									{
										motionDirection = 8;
									}
									break;
									
								case 1:
									// From the last item, DOWN returns to 0.
									menuIndex = menuIndex >= menuItems.length-1?0:menuIndex + 1; // wrapping around the first and last index
									break;
							}
							break;
							
						case 1:
							menuIndex = menuIndex >= menuItems.length-1?0:menuIndex + 1;
							break;
					}
				}else if(menuOpen)
				{
					menuIndex = menuIndex >= menuItems.length-1?0:menuIndex + 1;
				}
				break;
				
			//SHOOT
			case Canvas.FIRE:
				if(!paused && !menuOpen)
				{
					switch(state)
					{
						case 0:
							switch(phase)
							{
								// A phase of -1 jumps to game over on FIRE.
								case -1:
									phase = 1;
									break;
									
								case 0:
									// Fires only from rest: the shot is counted and the rising
									// arrow starts; the shoot sound plays when sound is on, and
									// its errors are ignored.
									if (arrowState == 0)
									{
										if(midlet.soundOff == 0)
										{
											try
											{
												shootPlayer.start();
											}
											catch(Exception e)
											{
											}
										}
										
										shotsFired++;
										arrowState = 1;
									}
									break;
									
								case 1:
									// After game over FIRE goes to state 21, which builds the
									// scorecard.
									state = 21;
									break;
							}
							break;
							
						case 201:
							// FIRE on the grey intro starts a game through state 2010.
							state = 2010;
							break;	
					}
				}else if(menuOpen)
				{
					// Selection by index, so these cases must follow the order of menuItems.
					switch(menuIndex)
					{
						case 0: // continue the game
							menuOpen = false;
							repaint();
							break;	
							
						case 1: // new game
							// A new game goes back through the loading screen and intro rather
							// than straight into play.
							state = 20;
							menuOpen = false;
							break;
							
						case 2: // toggle sound
							// The label is the setting: Sound On switches to off (soundOff 1) and
							// Sound Off back to on; this branch also writes the label into
							// midlet.canvas.menuItems.
							if(menuItems[2].equals("Sound On"))
							{
								menuItems[2] = "Sound Off";
								midlet.canvas.menuItems[2] = "Sound Off";
								midlet.soundOff = 1;
							}else if(menuItems[2].equals("Sound Off"))
							{										    				
								menuItems[2] = "Sound On";
								midlet.canvas.menuItems[2] = "Sound On";
								midlet.soundOff = 0;
							}
							break;
							
						case 3:
							// Main menu: sets Cupidity.screen to 15 and shows midlet.canvas.
							Cupidity.screen = 15;
							midlet.display.setCurrent(midlet.canvas);
							break;
							
						case 4:
							// exit the midlet
							midlet.destroyApp(false);
							// MIDP does not call destroyApp after notifyDestroyed, so the MIDlet's
							// own cleanup is run first.
							midlet.notifyDestroyed();
							break;
					}
				}
				break;
				
			case Canvas.KEY_NUM0:
				break;
				
			case Canvas.KEY_NUM1:
				break;
				
			case Canvas.KEY_NUM3:
				break;
				
			default:
				// left soft key / star
				if(keyCode == -21 || keyCode == Canvas.KEY_STAR || keyCode == 21 || keyCode == -6)
				{
					// In play the left soft key or * opens the menu at item 0 or, when the menu is
					// open, selects the highlighted item like FIRE, though this copy of the sound
					// toggle changes only this menu's label. On the scorecard it plays again
					// through state 20.
					switch(state)
					{
						case 0:
							if(!paused)
							{    
								if(!menuOpen)
								{            	            
									// The menu always opens on the first item, and repaint asks
									// for a redraw so it appears.
									menuIndex = 0;
									menuOpen = !menuOpen;
									repaint();
								}else
								{		    	
									switch(menuIndex)
									{
										case 0: // continue the game
											menuOpen = false;
											repaint();
											break;	
											
										case 1: // new game
											state = 20;
											menuOpen = false;
											break;
											
										case 2: // toggle sound
											if(menuItems[2].equals("Sound On"))
											{
												menuItems[2] = "Sound Off";
												midlet.soundOff = 1;
											}else if(menuItems[2].equals("Sound Off"))
											{										    				
												menuItems[2] = "Sound On";
												midlet.soundOff = 0;
											}
											break;
											
										case 3:
											Cupidity.screen = 15;
											midlet.display.setCurrent(midlet.canvas);
											break;
											
										case 4:
											// exit the midlet
											midlet.destroyApp(false);
											midlet.notifyDestroyed();
											break;
									}
								}// <-- endif menuOpen
							}// <-- endif !paused
							break;
							
						case 1: // scorecard: play again
							state = 20;
							break;
					}
				}
				
				// right soft key / pound
				if(keyCode == -22 || keyCode == Canvas.KEY_POUND || keyCode == 22 || keyCode == -7)
				{
					switch(state)
					{
						case 0:
							// The right soft key or # toggles pause only with the menu closed; on
							// the scorecard it goes to state 101.
							if(!menuOpen)
							{
								paused = !paused;
								repaint();
							}	    
							break;
							
						case 1:
							state = 101;
							break;
					}
				}
				break;
		}
	} // <-- fine keyPressed
	// <--
	
	
	// Metodo chiamato quando viene rilasciato un tasto della tastiera-->
	public final void keyReleased(int keyCode)
	{        
		// Releasing any direction key stops the pointer during play, even if another direction is
		// still held.
		switch (getGameAction(keyCode))
		{
			case Canvas.UP:
			case Canvas.LEFT:
			case Canvas.RIGHT:
			case Canvas.DOWN:
				if(!paused && !menuOpen)
				{
					switch(state)
					{
						case 0:
							switch(phase)
							{
								case 0:
									if (motionDirection != 0)
									{
										motionDirection = 0;
									}
									break;
							}	    							 
							break;
					}
				}
				break;
		}    	
	}
	// <--
	
	
	// Metodo usato per disegnare gli sprite con una trasformazione -->
	private static void drawSprite(Graphics g, Image imgUsed, int xPT, int yPT, int anchor, int transform)
	{
		// Draws an image through a Sprite so a transform can be applied, putting (xPT, yPT) at the
		// image's bottom centre: k1 is minus half the width and l1 minus the height. The mirror
		// and 180-degree turns used here keep width and height, so the image lands where drawImage
		// with anchor 33 would put it.
		int k1 = -(imgUsed.getWidth() >> 1);
		int l1 = -imgUsed.getHeight();
		Sprite sp0 = new Sprite(imgUsed);
		sp0.setTransform(transform);
		sp0.setPosition(xPT + k1, yPT + l1);
		sp0.paint(g);
	}
	// <--
	
	
	private Image toGrayscale(Image imageToConvert)
	{
		// Builds a grey copy with the common luma weights 0.299, 0.587 and 0.114 while keeping
		// each pixel's alpha, so transparent areas stay transparent. Example: opaque pure red
		// 0xFFFF0000 gives 0.299 * 255 = 76 (0x4C), so the pixel becomes 0xFF4C4C4C.
		int w = imageToConvert.getWidth();
		int h = imageToConvert.getHeight();
		int rgb;
		int r, g, b;
		
		int rgbs[] = new int[w * h];
		// Reads the whole image as ARGB ints with scan length w, so pixel (j, i) sits at i*w + j.
		imageToConvert.getRGB(rgbs, 0, w, 0, 0, w, h);
		
		for (int i=0; i < h; i++) {
			for (int j=0; j < w; j++) {
				rgb = rgbs[i*w+j];
				r = (rgb >> 16) & 0xff;
				g = (rgb >> 8) & 0xff;
				b = rgb & 0xff;
				r = g = b = (int)(0.299*r + 0.587*g + 0.114*b);
				// (rgb >> 24) << 24 keeps only the alpha byte; the sign bits brought in by the
				// arithmetic shift are pushed out again, so alpha is unchanged.
				rgb = (rgb >> 24)<<24 | r<<16 | g<<8 | b;
				rgbs[i*w+j] = rgb;
			}
		}
		
		// processAlpha true keeps the per-pixel transparency; the result has the same size as the
		// input.
		return Image.createRGBImage(rgbs,  w, h, true);
	}
	
	
	// Disegna il punteggio con le immagini delle cifre, allineato a destra -->
	private void drawScore(Graphics g1, int x, int y7, int x0)
	{
		// Draws score as digit images right-aligned at x, each digit x0 to the left of the next,
		// at y 2. The branch is chosen by the number of digits, and scores outside 0..99999999
		// draw nothing. Example: 375 takes the three-digit branch: 375/100 = 3 at x - 2*x0, (375 -
		// 300)/10 = 7 at x - x0, and 375 - 300 - 70 = 5 at x.
		if(score >= 0 && score <= 9)
		{
			g1.drawImage(num0[score], x, 2, 24);
			
		}else if(score >= 10 && score <= 99)
		{
			g1.drawImage(num0[score/10], x - x0, 2, 24);
			g1.drawImage(num0[score - (score/10 * 10)], x, 2, 24);            
			
		}else if(score >= 100 && score <= 999)
		{
			g1.drawImage(num0[score/100], x - x0 * 2, 2, 24);
			g1.drawImage(num0[(score - (score/100 * 100))/10], x - x0, 2, 24);
			g1.drawImage(num0[score - (score/100 * 100) - (score - (score/100 * 100))/10 * 10], x, 2, 24);
			
		}else if(score >= 1000 && score <= 9999)
		{
			g1.drawImage(num0[score/1000], x - x0 * 3, 2, 24);
			g1.drawImage(num0[(score - (score/1000 * 1000))/100], x - x0 * 2, 2, 24);
			g1.drawImage(num0[(score - (score/1000 * 1000) - ((score - (score/1000 * 1000)) /100 * 100))/10], x - x0, 2, 24);
			g1.drawImage(num0[score - (score/1000 * 1000) - (score - (score/1000 * 1000)) /100 * 100 - (score - (score/1000 * 1000) - (score - (score/1000 * 1000)) /100 * 100)/10 * 10], x, 2, 24);
			
		}else if(score >= 10000 && score <= 99999)
		{
			g1.drawImage(num0[score/10000], x - x0 * 4, 2, 24);
			g1.drawImage(num0[(score - (score/10000 * 10000))/1000], x - x0 * 3, 2, 24);
			g1.drawImage(num0[(score - (score/10000 * 10000) - (score - (score/10000 * 10000))/1000 * 1000)/100], x - x0 * 2, 2, 24);
			g1.drawImage(num0[(score - (score/10000 * 10000) - (score - (score/10000 * 10000))/1000 * 1000 - (score - (score/10000 * 10000) - (score - (score/10000 * 10000))/1000 * 1000)/100 * 100)/10], x - x0, 2, 24);
			g1.drawImage(num0[score - (score/10000 * 10000) - (score - (score/10000 * 10000))/1000 * 1000 - (score - (score/10000 * 10000) - (score - (score/10000 * 10000))/1000 * 1000)/100 * 100 - (score - (score/10000 * 10000) - (score - (score/10000 * 10000))/1000 * 1000 - (score - (score/10000 * 10000) - (score - (score/10000 * 10000))/1000 * 1000)/100 * 100)/10 * 10], x, 2, 24); 
			
		}else if(score >= 100000 && score <= 999999)
		{
			// Longer scores peel off each digit in turn: l8 is the top digit, and each next one
			// divides what remains after subtracting the digits already taken.
			int l8 = score/100000;         
			int i9 = (score - (l8 * 100000))/10000;         
			int j10 = (score - (l8 * 100000) - (i9 * 10000))/1000;         
			int k11 = (score - (l8 * 100000) - (i9 * 10000) - (j10 * 1000))/100;         
			int k12 = (score - (l8 * 100000) - (i9 * 10000) - (j10 * 1000) - (k11 * 100))/10;         
			int k14 = score - (l8 * 100000) - (i9 * 10000) - (j10 * 1000) - (k11 * 100) - (k12 * 10);         
			g1.drawImage(num0[l8], x - x0 * 5, 2, 24);         
			g1.drawImage(num0[i9], x - x0 * 4, 2, 24);
			g1.drawImage(num0[j10], x - x0 * 3, 2, 24);         
			g1.drawImage(num0[k11], x - x0 * 2, 2, 24);
			g1.drawImage(num0[k12], x - x0, 2, 24);         
			g1.drawImage(num0[k14], x, 2, 24);
			
		}else if(score >= 1000000 && score <= 9999999)
		{
			int i1 = score/1000000;         
			int j1 = (score - (i1 * 1000000))/100000;         
			int k6 = (score - (i1 * 1000000) - (j1 * 100000))/10000;         
			int k7 = (score - (i1 * 1000000) - (j1 * 100000) - (k6 * 10000))/1000;         
			int k8 = (score - (i1 * 1000000) - (j1 * 100000) - (k6 * 10000) - (k7 * 1000))/100;         
			int k9 = (score - (i1 * 1000000) - (j1 * 100000) - (k6 * 10000) - (k7 * 1000) - (k8 * 100))/10;         
			int k10 = score - (i1 * 1000000) - (j1 * 100000) - (k6 * 10000) - (k7 * 1000) - (k8 * 100) - (k9 * 10);         
			g1.drawImage(num0[i1], x - x0 * 6, 2, 24);         
			g1.drawImage(num0[j1], x - x0 * 5, 2, 24);         
			g1.drawImage(num0[k6], x - x0 * 4, 2, 24);         
			g1.drawImage(num0[k7], x - x0 * 3, 2, 24);         
			g1.drawImage(num0[k8], x - x0 * 2, 2, 24);         
			g1.drawImage(num0[k9], x - x0, 2, 24);         
			g1.drawImage(num0[k10], x, 2, 24);
			
		}else if(score >= 10000000 && score <= 99999999)
		{         
			int k0 = score/10000000;         
			int j1 = (score - (k0 * 10000000))/1000000;         
			int k6 = (score - (k0 * 10000000) - (j1 * 1000000))/100000;         
			int k7 = (score - (k0 * 10000000) - (j1 * 1000000) - (k6 * 100000))/10000;         
			int k8 = (score - (k0 * 10000000) - (j1 * 1000000) - (k6 * 100000) - (k7 * 10000))/1000;         
			int k9 = (score - (k0 * 10000000) - (j1 * 1000000) - (k6 * 100000) - (k7 * 10000) - (k8 * 1000))/100;         
			int k10 = (score - (k0 * 10000000) - (j1 * 1000000) - (k6 * 100000) - (k7 * 10000) - (k8 * 1000) - (k9 * 100))/10;         
			int i13 = score - (k0 * 10000000) - (j1 * 1000000) - (k6 * 100000) - (k7 * 10000) - (k8 * 1000) - (k9 * 100) - (k10 * 10);         
			g1.drawImage(num0[k0], x - x0 * 7, 2, 24);         
			g1.drawImage(num0[j1], x - x0 * 6, 2, 24);         
			g1.drawImage(num0[k6], x - x0 * 5, 2, 24);         
			g1.drawImage(num0[k7], x - x0 * 4, 2, 24);         
			g1.drawImage(num0[k8], x - x0 * 3, 2, 24);         
			g1.drawImage(num0[k9], x - x0 * 2, 2, 24);         
			g1.drawImage(num0[k10], x - x0, 2, 24);         
			g1.drawImage(num0[i13], x, 2, 24);
		}
	}	 
	// <--
	
	
	// Disegna il tempo di gioco nel formato ore/minuti/secondi -->  
	private void drawTime(int x, int y)  
	{
		// Splits timeCounter into hours, minutes and seconds without padding: 3725 shows as
		// 1h2m5s. Nothing is drawn for 100 hours or more.
		int hours = timeCounter / 3600;
		int minutes = (timeCounter - (hours * 3600)) / 60;
		int seconds = timeCounter - (hours * 3600) - (minutes * 60);
		if(hours <= 99)
		{
			midlet.textRenderer.drawText(hours + "h" + minutes + "m" + seconds + "s", x, y, Graphics.LEFT | Graphics.TOP);
		} 
	}
	// <--
	
	
	// ripulisce le variabili in gioco dai dati precedenti-->
	private void resetGame()
	{
		// timeCounter starts at 1, not 0, so the life check on the first tick (timeCounter % 15)
		// does not fire.
		timeCounter = 1;
		visibleTargets = 0;
		cloudDriftX[0] = 0;
		cloudDriftX[1] = screenWidth;
		scrollOffset = 0;
		cloudState = 0;
		score = 0;
		shotsFired = 0;
		hits = 0;
		waitCounter = 0;
		cloud_Y = 0;
		sF0[0] = Math.abs(random.nextInt() % 3);
		sF0[1] = Math.abs(random.nextInt() % 3);
		animationCounter = 1;
		phase = 0;
		angleIndex = 0;
		// Pointer at the left edge and the top of its range, which gives angleIndex 0 on the first
		// frame.
		xHand = 0;
		yHand = cursorMinY;
		motionDirection = 0;
		wingFrame = 0;
		bobOffset = 0;
		bobDir = 0;
		// A full bar of ten lives.
		lives = 10;
		birdState = 0;
		// The bird starts off the right edge, the same way it respawns.
		birdX = screenWidth + Math.abs(random.nextInt() % screenWidth);
		birdSpeed = 2 + Math.abs(random.nextInt() % 3);
		birdY = 80 + Math.abs(random.nextInt() % 40);
		
		for(int i3 = 0; i3 < xIndex.length; i3++)
		{
			// Every slot starts free (walkDirection -1) and tries to spawn on the first play
			// frame; visibility 0 marks a slot that has not been counted yet.
			xIndex[i3] = 1000;
			walkDirection[i3] = -1;
			visibility[i3] = 0;
		}
		
		// No type is on screen at the start, so any of the eight can spawn.
		for(int j3 = 0; j3 < typeOnScreen.length; j3++)
		{
			typeOnScreen[j3] = 0;
		}
	}
	// <--
	
	
	// ordina i bersagli per y (bubble sort) così da disegnarli dal fondo -->
	private void sortObjects()
	{
		// Bubble sort of the four slots by yIndex ascending, swapping all nine per-slot arrays
		// together so each target's data moves as a unit. Example: y values 250, 240, 260, 235
		// become 235, 240, 250, 260 after three passes, and the fourth pass compares nothing,
		// counts no swap and returns.
		for(int l3 = 0; l3 < yIndex.length; l3++)
		{
			swapCount = 0;
			for(int i4 = 0; i4 < (yIndex.length - l3) - 1; i4++)
			{
				// Strict > leaves equal y values in their current order.
				if(yIndex[i4] > yIndex[i4 + 1])
				{
					tmpY = yIndex[i4];
					tmpX = xIndex[i4];
					tmpSpeed = speedIndex[i4];
					tmpFrame = frameIndex[i4];
					tmpHitState = hitState[i4];
					tmpType = manType[i4];
					tmpHeartFrame = heartFrame[i4];
					tmpDir = walkDirection[i4];
					tmpVisibility = visibility[i4];
					
					yIndex[i4] = yIndex[i4 + 1];
					xIndex[i4] = xIndex[i4 + 1];
					speedIndex[i4] = speedIndex[i4 + 1];
					frameIndex[i4] = frameIndex[i4 + 1];
					hitState[i4] = hitState[i4 + 1];
					manType[i4] = manType[i4 + 1];
					heartFrame[i4] = heartFrame[i4 + 1];
					walkDirection[i4] = walkDirection[i4 + 1];
					visibility[i4] = visibility[i4 + 1];
					
					yIndex[i4 + 1] = tmpY;
					xIndex[i4 + 1] = tmpX;
					speedIndex[i4 + 1] = tmpSpeed;
					frameIndex[i4 + 1] = tmpFrame;
					hitState[i4 + 1] = tmpHitState;
					manType[i4 + 1] = tmpType;
					heartFrame[i4 + 1] = tmpHeartFrame;
					walkDirection[i4 + 1] = tmpDir;
					visibility[i4 + 1] = tmpVisibility;
					
					swapCount++;
				}
			}
			
			// A pass without a swap means the order is final, so the remaining passes are skipped.
			if(swapCount == 0)
			{
				return;
			}
		}
	}
	// <--
	
}
