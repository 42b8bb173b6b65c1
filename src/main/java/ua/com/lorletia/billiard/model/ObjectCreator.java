/*
 * Builds the Box2D bodies of the pool table: object balls, cue ball, cushions and pockets. Each
 * body is tagged with an ObjectData that the contact listener and ObjectType read. Positions are
 * given in design units, scaled by convertToGameScreen, offset by DX and DY to centre the game
 * area, then multiplied into world units. createGameState either racks a fresh triangle with
 * shuffled numbers or restores balls from a saved GameState. Each shape is disposed once its
 * fixture exists, because the fixture no longer needs it.
 */
package ua.com.lorletia.billiard.model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;

import ua.com.lorletia.billiard.PoolGame;

/**
 * Design coordinates go through convertToGameScreen, are shifted by DX/DY, then multiplied by
 * Desk.SCREEN_TO_WORLD (divided by 16) for the physics world.
 */
public class ObjectCreator {

	/**
	 * Ball radius in screen units: 15.5 design units, scaled, then reduced to 70%; sprites are
	 * sized to twice this so drawing matches the physics circle.
	 */
	public static final float BALL_RADIUS = PoolGame.getInstance().convertToGameScreen(15.5f) * 0.7f;
	public static final float HOLE_RADIUS = PoolGame.getInstance().convertToGameScreen(22.5f);
	/**
	 * Margin that centres the game area on the screen; for example, screen width 1000 with game
	 * width 800 gives DX = 100.
	 */
	public static final float DX = (Gdx.graphics.getWidth() - PoolGame.getInstance().getGameWidth()) / 2.0f;
	public static final float DY = (Gdx.graphics.getHeight() - PoolGame.getInstance().getGameHeight()) / 2.0f;
	public static final float BALL_RADIUS_QUAD = BALL_RADIUS * BALL_RADIUS;	

	/**
	 * Shared across calls; the rack-building createGameState clears and refills it each time.
	 */
	private static IntArray randomBallNumbers = new IntArray();

	public static Body createBall(World world, int ballNumber, float x, float y) {
		CircleShape ballCircle = new CircleShape();
		ballCircle.setRadius(BALL_RADIUS * Desk.SCREEN_TO_WORLD);
		
		FixtureDef ballDef = new FixtureDef();
		ballDef.shape = ballCircle;
		ballDef.density = 8f;
		// Full restitution and zero friction make contacts lossless, so speed is lost only through
		// the damping set on the body below.
		ballDef.restitution = 1.0f;
		ballDef.friction = 0f;
		
		BodyDef bDef = new BodyDef();
		bDef.type = BodyType.DynamicBody;
		bDef.linearDamping = 0.4f;
		bDef.angularDamping = 0.1f;
		
		// Example: design x 225 becomes (convertToGameScreen(225) + DX) * SCREEN_TO_WORLD in world
		// units.
		float ballX = (PoolGame.getInstance().convertToGameScreen(x) + DX) * Desk.SCREEN_TO_WORLD;
		float ballY = (PoolGame.getInstance().convertToGameScreen(y) + DY) * Desk.SCREEN_TO_WORLD;
		bDef.position.set(ballX, ballY);
		Body result = world.createBody(bDef);
		result.createFixture(ballDef);
		ballCircle.dispose();
		
		ObjectData ballData = new ObjectData();
		// Number 0 is the cue ball; its BEAT_BALL type lets the contact listener tell it from
		// object balls, and setNumber also gives it ballType BEAT_BALL.
		if (ballNumber == 0) {
			ballData.type = ObjectType.BEAT_BALL;
			result.setFixedRotation(true);//лишь бы не вращался
		} else {
			ballData.type = ObjectType.BALL;
		}
		ballData.setNumber(ballNumber);
		// Texture region names are "b" plus the ball number, such as "b0" for the cue ball.
		ballData.sprite = new Sprite(PoolGame.getInstance().getRegion("b" + ballNumber));
		ballData.sprite.setSize(BALL_RADIUS * 2, BALL_RADIUS * 2);
		ballData.sprite.setOriginCenter();
		result.setUserData(ballData);
		
		return result;
	}
	
