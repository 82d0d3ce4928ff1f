/*
 * Runs an OpenGL ES 2.0 view of bubbles in a Box2D physics world, tracks how full the screen is
 * and can nudge bubble sizes toward a target fill. BubblesViewRenderer calls setupGL once the
 * surface has a size, then update and draw on every frame. Touch events store a pressed flag and a
 * position. update reads them to push bubbles and to pause the target-fill adjustment. Overlays
 * are queued by pushOverlay and removeOverlay and only merged in update. Per-frame stats are
 * reported to the BubblesViewListener.
 */
package com.lanneto.bubblesview;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.view.MotionEvent;

import ca.telmefen.android.shoppers.sdm.R;
import com.lanneto.glkit.Font;
import com.lanneto.glkit.Point;
import com.lanneto.glkit.Rect;
import com.lanneto.glkit.ShaderProgram;
import com.lanneto.glkit.StringDrawBuffer;
import com.lanneto.glkit.Texture;
import com.lanneto.glkit.VertexBuffer;
import com.lanneto.joomo.utils.LogUtility;

import java.util.HashMap;
import java.util.Vector;

public class BubblesView extends GLSurfaceView {
	public static final String LOG_TAG = "BubblesView";
	
	public static final int MAX_FRAME_SKIP = 5;

	public static final float COLLISION_BOUNDARY_SIZE = 20.f;
	public static final float GRAVITY = 3200.f;

	public static final float WORLD_SCALE = 1.f / 64;	
	public static final float EXTRA_TOP_SCREEN_HEIGHT_MULTIPLE = 3.f;
	public static final float WALL_EXTENDS_DOWNWARD_MULTIPLE = 10.f;
	public static final float EXTRA_BOTTOM_SCREEN_HEIGHT_MULTIPLE = 3.f;
	public static final int BUBBLE_COUNT = 0;	
	public static final float REDEEM_TIMEOUT = 5.f;
	
	public static final float TARGET_FILL_CHANCE_BUBBLE_ADJUST = 0.2f;
	public static final float TARGET_FILL_PROCESS_MIN_DIFF = 0.01f;
	public static final float TARGET_FILL_PROCESS_MAX_DIFF = 0.5f;
	public static final float TARGET_FILL_PROCESS_TIMEOUT_MAX = 3.f;
	public static final float TARGET_FILL_TOUCH_TIMEOUT_RATE = 6.f;
	public static final float TARGET_FILL_ADJUST_SPEED = 2.5f;
	public static final float BUBBLE_GLOBAL_CREATE_SCALE = 1.f;
	public static final boolean DRAW_AMOUNT_ON_BUBBLE = false;
	
	public static final float OVERLAP_BUBBLE_RADIUS_SCALE = 0.90f;
	
	/**
	 * A failed condition is only logged; execution continues past it.
	 */
	public static void Assert(boolean condition, String failureMessage) {
		if (!condition) {
			LogUtility.e(LOG_TAG, "com.lanneto.bubblesview Assertion: " + failureMessage);
		}
	}
	
	static {		
        // Loads the native library named gdx-box2d when the class is first initialised, before any
        // instance exists.
        System.loadLibrary("gdx-box2d");
    }
	
	private Config config;
	
	private BubblesViewRenderer renderer;
	
	private BubbleWorld world;
	private float screenScale;
	private float droppedGroundAmount;
	private int cachedPoints;
	private float filledAmount;
	private float packingDensity;
	
	/**
	 * Scratch matrices and point reused by drawBubble for every bubble, so drawing a frame
	 * allocates no per-bubble buffers.
	 */
	private float [] generalModelMatrix = new float[16];
	private float [] generalMVP = new float[16];
	private Point generalPos = new Point();

	/**
	 * Written by onTouchEvent and read by update, which turns them into impulses each frame.
	 */
	private boolean touchPressed;
	private Point touchPosition;
	
	/**
	 * Set by setGravity and multiplied by GRAVITY in update to form the world's gravity vector.
	 */
	private Point accelerometerData = new Point();
	private Vector<Bubble> redeemBubbles;
	private boolean redeeming;
	private float redeemCtr;
	private int redeemStartAmount;
	private int redeemAmount;
	private long lastTime;

