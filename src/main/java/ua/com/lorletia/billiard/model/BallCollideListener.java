/*
 * Reacts to each Box2D contact start between table bodies. It plays a click for ball-on-ball and a
 * knock for ball-on-wall, records in the Desk what the cue ball touched, and asks the Desk to
 * remove a ball that reaches a pocket. beginContact stores the two bodies in fields, and the three
 * checks then read those fields. The fields only hold meaning during that call. Every body must
 * carry ObjectData as user data.
 */
package ua.com.lorletia.billiard.model;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Manifold;

import ua.com.lorletia.billiard.PoolGame;
import ua.com.lorletia.billiard.model.ai.AI;

public class BallCollideListener implements ContactListener {

	/**
	 * Overwritten at the start of each beginContact; nothing from an earlier contact is kept here.
	 */
	private Body bodyA, bodyB;
	/**
	 * Filled by checkSounds and read only by pairType, so pairType answers correctly only after
	 * checkSounds has run for the current contact.
	 */
	private ObjectType aType, bType;
	private PoolGame poolGame = PoolGame.getInstance();
	private Desk desk;
	
	public BallCollideListener(Desk desk) {
		this.desk = desk;
	}

	@Override
	public void beginContact(Contact contact) {
		bodyA = contact.getFixtureA().getBody();
		bodyB = contact.getFixtureB().getBody();
		
		checkSounds();
		checkTouching();
		checkFallingBalls();
	}

	private void checkTouching() {
		Body beatBall = getBodyByType(ObjectType.BEAT_BALL);
		if (beatBall != null) {
			// Picks the other body of the pair: if the cue ball hits a ball numbered 12, the touch
			// state becomes STRIPPED_BALL.
			Body touchedToBeatBall = beatBall == bodyA ? bodyB : bodyA; 
			ObjectData data = (ObjectData) touchedToBeatBall.getUserData();
			if (data.type == ObjectType.HOLE) {
				desk.setTouchState(AI.TouchState.HOLE);
			}
			if (data.type == ObjectType.WALL) {
				desk.setTouchState(AI.TouchState.WALL);
			}
			if (data.type == ObjectType.BALL) {
				// Ball group comes from ObjectData.setNumber; the cue ball never reaches this
				// switch because its type is BEAT_BALL, not BALL.
				switch (data.ballType) {
				case ObjectData.STRIPED_BALL:
					desk.setTouchState(AI.TouchState.STRIPPED_BALL);
					break;
				case ObjectData.FILLED_BALL:
					desk.setTouchState(AI.TouchState.FILLED_BALL);
					break;
				case ObjectData.BLACK_BALL:
					desk.setTouchState(AI.TouchState.BLACK_BALL);
					break;
				default:
					break;
				}
			}
		}
	}

	private void checkFallingBalls() {
		Body ball = getBodyByType(ObjectType.BALL);
		Body hole = getBodyByType(ObjectType.HOLE);
		Body beatBall = getBodyByType(ObjectType.BEAT_BALL);
		// Only a pair that includes a hole counts. The cue ball is removed without recording a
		// pocket. An object ball first stores the hole's number in fallenHole, then is removed.
		if (hole != null) {
			if (beatBall != null) {
				desk.removeBall(beatBall);
			} else if (ball != null) {
				ObjectData ballData = (ObjectData) ball.getUserData();
				ObjectData holeData = (ObjectData) hole.getUserData();
				ballData.fallenHole = holeData.number;
				desk.removeBall(ball);
			}
		}
	}

	private void checkSounds() {
		ObjectData dataA = (ObjectData) bodyA.getUserData();
		ObjectData dataB = (ObjectData) bodyB.getUserData();
		aType = dataA.type;
		bType = dataB.type;
		
		if (pairType(ObjectType.BALL, ObjectType.BALL)
				|| pairType(ObjectType.BALL, ObjectType.BEAT_BALL)) {
			poolGame.playSound("click");
		}
		else if (pairType(ObjectType.BALL, ObjectType.WALL)
				|| pairType(ObjectType.BEAT_BALL, ObjectType.WALL)) {
			poolGame.playSound("knock");
		}
	}
	
	private boolean pairType(ObjectType a, ObjectType b) {
		// Order-insensitive match: pairType(BALL, WALL) is true whether the wall is fixture A or
		// fixture B.
		return (a == aType && b == bType) || (b == aType && a == bType);
	}
	
	private Body getBodyByType(ObjectType type) {
		// Returns bodyA if it has the type, else bodyB, else null; when both share the type, as in
		// ball-on-ball, bodyA is returned.
		return ObjectType.getType(bodyA) == type ? bodyA : (ObjectType.getType(bodyB) == type ? bodyB : null);
	}

	@Override
	public void endContact(Contact contact) {
	}

	@Override
	public void preSolve(Contact contact, Manifold oldManifold) {
		
	}

	@Override
	public void postSolve(Contact contact, ContactImpulse impulse) {
	}

}