	public static Body createBeatBall(World world, float x, float y) {
		Body result = createBall(world, 0, x, y);
		ObjectData data = (ObjectData) result.getUserData();
		data.type = ObjectType.BEAT_BALL;
		return result;
	}

	public static Body createBeatBallAtStartPosition(World world) {
		// The cue ball starts on design line y = 264, the same line as the rack apex at x = 570.
		return createBeatBall(world, 225, 264);
	}

	public static Array<Body> createGameState(World world) {
		Array<Body> result = new Array<>();
		// Leaves fourteen numbers: 1 through 15 without 8, because the 8 ball is placed by hand in
		// the rack's centre.
		randomBallNumbers.clear();
		for (int i = 1; i <= 15; i++) {
			if (i != 8) {
				randomBallNumbers.add(i);
			}
		}
		randomBallNumbers.shuffle();
		// Column offsets are lineDst times a factor. For example, the third column sits at 570 +
		// 18 * 2.1 = 607.8. Its outer balls sit at 264 ± 11 * 1.9 = 264 ± 20.9.
		float lineDst = 18;
		float vertLineDst = 11;
		// Five columns of 1, 2, 3, 4 and 5 balls form the triangle. The 8 ball takes the middle of
		// the third column. The fourteen pops use every shuffled number exactly once.
		result.add(createBall(world, randomBallNumbers.pop(), 570, 264));
		result.add(createBall(world, randomBallNumbers.pop(), 570 + lineDst, 264 + vertLineDst));
		result.add(createBall(world, randomBallNumbers.pop(), 570 + lineDst, 264 - vertLineDst));
		result.add(createBall(world, randomBallNumbers.pop(), 570 + lineDst * 2.1f, 264 + vertLineDst * 1.9f));
		result.add(createBall(world, 8, 570 + lineDst * 2.1f, 264));
		result.add(createBall(world, randomBallNumbers.pop(), 570 + lineDst * 2.1f, 264 - vertLineDst * 1.9f));
		result.add(createBall(world, randomBallNumbers.pop(), 570 + lineDst * 3.2f, 264 + vertLineDst * 2.9f));
		result.add(createBall(world, randomBallNumbers.pop(), 570 + lineDst * 3.2f, 264 + vertLineDst));
		result.add(createBall(world, randomBallNumbers.pop(), 570 + lineDst * 3.2f, 264 - vertLineDst));
		result.add(createBall(world, randomBallNumbers.pop(), 570 + lineDst * 3.2f, 264 - vertLineDst * 2.9f));
		result.add(createBall(world, randomBallNumbers.pop(), 570 + lineDst * 4.3f, 264 + vertLineDst * 3.9f));
		result.add(createBall(world, randomBallNumbers.pop(), 570 + lineDst * 4.3f, 264 + vertLineDst * 1.9f));
		result.add(createBall(world, randomBallNumbers.pop(), 570 + lineDst * 4.3f, 264));
		result.add(createBall(world, randomBallNumbers.pop(), 570 + lineDst * 4.3f, 264 - vertLineDst * 1.9f));
		result.add(createBall(world, randomBallNumbers.pop(), 570 + lineDst * 4.3f, 264 - vertLineDst * 3.9f));
		return result;
	}

	public static void createWalls(World world) {
		// End cushions plus four side cushions split at the middle pockets; each call gives the
		// corner with the smallest x and y, then width and height, in design units.
		createWall(world, 0, 122, 50, 283);
		createWall(world, 750, 122, 50, 283);

		createWall(world, 73, 430, 299, 50);
		createWall(world, 420, 430, 308, 50);

		createWall(world, 73, 50, 299, 50);
		createWall(world, 420, 50, 308, 50);
	}
	