	private float targetFill;
	private float targetFillMinAdjustRadius;
	private float targetFillProcessTimeout;
	private boolean targetFillSpecified;

	private BubblesViewListener listener;

	public void processRedeem(double deltaTime) {
	}

	private int modulateShaderMVPLocation;
	private ShaderProgram modulateShaderProgram;

	private ShaderProgram genericShaderProgram;
	private int genericShaderMVPLocation;

	private ShaderProgram alphaShaderProgram;
	private int alphaShaderMVPLocation;

	private Vector<Texture> bubbleTextures;
	private Vector<VertexBuffer> bubbleTexturesVBFull;
	
	private Vector<Texture> particleTextures;
	private Texture msgCongratulationsTexture;
	private Texture msgReachedNextTier1Texture;
	private Texture msgReachedNextTier2Texture;

	private Font digitsFont;
	private StringDrawBuffer stringDrawBuffer;

	private Texture overlayBlackTexture;
	private Texture overlayWhiteTexture;
	
	private Vector<Overlay> overlays;
	private Vector<Overlay> overlaysToRemove;
	private Vector<Overlay> overlaysToAdd;

	public BubblesView(Context context, Config config) {
		super(context);

		// The config is copied, so later changes to the caller's instance do not reach this view.
		// A validation failure below is only logged, and construction goes on.
		this.config = config.copy();
		overlays = new Vector<Overlay>();
		overlaysToAdd = new Vector<Overlay>();
		overlaysToRemove = new Vector<Overlay>();
		redeemBubbles = new Vector<Bubble>();

		try {
			this.config.validateConfig();
		}
		catch (Exception e) {
			LogUtility.e(LOG_TAG, "Invalid Bubbles configuration: " + e.toString());
		}
		
        // GLSurfaceView needs the client version set before setRenderer, which starts the render
        // thread.
        setEGLContextClientVersion(2);
		renderer = new BubblesViewRenderer(context, this);
		setRenderer(renderer);
	}
	
	public Bubble addBubbleAtTop(int amount, float radius) {
		if (redeeming) return null;

		float screenWidth = getWidth() * screenScale;
		
		radius *= BUBBLE_GLOBAL_CREATE_SCALE;
		return null;
	}

	public Bubble addBubbleInTopExtra(int amount, float radius) {
		if (redeeming) return null;

		float screenWidth = getWidth();
		float screenHeight = getHeight();
		
		radius *= BUBBLE_GLOBAL_CREATE_SCALE;
		// x lies between radius and screenWidth - radius, so the bubble starts fully inside the
		// side walls when randT returns a value from 0 to 1.
		float x = radius + (screenWidth - radius * 2) * Util.sharedInstance().randT();
		// With screenHeight 800, radius 20 and a randT result t, y = -20 - (2360 * t + 20). That
		// gives -40 at t = 0 and -2400 at t = 1, which keeps the bubble inside the extra top band
		// below the ceiling built by initWorld.
		float y = -radius - (( screenHeight * EXTRA_TOP_SCREEN_HEIGHT_MULTIPLE - radius * 2) * Util.sharedInstance().randT() + radius);
		return world.addBubble(x, y, radius, amount, 1.f, Util.sharedInstance().rand());
	}

	public void addTargetFillProcessTimeout(double deltaTime) {
		// Non-positive deltas are ignored, and the total is capped at 3 seconds, so holding a
		// touch cannot pause target filling for longer than that.
		if (deltaTime <= 0) return;
		targetFillProcessTimeout += deltaTime;
		if (targetFillProcessTimeout > TARGET_FILL_PROCESS_TIMEOUT_MAX)
			targetFillProcessTimeout = TARGET_FILL_PROCESS_TIMEOUT_MAX;
	}
	
