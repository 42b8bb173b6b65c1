/*
 * Public fields holding the computer's aim search: whether a pocket was found, its number, the
 * target ball and the ends of the probe ray.
 */
package ua.com.lorletia.billiard.model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

public class ComputerTurnData {
	public static final float RAYCAST_LEN = Gdx.graphics.getWidth() / 2.0f;
	public boolean computerFoundHole;
	public Body computerFoundMyBall;
	public int holeNumber;
	public Vector2 holeRayStart = new Vector2();
	public Vector2 holeRayEnd = new Vector2();
}