	public static void createHoles(World world) {
		// Corner pockets are numbered 1, 3, 4 and 6, and middle pockets 2 and 5; a number goes
		// into ObjectData.number and becomes fallenHole when a ball drops in.
		createHole(world, 49, 430, 1);
		createHole(world, 49, 99, 6);

		createHole(world, 751, 430, 3);
		createHole(world, 751, 99, 4);

		createHole(world, 396, 84, 5);
		createHole(world, 396, 443, 2);
	}
	
	public static Body createHole(World world, float x, float y, int number) {
		CircleShape holeCircle = new CircleShape();
		// A contact needs centre distance below this radius plus the ball radius, that is below
		// HOLE_RADIUS. So it fires only once the ball's centre is inside the pocket opening.
		holeCircle.setRadius((HOLE_RADIUS - BALL_RADIUS) * Desk.SCREEN_TO_WORLD);
		
		FixtureDef holeDef = new FixtureDef();
		holeDef.shape = holeCircle;
		
		BodyDef bDef = new BodyDef();
		bDef.type = BodyType.StaticBody;
		
		float holeX = (PoolGame.getInstance().convertToGameScreen(x) + DX) * Desk.SCREEN_TO_WORLD;
		float holeY = (PoolGame.getInstance().convertToGameScreen(y) + DY) * Desk.SCREEN_TO_WORLD;
		bDef.position.set(holeX, holeY);
		Body result = world.createBody(bDef);
		result.createFixture(holeDef);
		holeCircle.dispose();
		
		ObjectData holeData = new ObjectData();
		holeData.number = number;
		holeData.type = ObjectType.HOLE;
		result.setUserData(holeData);
		
		return result;
	}

	private static Body createWall(World world, float x, float y, float width, float height) {
		PoolGame gm = PoolGame.getInstance();
		PolygonShape wallShape = new PolygonShape();
		// setAsBox takes half extents, so width and height are halved before scaling.
		wallShape.setAsBox(gm.convertToGameScreen(width / 2) * Desk.SCREEN_TO_WORLD, gm.convertToGameScreen(height / 2) * Desk.SCREEN_TO_WORLD);

		FixtureDef fDef = new FixtureDef();
		fDef.restitution = 1;
		fDef.shape = wallShape;

		BodyDef bDef = new BodyDef();
		bDef.fixedRotation = false;
		bDef.type = BodyType.StaticBody;

		Body result = world.createBody(bDef);
		result.createFixture(fDef);
		wallShape.dispose();

		// Bodies are placed by centre, so half the size is added to the corner. For example, the
		// left cushion at 0,122 sized 50 by 283 is centred at 25, 263.5 in design units.
		result.setTransform((PoolGame.getInstance().convertToGameScreen(x) + DX + gm.convertToGameScreen(width / 2)) * Desk.SCREEN_TO_WORLD,
				(PoolGame.getInstance().convertToGameScreen(y) + DY + gm.convertToGameScreen(height / 2)) * Desk.SCREEN_TO_WORLD, 0);
		
		ObjectData wallData = new ObjectData();
		wallData.type = ObjectType.WALL;
		result.setUserData(wallData);
		
		return result;
	}

	public static Array<? extends Body> createGameState(World world, GameState savedState) {
		Array<Body> result = new Array<>();
		for (int ballNumber = 0; ballNumber <= 15; ballNumber++) {
			float ballX = savedState.ballPositions[ballNumber][0];
			float ballY = savedState.ballPositions[ballNumber][1];
			// Saved coordinates are taken as world units and applied with setTransform, overriding
			// createBall's placement at 0,0. Entries left at -1 by clear, or at 0, are skipped.
			if (ballX > 0 && ballY > 0) {
				Body ball = createBall(world, ballNumber, 0, 0);
				ball.setTransform(ballX, ballY, 0);
				result.add(ball);
			}
		}
		return result;
	}

}