	public void draw() {
		int screenWidth = getWidth();
		int screenHeight = getHeight();
		
		float [] projMatrix = new float[16];
		// Top is 0 and bottom is the height, so y grows downward in screen pixels, which matches
		// touch coordinates and the world's downward gravity.
		Matrix.orthoM(projMatrix, 0, 0, getWidth(), getHeight(), 0, -100, 100);

		GLES20.glClearColor(1, 1, 1, 1);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

		// The result is src*dst + dst*(1 - srcAlpha), so bubble textures tint the white background
		// multiplicatively rather than covering it.
		GLES20.glBlendFunc(GLES20.GL_DST_COLOR, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		
		modulateShaderProgram.bind();
		for (Bubble bubble: world.getBubbles()) {
			drawBubble(bubble, projMatrix, modulateShaderProgram, modulateShaderMVPLocation, false);
		}

		// Standard alpha blending is restored for overlays, which are drawn after the bubbles and
		// therefore on top of them.
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		genericShaderProgram.bind();
		for (Overlay overlay: overlays) {
			overlay.draw(projMatrix);
		}
	}

	public void drawBlackOverlay(float alpha) {
		drawFullScreenTexture(overlayBlackTexture, alpha);
	}
	
	public void drawBubble(Bubble bubble, float[] projMatrix, ShaderProgram sp, int mvpLocation, boolean drawAmount) {
		Point pos = generalPos;
		bubble.getPositionInto(pos);
		// The sprite is drawn 10/9 larger than the physics radius. For example, radius 45 gives a
		// quad 100 pixels across.
		float r = 1.f * BUBBLE_GLOBAL_CREATE_SCALE * 10.f / 9.f * bubble.getRadius();

		// The color picks a texture cyclically. Color 7 with 3 textures uses index 1.
		int bubbleIndex = bubble.getColor() % bubbleTextures.size();
		Texture bubbleTexture = bubbleTextures.elementAt(bubbleIndex);
		float textureWidth = bubbleTexture.getWidth();
		float textureHeight = bubbleTexture.getHeight();
		float sx = r * 2  / textureWidth;
		float sy = r * 2 / textureHeight;

		// The steps are applied right to left to each vertex: first the texture-sized quad is
		// centred on the origin, then scaled to 2r, then moved to the bubble's position.
		Matrix.setIdentityM(generalModelMatrix, 0);
		Matrix.translateM(generalModelMatrix, 0, pos.x, pos.y, 0.f);
		Matrix.scaleM(generalModelMatrix, 0, sx, sy, 1.f);
		Matrix.translateM(generalModelMatrix, 0, -textureWidth / 2, -textureHeight / 2, 0.f);
				
		Matrix.multiplyMM(generalMVP, 0, projMatrix, 0, generalModelMatrix, 0);
		sp.setUniformLocationMatrix(mvpLocation, generalMVP);
				
		bubbleTexture.drawVertexBuffer(bubbleTexturesVBFull.elementAt(bubbleIndex));
	}

	public void drawFullScreenTexture(Texture texture, float alpha) {
		// A fully transparent overlay is skipped, with no state changed.
		if (alpha == 0) return;
		
		float screenWidth = getWidth();
		float screenHeight = getHeight();
		
		float [] projMatrix = new float[16];
		Matrix.orthoM(projMatrix, 0, 0, getWidth(), getHeight(), 0, -100, 100);

		float [] canvasModelMatrix = new float[16];
		Matrix.setIdentityM(canvasModelMatrix, 0);
		// The "full" quad is texture-sized, so scaling by screen size over texture size stretches
		// it to cover the whole view.
		Matrix.scaleM(canvasModelMatrix, 0, screenWidth / texture.getWidth(), screenHeight / texture.getHeight(), 1.f);
		
		float [] canvasMatrix = new float[16];
		Matrix.multiplyMM(canvasMatrix, 0, projMatrix, 0, canvasModelMatrix, 0);
		
		if (!texture.hasAlpha() && alpha != 1.f) {
			GLES20.glEnable(GLES20.GL_BLEND);
		}

		alphaShaderProgram.bind();
		alphaShaderProgram.setUniformLocationMatrix(alphaShaderMVPLocation, canvasMatrix);
		alphaShaderProgram.setUniform1f("alpha", alpha);
		// Every overlay texture gets a "full" buffer in loadData, which this lookup relies on.
		VertexBuffer vb = texture.findVertexBufferByName("full");
		texture.bindAndSkipAlphaCheck();
		vb.bind();
		vb.draw();
	}

	public void drawWhiteOverlay(float alpha) {
		drawFullScreenTexture(overlayWhiteTexture, alpha);
	}

	public void dropGroundByAmount(float amount) {
		// Negative amounts are ignored. The value replaces the earlier drop and is not added to
		// it.
		if (amount < 0) return;

		int screenHeight = getHeight();
		// The walls reach WALL_EXTENDS_DOWNWARD_MULTIPLE screen heights below the screen, so the
		// drop is limited to 9 heights. With a height of 800 the limit is 7200.
		float groundDropLimit = screenHeight * (WALL_EXTENDS_DOWNWARD_MULTIPLE - 1);
		if (groundDropLimit < 0) return;
		if (amount > groundDropLimit) amount = groundDropLimit;
		droppedGroundAmount = amount;
		world.offsetGroundBodyY(droppedGroundAmount);
	}

	public void dropGroundHeightByMultiple(float multipleHeight) {
		int screenHeight = getHeight();
		float amount = screenHeight * multipleHeight;
		dropGroundByAmount(amount);
	}
	
	public int getPoints() {
		int points = 0;
		// Recomputes the sum on each call. cachedPoints holds the same sum as of the last
		// processStats.
		for (Bubble b: world.getBubbles()) {
			points += b.getAmount();
		}
		return points;
	}
	
	public void initWorld() {
		float scale = WORLD_SCALE;
		world = new BubbleWorld(scale, new com.lanneto.glkit.Vector(0, GRAVITY));

		int screenWidth = getWidth();
		int screenHeight = getHeight();
		float extraTopSpace = screenHeight * EXTRA_TOP_SCREEN_HEIGHT_MULTIPLE;

		// The floor sits just below the visible screen. The ceiling above sits past the extra top
		// space, where addBubbleInTopExtra spawns bubbles.
		world.addCollisionBox(new Rect(0, screenHeight, screenWidth, COLLISION_BOUNDARY_SIZE), true);
		world.addCollisionBox(new Rect(0, -COLLISION_BOUNDARY_SIZE - extraTopSpace, screenWidth, COLLISION_BOUNDARY_SIZE));
		// The side walls run from the ceiling down through the screen and a further ten screen
		// heights, so bubbles stay enclosed after dropGroundByAmount lowers the ground. With a
		// height of 800 each wall is 2400 + 800 + 8000 = 11200 tall.
		world.addCollisionBox(new Rect(-COLLISION_BOUNDARY_SIZE, -extraTopSpace, COLLISION_BOUNDARY_SIZE, extraTopSpace + screenHeight +
			+screenHeight * WALL_EXTENDS_DOWNWARD_MULTIPLE));
		world.addCollisionBox(new Rect(screenWidth, -extraTopSpace, COLLISION_BOUNDARY_SIZE, extraTopSpace + screenHeight +
				+screenHeight * WALL_EXTENDS_DOWNWARD_MULTIPLE));
	}
	
	public void loadData() {
		Context context = getContext();

		HashMap<String, Integer> attrMap = new HashMap<String, Integer>();
        // All three programs bind position to attribute 0 and texture coordinates to 1, so one
        // vertex buffer layout works with any of them.
        attrMap.put( "posAttrib", new Integer(0));
        attrMap.put( "texCoordAttrib", new Integer(1));
        
        genericShaderProgram = new ShaderProgram(context,
    		R.raw.shader_textured_vertex,
    		R.raw.shader_textured_fragment,
    		attrMap);
        genericShaderMVPLocation = genericShaderProgram.addNameForUniform("mvp", "mvp");
        genericShaderProgram.addNameForUniform("tex", "tex");
        // The sampler reads texture unit 0, which matches the glActiveTexture(GL_TEXTURE0) call in
        // setupGL.
        genericShaderProgram.setUniform1i("tex", 0);
        
        //alpha shader program		
		attrMap = new HashMap<String, Integer>();
        attrMap.put( "posAttrib", new Integer(0));
        attrMap.put( "texCoordAttrib", new Integer(1));

        alphaShaderProgram = new ShaderProgram(context,
	        	R.raw.shader_textured_vertex,
	        	R.raw.shader_alpha_fragment,
	        	attrMap);
        alphaShaderMVPLocation = alphaShaderProgram.addNameForUniform("mvp", "mvp");
        alphaShaderProgram.addNameForUniform("tex", "tex");
        alphaShaderProgram.addNameForUniform("alpha", "alpha");
        alphaShaderProgram.setUniform1i("tex", 0);
		
        //modulate shader program
        attrMap = new HashMap<String, Integer>();
        attrMap.put( "posAttrib", new Integer(0));
        attrMap.put( "texCoordAttrib", new Integer(1));
        
        modulateShaderProgram = new ShaderProgram(context,
        	R.raw.shader_textured_vertex,
        	R.raw.shader_modulate_fragment,
        	attrMap);
        modulateShaderMVPLocation = modulateShaderProgram.addNameForUniform("mvp", "mvp");
        modulateShaderProgram.addNameForUniform("tex", "tex");
        modulateShaderProgram.setUniform1i("tex", 0);

		//BG
		overlayWhiteTexture = new Texture(context, config.overlayWhiteImageName);
		overlayBlackTexture = new Texture(context, config.overlayBlackImageName);
		overlayWhiteTexture.addFullQuadVertexBuffer("full");
		overlayBlackTexture.addFullQuadVertexBuffer("full");

		//textures
		{
			bubbleTextures = new Vector<Texture>(config.bubbleImageNames.size());
			bubbleTexturesVBFull = new Vector<VertexBuffer>(config.bubbleImageNames.size());
			int bubbleIndex = 0;
			for (Integer i: config.bubbleImageNames) { 
				Texture t;
				if (config.bubbleImageTransparentPixelColors != null) {
					// The transparent-color list is indexed in step with the image list, so it
					// needs at least as many entries whenever it is non-null.
					int transparentColor = config.bubbleImageTransparentPixelColors.elementAt(bubbleIndex).intValue();
					t = new Texture(context, i.intValue(), true, transparentColor);
				}
				else
					t = new Texture(context, i.intValue());
				
				bubbleTextures.add(t);
				// The buffer is kept by index next to its texture so drawBubble can fetch both
				// with the same bubbleIndex.
				VertexBuffer vb = t.addFullQuadVertexBuffer("full");
				bubbleTexturesVBFull.add(vb);
				bubbleIndex++;
			}
		}
		{
			// the digit font is not loaded; only its transparent color is read
			if (config.bubbleDigitFontTransparentPixelColor != null) {
				config.bubbleDigitFontTransparentPixelColor.intValue();
			}
		}
		{
			particleTextures = new Vector<Texture>(config.particleImageNames.size());
			int particleIndex = 0;
			for (Integer i: config.particleImageNames) {
				Texture t;
				if (config.particleImageTransparentPixelColors != null) {
					int transparentColor = config.particleImageTransparentPixelColors.elementAt(particleIndex).intValue();
					t = new Texture(context, i.intValue(), true, transparentColor);
				}
				else
					t = new Texture(context, i.intValue());
				particleTextures.add(t);
				t.addFullQuadVertexBuffer("full");
				particleIndex++;
			}
		}
		msgCongratulationsTexture = new Texture(context, config.msgCongratulationsImageName);
		msgReachedNextTier1Texture = new Texture(context, config.msgReachedNextTier1ImageName);
		msgReachedNextTier2Texture = new Texture(context, config.msgReachedNextTier2ImageName);
		msgCongratulationsTexture.addFullQuadVertexBuffer("full");
		msgReachedNextTier1Texture.addFullQuadVertexBuffer("full");
		msgReachedNextTier2Texture.addFullQuadVertexBuffer("full");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){ 
		//the MotionEvent object holds X-Y values
		boolean consumed = false;
		// getAction is compared without masking. Pointer-indexed actions from extra fingers
		// therefore match no case and return false.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchPressed = true;
				// DOWN and MOVE both record the position. update then pushes bubbles toward it on
				// every frame until UP or CANCEL clears touchPressed.
				touchPosition = new Point(event.getX(), event.getY());
				if (listener != null)
					listener.interactionOccurringInBubblesView(this);
				consumed = true;
				break;
	         
			case MotionEvent.ACTION_MOVE:
				touchPressed = true;
				touchPosition = new Point(event.getX(), event.getY());
				if (listener != null)
					listener.interactionOccurringInBubblesView(this);
				consumed = true;
				break;
	        
			case MotionEvent.ACTION_UP:
				if (listener != null)
					listener.interactionEndedInBubblesView(this);
				touchPressed = false;
				consumed = true;
				break;
	        
			case MotionEvent.ACTION_CANCEL:
				touchPressed = false;
				if (listener != null)
					listener.interactionEndedInBubblesView(this);
				consumed = true;
				break;
			// Returning false leaves outside touches to other handlers.
			case MotionEvent.ACTION_OUTSIDE:
				break;
		}
	     
	  return consumed;      
	}
	
