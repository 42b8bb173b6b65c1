package ua.com.lorletia.billiard.model;

import com.badlogic.gdx.physics.box2d.Body;

public enum ObjectType {
	BALL, BEAT_BALL, WALL, HOLE;
	
	/**
	 * Assumes the body's user data is an ObjectData; any other user data fails the cast.
	 */
	public static ObjectType getType(Body bodyA) {
		ObjectData data = (ObjectData) bodyA.getUserData();
		return data.type;
	}
}
