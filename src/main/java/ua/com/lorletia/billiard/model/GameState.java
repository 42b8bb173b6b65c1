/*
 * Snapshot of a game: sixteen ball positions indexed by ball number, plus turn and ball-list
 * fields. The constructor runs clear, so every position starts at -1, meaning no ball.
 */
package ua.com.lorletia.billiard.model;

import com.badlogic.gdx.utils.IntArray;

public class GameState {
	/**
	 * Index is the ball number, 0 being the cue ball. ObjectCreator.createGameState(World,
	 * GameState) rebuilds only entries with both coordinates above zero.
	 */
	public float[][] ballPositions = new float[16][2];
	
	//numbers of player balls in order
	public IntArray playerBalls = new IntArray();
	public IntArray computerBalls = new IntArray();
	//how many balls left till a 8 ball
	public int playerBallsNumber;
	public int currentTurnNumber;
	public boolean isPlayerTurnNow;
	public boolean beatBallDragging;
	
	public GameState() {
		clear();
	}

	
	public void saveBall(int ballNumber, float x, float y) {
		ballPositions[ballNumber][0] = x;
		ballPositions[ballNumber][1] = y;
	}
	
	public void clear() {
		for (int i = 0; i < 16; i++) {
			ballPositions[i][0] = -1;
			ballPositions[i][1] = -1;
		}
	}
}