	public void performImpulse(Point touchPos) {
		// Ignored while redeeming. Otherwise the configured force and radius come from the copied
		// config.
		if (redeeming) return;
		
		world.performImpulse(touchPos, config.touchForceAmount, config.touchForceEffectiveRadius);
	}
	
	public void processStats(double deltaTime) {
		int screenWidth = getWidth();
		int screenHeight = getHeight();
		
		cachedPoints = 0;
		float lowestTop = screenHeight;
		float totalBubbleArea = 0;
		int bubbleCount = 0;
		for (Bubble bubble: world.getBubbles()) {
			// Only bubbles older than half a second count toward the top edge and the area, so
			// fresh bubbles falling from the top band do not inflate the fill. Every bubble still
			// ages and adds to the points.
			if (bubble.getLifeTime() > 0.5) {
				Point p = bubble.getPosition();
				float r = bubble.getRadius();
				float top = p.y - r;
				// y grows downward, so the smallest top is the highest bubble edge on screen.
				if (lowestTop > top) {
					lowestTop = top;
				}
				totalBubbleArea += (float)(r * (Math.PI * r));
			}
			bubble.addLifeTime(deltaTime);
			cachedPoints += bubble.getAmount();
			bubbleCount++;
		}
		float emptySpace = (screenHeight - lowestTop) * screenWidth;

		// With height 800, no ground drop and the highest top at 200, the fill is 600 / 800 =
		// 0.75. A 400-pixel drop raises it to 1.25. With no counted bubbles it equals
		// droppedGroundAmount / height.
		filledAmount = (screenHeight + droppedGroundAmount - lowestTop) / screenHeight;

		// The guard avoids dividing by zero, or by a negative area, once bubbles reach the top
		// edge.
		packingDensity = emptySpace > 0 ? totalBubbleArea / emptySpace : 0;

		if (listener != null)
			listener.updateBubblesStats(this);
	}
	
