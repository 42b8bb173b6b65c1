package ua.com.lorletia.billiard.model;

import com.badlogic.gdx.physics.box2d.Body;

/**
 * Kinds of table body. getType reads the kind from the body's ObjectData user data, so every body
 * passed in must carry ObjectData.
 */
public enum ObjectType {
	BALL, BEAT_BALL, WALL, HOLE;
	
	public static ObjectType getType(Body body) {
		ObjectData data = (ObjectData) body.getUserData();
		return data.type;
	}
}
