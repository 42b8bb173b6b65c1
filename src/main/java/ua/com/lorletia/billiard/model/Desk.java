/*
 * Holds the Box2D table world and its balls, and drives one pool game. A repeating PhysicTask does
 * one of two things: while the beat line is shown it raycasts the aiming line, and otherwise it
 * steps physics, runs queued removals and damps slow balls until all stop, which calls endRound.
 * Touch input flows through setTouchPosition, which either drags the beat ball or sets the aim
 * angle and rebuilds the fan of rays that raycastBeatLine reads. beat then applies the impulse and
 * hides the line, so the world starts stepping. Screen and world coordinates differ by
 * WORLD_TO_SCREEN, and rendering reads the ghost-ball and out-line points that the raycast leaves
 * in shared fields. The AI and TaskManager drive computer turns through the same aiming and beat
 * calls.
 */
package ua.com.lorletia.billiard.model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;

import ua.com.lorletia.billiard.GameScreen;
import ua.com.lorletia.billiard.PoolGame;
import ua.com.lorletia.billiard.model.ai.AI;
import ua.com.lorletia.billiard.model.ai.HoleFoundCallback;
import ua.com.lorletia.billiard.model.task.TaskManager;

/**
 * Owns every body and the per-frame aiming data; its inner classes read and write Desk's fields
 * directly, so the timer task, touch handlers and renderer all share one set of state.
 */
public class Desk {
	
	public static final boolean DEBUG = false;	
	
	/**
	 * One world unit is 16 screen units, so a ball at world x 10 is drawn at screen x 160;
	 * SCREEN_TO_WORLD is the reverse factor.
	 */
	public static final float WORLD_TO_SCREEN = 16;	
	public static final float SCREEN_TO_WORLD = 1 / WORLD_TO_SCREEN;
	/**
	 * Fifteen rays on each side of the aim plus the centre one give the 31 rows of raycasts.
	 */
	private static final int RAYCAST_COUNT = 15;
	
	public static final float STEP_TIME = 1f / 60f;
	/**
	 * Scaled once in the constructor by screen width and multiplied into every beat impulse.
	 */
	private float baseBeatPower = 600;
	
	private boolean running = true;
	private Box2DDebugRenderer render;
	private World world;
	private Array<Body> balls;
	private Body beatBall;
	private boolean beatBallDragging = false;
	/**
	 * While true the physics step is paused and the timer task only recomputes the aiming line.
	 */
	private boolean needShowBeatline;
	//data for rendering line only
	public float ballDrawX, ballDrawY;
	private float power;
	private float beatX;
	private float beatY;
	private float endBeatX;
	private float endBeatY;
	/**
	 * Screen-space end of the line showing where the beat ball goes after hitting another ball.
	 */
	private Vector2 beatOutPoint = new Vector2();
	
	/**
	 * Set by the raycast callback when the closest hit is a ball; ballBodyToCollide keeps the last
	 * ball hit even when a later closest hit is not a ball.
	 */
	public boolean beatBallCollideWithAnotherBall;
	//collision point for line render
	public Vector2 ballOutPoint = new Vector2();
	public Body ballBodyToCollide;
	
	/**
	 * array of all possible raycast, that can collide with balls
	 */
	private Vector2[][] raycasts = new Vector2[RAYCAST_COUNT * 2 + 1][2];
	/**
	 * Start of the ray currently being cast; the raycast callback measures hit distances from it.
	 */
	private Vector2 raycastStartPoint = new Vector2();
	/**
	 * Work queued by removeBall and run after the next world step, because Box2D does not allow
	 * destroying bodies while the world is locked during a step or its callbacks.
	 */
	private Array<Runnable> physicTasks = new Array<Runnable>();
	/**
	 * Point one screen width away along the aim, used to recompute the aim direction when placing
	 * the ghost ball.
	 */
	private float rawTouchX;
	private float rawTouchY;
	private Sprite transparentBall;
	private Sprite cue;
	private float cueX;
	private float cueY;
	private float beatAngle;
	/**
	 * World-space start of the ray whose hit was closest; its direction from the beat ball centre
	 * gives the out angle of the struck ball.
	 */
	private Vector2 raycastStartTouchPoint = new Vector2();
	public ComputerTurnData computerTurnData = new ComputerTurnData();
	private ShapeRenderer shapeRender = new ShapeRenderer();
	
	private Sprite arrows;
	
	private GameState state = new GameState();
	
	/**
	 * Cleared by the AABB query callback when any fixture other than the beat ball overlaps the
	 * tested box.
	 */
	private boolean canMoveBeatBallHere = true;
	private PotentialBeatBallCollisionCallback potentialBeatBallCollisionCallback = new PotentialBeatBallCollisionCallback();
	
	private int holeNumberForBlackBall;
	
	public HoleFoundCallback holeFoundCallback = new HoleFoundCallback(computerTurnData);
	
	private AI ai;
	
	/**
	 * Round is running while balls still roll after a hit; in this time computer or player can't run new round 
	 */
	private boolean roundRunning;
	private TaskManager taskManager = new TaskManager(this);
	