	public void processTargetFill(double deltaTime) {
		if (!targetFillSpecified)
			return;
		
		// While a timeout from touching is pending, it only counts down, and no sizes change on
		// that frame.
		if (targetFillProcessTimeout > 0) {
			targetFillProcessTimeout -= deltaTime;
			if (targetFillProcessTimeout < 0) {
				targetFillProcessTimeout = 0;
			}
			return;
		}

		Util util = Util.sharedInstance();

		float fillDelta = targetFill - filledAmount;
		float fillDeltaMagnitude = Math.abs(fillDelta);
		
		// Adjusts only when the fill is off by more than 0.01 and less than 0.5. Larger gaps are
		// left to adding or removing bubbles.
		if (fillDeltaMagnitude > TARGET_FILL_PROCESS_MIN_DIFF &&
			fillDeltaMagnitude < TARGET_FILL_PROCESS_MAX_DIFF) {
			float sign = fillDelta > 0 ? 1.f : -1.f;
			// At 60 frames per second the step is 2.5 / 60 ≈ 0.042 per frame, and it shrinks
			// bubbles when the fill is above the target.
			float amount = (float)(sign * TARGET_FILL_ADJUST_SPEED * deltaTime);
			
			for (Bubble b: world.getBubbles()) {
				// About one bubble in five changes on each frame, if randT is uniform on 0 to 1,
				// so the resizing is spread out over time.
				if (util.randT() <= TARGET_FILL_CHANCE_BUBBLE_ADJUST) {
					float r = b.getRadius();
					r += amount;
					// Shrinking stops at targetFillMinAdjustRadius. Growth has no upper bound
					// here.
					if (r < targetFillMinAdjustRadius) {
						r = targetFillMinAdjustRadius;
						b.setRadius(r);
					} else {
						b.setRadius(r);
					}
				}
			}
		}
	}
	
