/*
 * Per-body data attached as Box2D user data: kind, number, sprite, ball group and the pocket a
 * ball fell into. setNumber derives the group from the ball number. The static helpers map a group
 * to display text or to the opposing group.
 */
package ua.com.lorletia.billiard.model;

import com.badlogic.gdx.graphics.g2d.Sprite;

public class ObjectData {
	public ObjectType type;
	public int number;
	public Sprite sprite;
	
	public int ballType;
	public int fallenHole;
	
	/**
	 * Group codes stored in ballType; UNDEFINED_BALL is what oppositeBall returns for any group
	 * other than striped or filled.
	 */
	public final static int STRIPED_BALL = 1;
	public final static int FILLED_BALL = 2;
	public final static int BLACK_BALL = 3;
	public final static int BEAT_BALL = 4;
	public final static int UNDEFINED_BALL = -1;
	
	public void setNumber(int number) {
		this.number = number;
		// Examples: 3 gives FILLED_BALL, 8 gives BLACK_BALL and 12 gives STRIPED_BALL. 0 skips
		// these branches and gets BEAT_BALL below. A negative number leaves ballType unchanged.
		if (number >= 1 && number <= 7) {
			ballType = ObjectData.FILLED_BALL;
		} else if (number == 8) {
			ballType = ObjectData.BLACK_BALL;
		} else if (number > 8) {
			ballType = ObjectData.STRIPED_BALL;
		}
		if (number == 0) {
			ballType = ObjectData.BEAT_BALL;
		}
	}
	
	public static String toReadable(int ballType) {
		String s;
		// BLACK_BALL, BEAT_BALL and any other value share the default text.
		switch (ballType) {
		case (ObjectData.FILLED_BALL):
			s = "\u0420\u040e\u0420\u0457\u0420\u00bb\u0420\u0455\u0421\u20ac\u0420\u0405\u0420\u0455\u0420\u2116";
			break;
		case (ObjectData.STRIPED_BALL):
			s = "\u0420\u045f\u0420\u0455\u0420\u00bb\u0420\u0455\u0421\u0403\u0420\u00b0\u0421\u201a\u0421\u2039\u0420\u2116";
			break;
		default:
			s = "\u0420\u045c\u0420\u00b5\u0420\u0451\u0420\u00b7\u0420\u0406\u0420\u00b5\u0421\u0403\u0421\u201a\u0420\u0405\u0421\u2039\u0420\u2116";
			break;
		}
		return s;
	}

	/**
	 * Maps striped to filled and filled to striped; black, cue and unknown groups give
	 * UNDEFINED_BALL.
	 */
	public static int oppositeBall(int ballType) {
		int newType = UNDEFINED_BALL;
		if (ballType == ObjectData.STRIPED_BALL) {
			newType = ObjectData.FILLED_BALL;
		} else if (ballType == ObjectData.FILLED_BALL) {
			newType = ObjectData.STRIPED_BALL;
		}
		return newType;
	}
}