	/**
	 * Creates the world, walls, holes, sprites and ray vectors, then starts the repeating physics
	 * task; balls are added later by startNewGame or loadGame.
	 */
	public Desk() {
		// world with no gravity and allow to sleep inactive bodies
		world = new World(new Vector2(), true);
		world.setContactListener(new BallCollideListener(this));	
		
		balls = new Array<Body>();
		ObjectCreator.createWalls(world);
		ObjectCreator.createHoles(world);
		
		initTransparentBall();		
		initCue();
		initArrows();
		initRaycasts();
		
		ai = new AI(this);
		
		// our timed task
		Timer.schedule(new PhysicTask(), 0f, STEP_TIME);
		// Screen width picks the beat strength: 1200 wide gives 1800, 480 wide gives 150, and
		// widths in between keep 600.
		if (Gdx.graphics.getWidth() >= 1000) {
			baseBeatPower *= 3;
		}
		if (Gdx.graphics.getWidth() <= 500) {
			baseBeatPower /= 4;
		}
	}		
	
	private float getBeatBallOutDrawLen() {
		// Length of the two out lines grows with the set power: at width 800, power 0 gives 40 and
		// power 100 gives 80 screen units.
		return Gdx.graphics.getWidth() * (power + 100f) / 2000f;
	}

	/**
	 * Called by the physics task once no ball moves; hands the turn over, re-aims at a random
	 * ball, and saves unless the turn counter is still 0.
	 */
	public void endRound() {
		roundRunning = false;
		ai.endTurn();
		showBeatlineAtRandomPosition();
		
		if (ai.getCurrentTurn() > 0) {
			saveGameState();
		}
	    
		if (ai.getCurrentTurn() == 1) {
			//mean, that second turn end
			PoolGame.getInstance().sets().startGame();
		}
	}	

	/**
	 * Fills every slot so setTouchPosition can reuse the vectors with set and scl instead of
	 * allocating on each touch.
	 */
	private void initRaycasts() {
		for (int i = 0; i < raycasts.length; i++) {
			for (int j = 0; j < 2; j++) {
				raycasts[i][j] = new Vector2();
			}
		}
	}

	private void initTransparentBall() {
		transparentBall = new Sprite(PoolGame.getInstance().getRegion("b0"));
		transparentBall.setOriginCenter();
		transparentBall.setColor(1, 1, 1, 0.5f);
		transparentBall.setSize(ObjectCreator.BALL_RADIUS * 2, ObjectCreator.BALL_RADIUS * 2);
	}

	private void initCue() {		
		
		cue = new Sprite(PoolGame.getInstance().getRegion("cue"));		
		cue.setSize(PoolGame.getInstance().convertToGameScreen(429), PoolGame.getInstance().convertToGameScreen(7));
		// updateCuePosition resets this origin every frame using the sprite height.
		cue.setOrigin(cue.getWidth(), cue.getWidth() / 2);
	}
	
	private void initArrows() {
		arrows = new Sprite(PoolGame.getInstance().getRegion("arrows"));
		arrows.setSize(PoolGame.getInstance().convertToGameScreen(ObjectCreator.BALL_RADIUS * 3.5f), PoolGame.getInstance().convertToGameScreen(ObjectCreator.BALL_RADIUS * 3.5f));
		arrows.setOriginCenter();
	}

	/**
	 * Appends the beat ball after the racked balls, then looks it up so later aiming code has a
	 * non-null beatBall.
	 */
	public void startNewGame() {
		roundRunning = false;
		
		balls.addAll(ObjectCreator.createGameState(world));
		balls.add(ObjectCreator.createBeatBallAtStartPosition(world));
		
		beatBall = getFirstBallByType(ObjectType.BEAT_BALL);		
	
		ai.startGame();
		
		beatBallDragging = false;	
				
		showBeatlineAtRandomPosition();
	}

	/**
	 * Aims the line at a randomly chosen ball other than the beat ball; returns at once when there
	 * are no balls or the beat ball is being dragged.
	 */
	private void showBeatlineAtRandomPosition() {
		if (getBalls().size == 0 || beatBallDragging) {
			return;
		}
		
		Body ballBody = null;
		boolean ballFound = false;
		// Draws again until the pick is not the beat ball.
		while (!ballFound) {
			ballBody = balls.random();	
			if (ballBody != beatBall || (ballBody == beatBall && getBalls().size == 0)) {
				ballFound = true;
			}
		}
		
		float newX = ballBody.getWorldCenter().x * WORLD_TO_SCREEN;
		float newY = ballBody.getWorldCenter().y * WORLD_TO_SCREEN;
		// Refreshes beatX and beatY first because setTouchPosition computes the aim relative to
		// them.
		updateBeatlinePosition();
		setTouchPosition(newX, newY);
		setNeedShowBeatline(true);
	}

	/**
	 * Restores balls, pocketed-ball collectors and AI turn data; beatBall is looked up before
	 * showBeatlineAtRandomPosition because aiming dereferences it.
	 */
	public void loadGame() {
		GameState savedState = PoolGame.getInstance().sets().loadGame();
		balls.addAll(ObjectCreator.createGameState(world, savedState));
		
		for (int i = 0; i < savedState.playerBalls.size; i++) {
			PoolGame.getInstance().addBallToPlayerCollector(savedState.playerBalls.get(i));
		}
		for (int i = 0; i < savedState.computerBalls.size; i++) {
			PoolGame.getInstance().addBallToComputerCollector(savedState.computerBalls.get(i));
		}
		
		ai.load(savedState.currentTurnNumber, savedState.playerBallsNumber, savedState.isPlayerTurnNow);
		beatBall = getFirstBallByType(ObjectType.BEAT_BALL);
		beatBallDragging = savedState.beatBallDragging;
		
		showBeatlineAtRandomPosition();
	}