	public void pushOverlay(Overlay overlay) {
		// Adds are deferred to update so the overlays list is never changed while it is being
		// iterated. An overlay that already has a view keeps it.
		overlaysToAdd.add(overlay);
		if (!overlay.hasView())
			overlay.setView(this);
	}

	public void redeem(int amount) {
	}

	public void removeAllBubbles() {
	}
	
	public void removeOverlay(Overlay overlay) {
		// Removals happen in update after all overlays have been updated for that frame.
		overlaysToRemove.add(overlay);
	}
	
	public void setGravity(float x, float y) {
		accelerometerData.x = x;
		accelerometerData.y = y;
	}
	
	public void setListener(BubblesViewListener listener) {
		this.listener = listener;
	}
	
	public void setTargetFill(float fill) {
		targetFill = fill;
		// Setting a target also enables adjustment. setTargetFillSpecified(false) turns it off
		// again.
		targetFillSpecified = true;
	}
	
	public void setTargetFillMinAdjustRadius(float radius) {
		targetFillMinAdjustRadius = radius;
	}
	
	public void setTargetFillSpecified(boolean specified) {
		targetFillSpecified = specified;
	}
	
	public void setupGL() {
		// initWorld needs the view's width and height, which is why this runs from
		// onSurfaceChanged. loadData must run on the GL thread because it creates shaders and
		// textures.
		initWorld();
		loadData();
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

		GLES20.glClearColor(1.f, 1.f, 1.f, 1);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

		// Resetting the clock keeps the first update from seeing the whole setup time as elapsed.
		lastTime = System.currentTimeMillis();
		
		// Called last, so the listener sees a built world and loaded resources.
		if (listener != null)
			listener.onBubblesViewListenerInit(this);
	}
	