	/**
	 * Linear scan in list order; returns null when no body has that type.
	 */
	private Body getFirstBallByType(ObjectType type) {
		for (Body body : balls) {
			if (((ObjectData) body.getUserData()).type == type) {
				return body;
			}
		}
		return null;
	}

	public void render(Batch batch) {
		renderBalls(batch);
		
		if (needShowBeatline) {
			renderBeatline();
		}
	}	
	
	/**
	 * Each ball sprite is centred on its body and rotated by the body angle converted from radians
	 * to degrees.
	 */
	private void renderBalls(Batch batch) {
		batch.begin();
		for (Body body : balls) {
			ObjectData objectData = (ObjectData) body.getUserData();
			Sprite sprite = objectData.sprite;
			sprite.setPosition(body.getWorldCenter().x * WORLD_TO_SCREEN - sprite.getWidth() / 2, body.getWorldCenter().y * WORLD_TO_SCREEN - sprite.getHeight() / 2);
			sprite.setRotation(body.getAngle() * MathUtils.radiansToDegrees);
			objectData.sprite.draw(batch);
		}
		
		// The ghost ball and cue are drawn only while aiming, not while the beat ball is being
		// placed.
		if (needShowBeatline && !beatBallDragging) {
			batch.setColor(1, 1, 1, 0.5f);
			batch.draw(transparentBall, ballDrawX - ObjectCreator.BALL_RADIUS, ballDrawY - ObjectCreator.BALL_RADIUS, ObjectCreator.BALL_RADIUS * 2, ObjectCreator.BALL_RADIUS * 2);
			cue.draw(batch);
		}

		//draw arrows for moving ball
		if (beatBallDragging) {
			float arrowsX = beatBall.getWorldCenter().x * WORLD_TO_SCREEN - arrows.getWidth() / 2;
			float arrowsY = beatBall.getWorldCenter().y * WORLD_TO_SCREEN - arrows.getHeight() / 2;
			arrows.setPosition(arrowsX, arrowsY);
			// Arrows turn grey when the current drag position overlaps another fixture.
			if (canMoveBeatBallHere) {
				arrows.setColor(1, 1, 1, 1);
			} else {
				arrows.setColor(0.5f, 0.5f, 0.5f, 1);
			}
			arrows.draw(batch);
		}
		
		batch.end();
	}

	/**
	 * Draws the aim line from the beat ball to the ghost ball; when the closest hit is a ball it
	 * adds the beat ball's deflection line and, in green, the struck ball's path.
	 */
	private void renderBeatline() {
		updateBeatlinePosition();
		
		if (!beatBallDragging) {
			//raycast white line
			shapeRender.setColor(Color.WHITE);
			shapeRender.begin(ShapeRenderer.ShapeType.Line);		
			shapeRender.line(beatX, beatY, ballDrawX, ballDrawY);
		}
		
		if (beatBallCollideWithAnotherBall && !beatBallDragging) {
			//raycast beat ball after collision line			
			shapeRender.line(ballDrawX, ballDrawY, beatOutPoint.x, beatOutPoint.y);
			//raycast ball moved by beat ball collision line
			shapeRender.setColor(Color.GREEN);
			shapeRender.line(ballDrawX, ballDrawY, ballOutPoint.x, ballOutPoint.y);
		}
		shapeRender.end();
	}

	private void updateBeatlinePosition() {
		beatX = beatBall.getWorldCenter().x * WORLD_TO_SCREEN;
		beatY = beatBall.getWorldCenter().y * WORLD_TO_SCREEN;
		updateCuePosition();
	}
	