	public void tearDownData() {
		// update and draw dereference these fields and world, so neither may run after teardown.
		overlaysToAdd = null;
		overlays = null;

		stringDrawBuffer = null;
		msgReachedNextTier2Texture = null;
		msgReachedNextTier1Texture = null;
		msgCongratulationsTexture = null;
		particleTextures = null;
		digitsFont = null;
		bubbleTextures = null;
		modulateShaderProgram = null;
		alphaShaderProgram = null;
		genericShaderProgram = null;
	}
	
	public void tearDownGL() {
		tearDownData();
		tearDownWorld();
	}
	
	public void tearDownWorld() {
		world = null;
	}
	
	public void update() {
		if (redeeming) {
			// The x and y values passed to setGravity are scaled by GRAVITY. An input of (0, 1)
			// gives the same downward pull that initWorld sets.
			world.setGravity(new com.lanneto.glkit.Vector(accelerometerData.x * GRAVITY, accelerometerData.y * GRAVITY));
		}
		else {
			world.setGravity(new com.lanneto.glkit.Vector(accelerometerData.x * GRAVITY, accelerometerData.y * GRAVITY));
		}
			
		long nt = System.currentTimeMillis();
		double elapsed = (double)(nt - lastTime) / 1000.0;
		lastTime = nt;
		
		// clamp the step to a twelfth of a second
		if (elapsed > 1.f / 12) elapsed = 1.f / 12;
		
		if (touchPressed) {
			// Each touched second adds six seconds, capped at three, so target filling pauses
			// during a touch and for a while after it. One 1/60 s frame adds 0.1 s.
			addTargetFillProcessTimeout(elapsed * TARGET_FILL_TOUCH_TIMEOUT_RATE);
			performImpulse(touchPosition);
		}
			
		// 6 velocity iterations, 2 position iterations
		world.update((float)elapsed, 6, 2);
		
		// Stats are taken after the physics step so they use the new positions. processTargetFill
		// runs after processStats because it reads filledAmount.
		processRedeem(elapsed);
		processStats(elapsed);
		processTargetFill(elapsed);

		// Queued overlays join before the update pass, so an overlay pushed during a frame is
		// updated on the next frame, before its first draw.
		for (Overlay overlay: overlaysToAdd) {
			overlays.add(overlay);
		}
		overlaysToAdd.removeAllElements();
		for (Overlay overlay: overlays) {
			overlay.update(elapsed);
		}
		//remove overlays queued for removal
		for (Overlay overlay: overlaysToRemove) {
			// The view is detached only if it is still this one, so an overlay that has moved to
			// another view keeps its link.
			if (overlay.isView(this))
				overlay.setView(null);
			overlays.remove(overlay);
		}

		overlaysToRemove.removeAllElements();
	}
}