	private void updateCuePosition() {
		// The cue lies opposite the aim. The sprite's pivot is its right edge, placed cueLength
		// behind the ball centre, and rotating by cueAngle swings the stick back toward the ball
		// so its tip stops about two ball radii from the centre.
		float cueAngle = beatAngle + MathUtils.PI;
		float cueLength = ObjectCreator.BALL_RADIUS * 2 + cue.getWidth();
		cueX = beatX + MathUtils.cos(cueAngle) * cueLength - cue.getWidth();
		cueY = beatY + MathUtils.sin(cueAngle) * cueLength;
		cue.setPosition(cueX, cueY);
		cue.setOrigin(cue.getWidth(), cue.getHeight() / 2);
		cue.setRotation(cueAngle * MathUtils.radiansToDegrees);
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	/**
	 * Rebuilds the shared GameState from scratch (ball positions in world units keyed by ball
	 * number, both collectors and AI turn data), then hands it to the settings store.
	 */
	public void saveGameState() {
		state.clear();
		
		state.beatBallDragging = beatBallDragging;
	
		for (Body body : balls) {
			int ballNumber = ((ObjectData) body.getUserData()).number;
			float x = body.getWorldCenter().x;
			float y = body.getWorldCenter().y;
			state.saveBall(ballNumber, x, y);
		}		
		
		state.playerBalls.clear();
		state.playerBalls.addAll(PoolGame.getInstance().getPlayerBalls());
		state.computerBalls.clear();
		state.computerBalls.addAll(PoolGame.getInstance().getComputerBalls());	
		
		state.currentTurnNumber = ai.getCurrentTurn();
		state.playerBallsNumber = ai.getPlayerBalls();	
		state.isPlayerTurnNow = ai.isPlayerTurn();
		PoolGame.getInstance().sets().saveGame(state);
	}

	/**
	 * Also snaps the ghost ball to the beat ball centre until the next raycast moves it.
	 */
	public void setNeedShowBeatline(boolean needShow) {
		updateBeatlinePosition();
		ballDrawX = beatX;
		ballDrawY = beatY;
		needShowBeatline = needShow;
	}
	
	/**
	 * @param x screen x of player touch -> also update to logic user coordinates
	 * @param y screen y of player touch -> also update to logic user coordinates
	 */
	public void setTouchPosition(float x, float y) {
		// Drag mode moves the beat ball to the touch and tests a box one radius around it. The
		// ball is moved even when the spot is taken, and canMoveBeatBallHere tells callers whether
		// to accept it.
		if (beatBallDragging) {
			//check to area free for beat ball
			float newBeatX = x * SCREEN_TO_WORLD;
			float newBeatY = y * SCREEN_TO_WORLD;
			// BALL_RADIUS is in screen units, so it is scaled like the touch; for instance a
			// radius of 16 becomes one world unit each way.
			float lowerX = newBeatX - ObjectCreator.BALL_RADIUS * SCREEN_TO_WORLD;
			float upperX = newBeatX + ObjectCreator.BALL_RADIUS * SCREEN_TO_WORLD;
			float lowerY = newBeatY - ObjectCreator.BALL_RADIUS * SCREEN_TO_WORLD;
			float upperY = newBeatY + ObjectCreator.BALL_RADIUS * SCREEN_TO_WORLD;			
			
			canMoveBeatBallHere = true;
			world.QueryAABB(potentialBeatBallCollisionCallback, lowerX, lowerY, upperX, upperY);
			beatBall.setTransform(newBeatX, newBeatY, beatBall.getAngle());
		} else {
			// Aim mode: the aim angle points from the beat ball centre to the touch.
			float dx = x - beatX;
			float dy = y - beatY;
			beatAngle = MathUtils.atan2(dy, dx);
			
			rawTouchX = beatX + Gdx.graphics.getWidth() * MathUtils.cos(beatAngle);
			rawTouchY = beatY + Gdx.graphics.getWidth() * MathUtils.sin(beatAngle);
			
			// This is pi/30, six degrees, so the 31 ray starts lie from -90 to +90 degrees around
			// the ball.
			float angleDelta = 0.10471976f;		
			int raycastIndex = -1;
			
			for (int i = -RAYCAST_COUNT; i <= RAYCAST_COUNT; i++) {
				float angle = beatAngle + i * angleDelta;				
				raycastIndex++;
				// Each start sits just inside the rim, one screen unit less than the radius. Every
				// ray runs parallel to the aim and one screen width long, so together they cover
				// the full width the rolling ball sweeps.
				float newX = beatX + (ObjectCreator.BALL_RADIUS - 1) * MathUtils.cos(angle);
				float newY = beatY + (ObjectCreator.BALL_RADIUS - 1) * MathUtils.sin(angle);
				float newEndBeatX = newX + Gdx.graphics.getWidth() * MathUtils.cos(beatAngle);
				float newEndBeatY = newY + Gdx.graphics.getWidth() * MathUtils.sin(beatAngle);
				raycasts[raycastIndex][0].set(newX, newY);
				raycasts[raycastIndex][1].set(newEndBeatX, newEndBeatY);				
				// Converted to world units because world.rayCast works in Box2D coordinates.
				raycasts[raycastIndex][0].scl(SCREEN_TO_WORLD);
				raycasts[raycastIndex][1].scl(SCREEN_TO_WORLD);			
			}
		}		
	}
	
	/**
	 * The impulse scale is 0.1 plus a hundredth of impulseLen: 50 gives 0.6, so at base power 600
	 * the impulse magnitude is 360 along the aim. Hiding the beat line lets the physics task
	 * resume stepping.
	 */
	public void beat(float impulseLen) {	
		roundRunning = true;
		needShowBeatline = false;
		float r = 0.1f + impulseLen / 100;
		float impulseX = baseBeatPower * r * MathUtils.cos(beatAngle);
		float impulseY = baseBeatPower * r * MathUtils.sin(beatAngle);
		
		beatBall.applyLinearImpulse(impulseX, impulseY, 0, 0, true);
		ai.startTurn();
		
		PoolGame.getInstance().playSound("strike");
	}	

	/**
	 * Queued tasks run once, after the next world step.
	 */
	public void postPhysicTask(Runnable task) {
		physicTasks.add(task);
	}
	
	/**
	 * Deferred until after the step so the body is destroyed while the world is unlocked; the AI
	 * and the fade effect see the body before it is destroyed.
	 */
	public void removeBall(final Body ball) {
		postPhysicTask(new Runnable() {

			@Override
			public void run() {
				PoolGame.getInstance().playSound("pocket");

				ai.ballFall(ball);
				PoolGame.getInstance().fadeBall(ball);
				world.destroyBody(ball);
				balls.removeValue(ball, true);
			}
			
		});
	}

	/**
	 * Runs every STEP_TIME. While the beat line is shown it only raycasts the aim; otherwise it
	 * advances physics, applies deferred work, then checks whether the round is over.
	 */
	class PhysicTask extends Timer.Task {
		private float distance;
		private Vector2 raycastAnswer = new Vector2();
		
		private BeatBallRaycastCallback raycastCallback = new BeatBallRaycastCallback();
		
		@Override
		public void run() {
			if (!running) {
				return;
			}
			if (needShowBeatline) {
				if (!beatBallDragging) {
					raycastBeatLine();	
				}				
			} else {
				// Uses 6 velocity and 6 position iterations per fixed step.
				world.step(STEP_TIME, 6, 6);
				executeTasks();
				stopBalls();
			}
		}
		
		/**
		 * Runs after world.step, when the world is unlocked, then empties the queue so each task
		 * runs once.
		 */
		private void executeTasks() {
			for (Runnable task : physicTasks) {
				task.run();
			}
			physicTasks.clear();
		}

		/**
		 * Casts all 31 rays and keeps the single closest hit across them. From that hit it derives
		 * the ghost ball, the struck ball's out direction and the beat ball's deflection
		 * direction.
		 */
		private void raycastBeatLine() {
			// Reset so the first hit of this pass always wins.
			distance = Float.MAX_VALUE;
			for (int i = 0; i < raycasts.length; i++) {
				raycastStartPoint = raycasts[i][0];
				raycastCallback.setRaycastTouchPoint(raycastStartPoint);
				world.rayCast(raycastCallback, raycastStartPoint, raycasts[i][1]);	
			}			
			
			// If no ray hits anything, raycastAnswer keeps its value from the previous pass.
			endBeatX = raycastAnswer.x;
			endBeatY = raycastAnswer.y;
		
			float touchLenDx = endBeatX * WORLD_TO_SCREEN - raycastStartTouchPoint.x * WORLD_TO_SCREEN;
			float touchLenDy = endBeatY * WORLD_TO_SCREEN - raycastStartTouchPoint.y * WORLD_TO_SCREEN;
			
			// Squared distance in screen units from the winning ray's start to its hit point.
			float touchLenQuad = Math.abs(touchLenDx * touchLenDx + touchLenDy * touchLenDy);
			if (touchLenQuad < ObjectCreator.BALL_RADIUS_QUAD) {
				//keep very small collision distances above the ball radius
				touchLenQuad = ObjectCreator.BALL_RADIUS_QUAD * 1.1f;
			}
			// Pythagoras, with the hit distance as hypotenuse and the radius as a leg, gives how
			// far along the aim the ghost ball is drawn from the beat ball centre; a hit 5 away
			// with radius 3 gives 4.
			float drawPointLen = (float) Math.sqrt(touchLenQuad - ObjectCreator.BALL_RADIUS * ObjectCreator.BALL_RADIUS);

			// The struck ball leaves along the line from the beat ball centre through the rim
			// point where the winning ray started.
			float ballOutAngle = MathUtils.atan2(raycastStartTouchPoint.y - beatY * SCREEN_TO_WORLD, 
					raycastStartTouchPoint.x - beatX * SCREEN_TO_WORLD);
			
			float angleToBallCenter = MathUtils.atan2(rawTouchY - beatY, rawTouchX - beatX);
			ballDrawX = beatX + MathUtils.cos(angleToBallCenter) * drawPointLen;
			ballDrawY = beatY + MathUtils.sin(angleToBallCenter) * drawPointLen;
						
			float beatOutAngle;
			// The beat ball deflects perpendicular to the struck ball's path, on the side given by
			// the cross product sign.
			if (getAngleBetweenBeatPointAndCenterPoint() > 0) {
				beatOutAngle = ballOutAngle + MathUtils.PI / 2;
			} else {
				beatOutAngle = ballOutAngle - MathUtils.PI / 2;	
			}	
			float drawLen = getBeatBallOutDrawLen();
			
			beatOutPoint.set(ballDrawX + MathUtils.cos(beatOutAngle) * drawLen, ballDrawY + MathUtils.sin(beatOutAngle) * drawLen);			
			ballOutPoint.set(ballDrawX + MathUtils.cos(ballOutAngle) * drawLen, ballDrawY + MathUtils.sin(ballOutAngle) * drawLen);
		}
		
		/**
		 * > 0 - left
		 * < 0 - right
		 */
		private float getAngleBetweenBeatPointAndCenterPoint() {
			// Returns the 2D cross product of the vector to the struck ball centre and the vector
			// to the ghost ball; with no struck ball it returns 0, which selects the minus branch
			// in raycastBeatLine.
			if (ballBodyToCollide == null) {
				return 0;}
			
			float x1 = ballBodyToCollide.getWorldCenter().x * WORLD_TO_SCREEN - beatX;
			float y1 = ballBodyToCollide.getWorldCenter().y * WORLD_TO_SCREEN - beatY;
			float x2 = ballDrawX - beatX;
			float y2 = ballDrawY - beatY;
			return x1 * y2 - x2 * y1;
		}

		/**
		 * Balls at squared speed 2 or less lose 5% of their velocity each step, so squared speed
		 * falls by about 0.9 per step. Going from 2 to below 0.001 takes about 74 steps, roughly
		 * 1.2 seconds, if nothing else acts on the ball.
		 */
		private void stopBalls() {
			boolean areThereMovingBalls = false;
			for (Body body : balls) {
				float ballSpeed = body.getLinearVelocity().len2();
				if (ballSpeed <= 2) {
					body.setLinearVelocity(body.getLinearVelocity().scl(0.95f));
				}
				if (ballSpeed >= 0.001f) {
					areThereMovingBalls = true;
				}				
			}
			// roundRunning keeps endRound from firing on every step while the table is idle
			// between shots.
			if (!areThereMovingBalls && roundRunning) {
				endRound();
			}
		}
		
		/**
		 * Box2D may report hits in any order, so the callback itself keeps the nearest one across
		 * all rays.
		 */
		class BeatBallRaycastCallback implements RayCastCallback {
			private Vector2 raycastStartTouchPoint = new Vector2();
			
			public void setRaycastTouchPoint(Vector2 raycastStartTouchPoint) {
				this.raycastStartTouchPoint.set(raycastStartTouchPoint);
			}
			
			@Override
			public float reportRayFixture(Fixture fixture, Vector2 point,
					Vector2 normal, float fraction) {
				// Distance is measured from the ray currently being cast, shared through the Desk
				// field.
				float newDistance = raycastStartPoint.dst(point);
				if (newDistance < distance) {
					distance = newDistance;
					raycastAnswer.set(point);
					// Copies the owning ray's start into Desk's field of the same name, which
					// raycastBeatLine reads.
					Desk.this.raycastStartTouchPoint.set(raycastStartTouchPoint);
					if (ObjectType.getType(fixture.getBody()) == ObjectType.BALL) {
						beatBallCollideWithAnotherBall = true;
						ballBodyToCollide = fixture.getBody();
					} else {
						beatBallCollideWithAnotherBall = false;
					}					
				}
				// Returning -1 ignores this fixture and lets the ray continue, so every fixture
				// along the ray is reported.
				return -1;
			}
		}		
	}
	
	/**
	 * Shared by dragging and random placement; returning true keeps the query going over all
	 * overlapping fixtures.
	 */
	class PotentialBeatBallCollisionCallback implements QueryCallback {

		@Override
		public boolean reportFixture(Fixture fixture) {
			if (fixture.getBody() != beatBall) {
				canMoveBeatBallHere = false;
			}
			return true;
		}		
	}

	public void setBeatPower(float beatPower) {
		power = beatPower;
	}

	public boolean isRoundRunning() {
		return roundRunning;
	}

	public Array<Body> getBalls() {
		return balls;
	}	

	/**
	 * Marks the round running at once so no new round starts while the task manager waits.
	 */
	public void computerTurn(float time) {
		roundRunning = true;
		taskManager.postComputerTurnTask(time);
	}

	/**
	 * Use on computer turn for check to ball on path
	 * @param raycastAngle angle in degrees
	 */
	public void checkForMyBall(final int raycastAngle) {
		// Aims at a point RAYCAST_LEN from the beat ball in the given degree direction, which
		// rebuilds the ray fan, then queues a find task for that angle.
		float xTouch = beatX + ComputerTurnData.RAYCAST_LEN * MathUtils.cosDeg(raycastAngle);
		float yTouch = beatY + ComputerTurnData.RAYCAST_LEN * MathUtils.sinDeg(raycastAngle);
		setTouchPosition(xTouch, yTouch);
		taskManager.postComputerFindTask(raycastAngle, computerTurnData);
	}

	/** 
	 * Used for alternative computer logic.
	 */
	public void computerTurnAlternative() {
		System.out.println("\u0420\u045f\u0420\u0455\u0421\u0403\u0420\u00bb\u0420\u00b5 \u0420\u0457\u0420\u00b5\u0421\u0402\u0420\u0406\u0420\u0455\u0420\u0456\u0420\u0455 \u0420\u0457\u0421\u0402\u0420\u0455\u0421\u2026\u0420\u0455\u0420\u0491\u0420\u00b0 \u0420\u0454\u0420\u0455\u0420\u0458\u0420\u0457\u0421\u040a\u0421\u040b\u0421\u201a\u0420\u00b5\u0421\u0402\u0421\u0453 \u0420\u0405\u0420\u0451\u0421\u2026\u0421\u0402\u0420\u00b5\u0420\u0405\u0420\u00b0 \u0420\u0405\u0420\u00b5 \u0421\u040f\u0421\u0403\u0420\u0405\u0420\u0455, \u0420\u0457\u0420\u00b5\u0421\u0402\u0420\u00b5\u0421\u2026\u0420\u0455\u0420\u0491 \u0420\u0454 \u0421\u20ac\u0420\u00b0\u0420\u0456\u0421\u0453 2");
		
		// A ball found by the search takes precedence over whatever the last aim raycast hit.
		if (computerTurnData.computerFoundMyBall != null) {
			System.out.println("\u0420\u2022\u0421\u0403\u0421\u201a\u0421\u040a \u0421\u0403\u0420\u0406\u0420\u0455\u0420\u2116 \u0421\u20ac\u0420\u00b0\u0421\u0402, \u0420\u0457\u0421\u2039\u0421\u201a\u0420\u00b0\u0420\u00b5\u0420\u0458\u0421\u0403\u0421\u040f \u0420\u00b1\u0420\u0451\u0421\u201a\u0421\u040a \u0420\u0457\u0420\u0455 \u0420\u0405\u0420\u00b5\u0420\u0458\u0421\u0453");
			ballBodyToCollide = computerTurnData.computerFoundMyBall;
		}
		
		if (ballBodyToCollide != null) {
			System.out.println("\u0420\u045c\u0420\u00b0\u0420\u2116\u0420\u0491\u0420\u00b5\u0420\u0405 \u0420\u0454\u0420\u00b0\u0420\u0454\u0420\u0455\u0420\u2116-\u0421\u201a\u0420\u0455 \u0421\u20ac\u0420\u00b0\u0421\u0402, \u0421\u0403\u0420\u0458\u0420\u0455\u0421\u201a\u0421\u0402\u0420\u0451\u0420\u0458 \u0420\u0491\u0420\u00b0\u0420\u00bb\u0421\u040a\u0421\u20ac\u0420\u00b5...");
			
			ObjectData data = (ObjectData) ballBodyToCollide.getUserData();
			
			// The black ball counts only once the AI reports that it has none of its own balls
			// left.
			boolean needBlackBall = !ai.areThereMyBalls() && (data.ballType == ObjectData.BLACK_BALL);
			
			// The computer shoots at the ball if it is in the computer's group, if the group is
			// not yet decided, or if it is the needed black ball; otherwise it takes a random
			// shot.
			if ((data.ballType == ai.getComputerBalls() || ai.getComputerBalls() == ObjectData.UNDEFINED_BALL) || needBlackBall) {			
				System.out.println("\u0420\u045c\u0420\u00b0\u0420\u2116\u0420\u0491\u0420\u00b5\u0420\u0405\u0420\u0405\u0421\u2039\u0420\u2116 \u0421\u20ac\u0420\u00b0\u0421\u0402 \u0421\u201a\u0420\u00b0\u0420\u0454\u0420\u0455\u0420\u2116 \u0420\u00b6\u0420\u00b5, \u0420\u0454\u0420\u00b0\u0420\u0454 \u0420\u0451 \u0421\u0453 \u0420\u0454\u0420\u0455\u0420\u0458\u0420\u0457\u0421\u040a\u0421\u040b\u0421\u201a\u0420\u00b5\u0421\u0402\u0420\u00b0, \u0420\u0405\u0420\u00b0\u0420\u0405\u0420\u0455\u0421\u0403\u0420\u0451\u0420\u0458 \u0421\u0403\u0420\u00bb\u0420\u00b0\u0420\u00b1\u0421\u2039\u0420\u2116 \u0421\u0453\u0420\u0491\u0420\u00b0\u0421\u0402");
				// Aiming at the ball centre gives a straight shot; the black ball gets a beat task
				// with 50, other balls with 25.
				setTouchPosition(ballBodyToCollide.getWorldCenter().x * WORLD_TO_SCREEN, ballBodyToCollide.getWorldCenter().y * WORLD_TO_SCREEN);
				if (needBlackBall) {
					taskManager.postBeatTask(50, 1);
				} else {
					taskManager.postBeatTask(25, 1);
				}
			} else {
				computerBeatAtRandomPlace();
			}
		} else {
			computerBeatAtRandomPlace();
		}
	}
	
	/**
	 * Aims at a random point inside the touchable desk area and queues a beat task with 10.
	 */
	private void computerBeatAtRandomPlace() {
		System.out.println("\u0420\u045c\u0420\u00b5\u0421\u201a \u0420\u0406\u0420\u00b0\u0421\u0402\u0420\u0451\u0420\u00b0\u0420\u0405\u0421\u201a\u0420\u0455\u0420\u0406 \u0420\u0454\u0421\u0402\u0420\u0455\u0420\u0458\u0420\u00b5 \u0420\u0454\u0420\u00b0\u0420\u0454 \u0421\u0453\u0420\u0491\u0420\u00b0\u0421\u0402 \u0420\u0457\u0420\u0455 \u0421\u0403\u0420\u00bb\u0421\u0453\u0421\u2021\u0420\u00b0\u0420\u2116\u0420\u0405\u0420\u0455\u0420\u0458\u0421\u0453 \u0421\u20ac\u0420\u00b0\u0421\u0402\u0421\u0453\\\u0420\u0405\u0420\u00b0\u0420\u0457\u0421\u0402\u0420\u00b0\u0420\u0406\u0420\u00bb\u0420\u00b5\u0420\u0405\u0420\u0451\u0421\u040b");
		float randomX = MathUtils.random(GameScreen.TOUCHABLE_DESK_START_X, GameScreen.TOUCHABLE_DESK_END_X);
		float randomY = MathUtils.random(GameScreen.TOUCHABLE_DESK_START_Y, GameScreen.TOUCHABLE_DESK_END_Y);
		setTouchPosition(randomX, randomY);
		taskManager.postBeatTask(10, 1);
	}

	/**
	 * Shows popup 1, removes every ball and pending task, and marks the saved game finished.
	 */
	public void gameOver(String cause) {
		PoolGame.getInstance().showPopupScreen(1);
		clearGameState();
		PoolGame.getInstance().sets().finishGame();
	}

	/**
	 * Keeps drawing random screen points inside the touchable area until the box around one
	 * overlaps no fixture, then creates a new beat ball there and appends it to balls. The loop
	 * only ends once a free spot is found.
	 */
	public void situateBeatBallAtRandomPosition() {
		boolean beatBallSituated = false;
		
		while (!beatBallSituated) {
			float dx = PoolGame.getInstance().getGameDx();
			float dy = PoolGame.getInstance().getGameDy();
			//check new position for no collision with another balls
			float newX = MathUtils.random(GameScreen.TOUCHABLE_DESK_START_X, GameScreen.TOUCHABLE_DESK_END_X);
			float newY = MathUtils.random(GameScreen.TOUCHABLE_DESK_START_Y, GameScreen.TOUCHABLE_DESK_END_Y);
			//build box as in world coordinates
			float lx = (newX - ObjectCreator.BALL_RADIUS) * SCREEN_TO_WORLD;
			float ux = (ObjectCreator.BALL_RADIUS + newX) * SCREEN_TO_WORLD;
			float ly = (newY - ObjectCreator.BALL_RADIUS) * SCREEN_TO_WORLD;
			float uy = (ObjectCreator.BALL_RADIUS + newY) * SCREEN_TO_WORLD;
			canMoveBeatBallHere = true;
			world.QueryAABB(potentialBeatBallCollisionCallback, lx, ly, ux, uy);
			if (canMoveBeatBallHere) {				
				// The screen offset is removed before converting the point back to the units body
				// creation takes.
				float newBeatBallX = PoolGame.getInstance().unconvertFromGameScreen(newX - dx);
				float newBeatBallY = PoolGame.getInstance().unconvertFromGameScreen(newY - dy);
				beatBall = ObjectCreator.createBeatBall(world, newBeatBallX, newBeatBallY);
				balls.add(beatBall);
				beatBallSituated = true;
				} else {
					System.out.println("try at: " + newX + ", " + newY + ", but no free space!");
			}
		}		
	}

	public void setTouchState(AI.TouchState state) {
		ai.setTouchState(state);
	}

	public void setBeatBallDragging(boolean dragging) {		
		beatBallDragging = dragging;
	}

	/**
	 * Square test: true when the beat ball centre lies within one radius of the touch on both
	 * axes, so a touch 10 right and 10 up of the centre passes with radius 12.
	 */
	public boolean touchedToBeatBall(float x, float y) {
		float bax = beatBall.getWorldCenter().x * WORLD_TO_SCREEN;
		float bay = beatBall.getWorldCenter().y * WORLD_TO_SCREEN;
		float lx = x - ObjectCreator.BALL_RADIUS;
		float rx = x + ObjectCreator.BALL_RADIUS;
		float by = y - ObjectCreator.BALL_RADIUS;
		float ty = y + ObjectCreator.BALL_RADIUS;
		
		return (bax >= lx && bax <= rx) && (bay >= by && bay <= ty);		
	}

	public boolean isBeatBallDragging() {
		return beatBallDragging;
	}

	public Body getBeatBall() {
		return beatBall;
	}

	public boolean canBeatBallBeAtTouchedPlace() {
		return canMoveBeatBallHere;
	}
	
	/**
	 * Destroys every body in balls, empties the list, resets the AI and cancels queued computer
	 * tasks; walls and holes stay in the world.
	 */
	public void clearGameState() {
		for (Body body : balls) {
			world.destroyBody(body);
		}
		balls.clear();
		ai.clearGameState();
		taskManager.cancelTasks();
	}

	/**
	 * Does the same as gameOver but shows popup 2.
	 */
	public void win(String cause) {
		PoolGame.getInstance().showPopupScreen(2);
		clearGameState();
		PoolGame.getInstance().sets().finishGame();
	}

	public AI getAI() {
		return ai;
	}

	public World getWorld() {
		return world;
	}

	public TaskManager getTaskManager() {
		return taskManager;
	}

	/**
	 * Places and rotates sprites as renderBalls does, but filters the balls by type.
	 */
	public void renderBlackAndWhiteBalls(Batch batch) {
		batch.begin();
		for (Body body : balls) {
			ObjectData objectData = (ObjectData) body.getUserData();
			// Only the black ball and the beat ball are drawn here.
			boolean renderObject = objectData.ballType == ObjectData.BLACK_BALL || objectData.ballType == ObjectData.BEAT_BALL;
			if (renderObject) {
				Sprite sprite = objectData.sprite;
				sprite.setPosition(body.getWorldCenter().x * WORLD_TO_SCREEN - sprite.getWidth() / 2, body.getWorldCenter().y * WORLD_TO_SCREEN - sprite.getHeight() / 2);
				sprite.setRotation(body.getAngle() * MathUtils.radiansToDegrees);
				objectData.sprite.draw(batch);
			}			
		}
		
		batch.end();
	}

	/**
	 * Stored for other code to read back through getHoleForBlackBall.
	 */
	public void setHoleForBlackBall(int number) {
		holeNumberForBlackBall = number;
	}

	public int getHoleForBlackBall() {
		return holeNumberForBlackBall;
	}	
}
