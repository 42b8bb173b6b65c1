/*
 * Runs one step of the AI's search over angles by reading the collision result that the desk left
 * for the current angle. A hit ball is checked against the AI's ball group. If the ball is
 * acceptable, a ray is cast from the cue ball's draw position toward the desk's out point to see
 * whether a hole lies on that line. A hole ends the search by posting a beat task. Otherwise the
 * task frees itself and asks the desk to check the next angle. At 360 or more it stops asking and
 * hands the turn to computerTurnAlternative(). ComputerTurnData is shared across all steps and
 * with the desk's hole-finding callback.
 */
package ua.com.lorletia.billiard.model.task;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Timer;

import ua.com.lorletia.billiard.PoolGame;
import ua.com.lorletia.billiard.model.ComputerTurnData;
import ua.com.lorletia.billiard.model.Desk;
import ua.com.lorletia.billiard.model.ObjectData;

/**
 * Поиск шара для АИ
 */
class ComputerFindTask extends Timer.Task {

    /**
     * Ray endpoints in here are reused on every step. computerFoundMyBall is not cleared between
     * angles, so the final fallback sees the last own or black ball recorded during the whole
     * sweep.
     */
    private ComputerTurnData computerTurnData;
    /**
     * Angle index of this step; values below 360 lead to another step with degrees + 1.
     */
    private int degrees;
    /**
     * Source of this angle's collision fields and the target of the next-step and fallback calls.
     */
    private Desk desk;

    public void setComputerTurnData(ComputerTurnData computerTurnData) {
        this.computerTurnData = computerTurnData;
    }

    public void setDegrees(int degrees) {
        this.degrees = degrees;
    }

    public void setDesk(Desk desk) {
        this.desk = desk;
    }

    @Override
    public void run() {
        // Cleared by ComputerTurnTask before the sweep. When false, no ball was hit at this angle
        // and the step skips straight to the next angle.
        if (desk.beatBallCollideWithAnotherBall) {
            boolean beat = true;
            // Assumes ballBodyToCollide is set and carries ObjectData whenever the flag above is
            // true.
            ObjectData objectData = (ObjectData)desk.ballBodyToCollide.getUserData();
            // The black ball is worth hitting only once areThereMyBalls() is false. While the AI
            // still has balls, beat stays false.
            if (objectData.ballType == ObjectData.BLACK_BALL) {
                System.out.println("\u0420\u00a7\u0420\u00b5\u0421\u0402\u0420\u0405\u0421\u2039\u0420\u2116 \u0421\u20ac\u0420\u00b0\u0421\u0402, \u0420\u0457\u0420\u0455 \u0420\u0405\u0420\u00b5\u0420\u0458\u0421\u0453 \u0420\u00b1\u0420\u0451\u0421\u201a\u0421\u040a \u0420\u0458\u0420\u0455\u0420\u00b6\u0420\u0405\u0420\u0455 \u0420\u00bb\u0420\u0451\u0421\u20ac\u0421\u040a \u0420\u00b5\u0421\u0403\u0420\u00bb\u0420\u0451 \u0420\u0405\u0420\u00b5\u0421\u201a \u0420\u0491\u0421\u0402\u0421\u0453\u0420\u0456\u0420\u0451\u0421\u2026 \u0421\u20ac\u0420\u00b0\u0421\u0402\u0420\u0455\u0420\u0406");
                if (!desk.getAI().areThereMyBalls()) {
                    System.out.println("\u0420\u201d\u0420\u00b0, \u0421\u2021\u0420\u00b5\u0421\u0402\u0420\u0405\u0421\u2039\u0420\u2116 \u0421\u20ac\u0420\u00b0\u0421\u0402 \u0420\u0455\u0420\u0491\u0420\u0451\u0420\u0405, \u0420\u0405\u0420\u00b0\u0420\u0405\u0420\u0455\u0421\u0403\u0420\u0451\u0420\u0458 \u0421\u0453\u0420\u0491\u0420\u00b0\u0421\u0402 \u0420\u0457\u0420\u0455 \u0420\u0405\u0420\u00b5\u0420\u0458\u0421\u0453");
                    computerTurnData.computerFoundMyBall = desk.ballBodyToCollide;
                } else {
                    beat = false;
                }
            } else if (objectData.ballType != desk.getAI().getComputerBalls() && desk.getAI().getComputerBalls() != ObjectData.UNDEFINED_BALL) {
                System.out.println("\u0420\u0408\u0420\u0406\u0421\u2039, \u0420\u0405\u0420\u0455 \u0420\u0405\u0420\u00b5\u0421\u201a \u0420\u0457\u0420\u0455\u0420\u0491\u0421\u2026\u0420\u0455\u0420\u0491\u0421\u040f\u0421\u2030\u0420\u0451\u0421\u2026 \u0421\u20ac\u0420\u00b0\u0421\u0402\u0420\u0455\u0420\u0406 \u0420\u0491\u0420\u00bb\u0421\u040f \u0421\u0402\u0420\u00b0\u0420\u00b7\u0420\u00b1\u0420\u0451\u0421\u201a\u0420\u0451\u0421\u040f.");
                beat = false;
            } else {
                System.out.println("\u0420\u0459\u0420\u0455\u0420\u0458\u0420\u0457\u0421\u040a\u0421\u040b\u0421\u201a\u0420\u00b5\u0421\u0402 \u0420\u0405\u0420\u00b0\u0421\u20ac\u0420\u00b5\u0420\u00bb \u0421\u0403\u0420\u0406\u0420\u0455\u0420\u2116 \u0421\u20ac\u0420\u00b0\u0421\u0402, \u0420\u0406\u0421\u0403\u0420\u00b5 \u0420\u0405\u0420\u0455\u0421\u0402\u0420\u0458\u0420\u00b0\u0420\u00bb\u0421\u040a\u0420\u0405\u0420\u0455. \u0420\ufffd\u0420\u00bb\u0420\u0451 \u0420\u00b6\u0420\u00b5 \u0421\u0403\u0421\u201a\u0420\u0455\u0420\u00bb \u0420\u0455\u0421\u201a\u0420\u0454\u0421\u0402\u0421\u2039\u0421\u201a, \u0420\u0405\u0420\u00b5\u0420\u0406\u0420\u00b0\u0420\u00b6\u0420\u0405\u0420\u0455 \u0420\u0454\u0421\u0453\u0420\u0491\u0420\u00b0 \u0420\u00b1\u0420\u0451\u0421\u201a\u0421\u040a");
                // Only a ball of the AI's own group is recorded. For example, with the group still
                // undefined, a hit ball is still tried (beat stays true), but computerFoundMyBall
                // keeps whatever it held before.
                if (objectData.ballType == desk.getAI().getComputerBalls() && desk.getAI().getComputerBalls() != ObjectData.UNDEFINED_BALL) {
                    System.out.println("\u0420\u0459\u0420\u0455\u0420\u0458\u0420\u0457\u0421\u040a\u0421\u040b\u0421\u201a\u0420\u00b5\u0421\u0402 \u0420\u0405\u0420\u00b0\u0421\u20ac\u0420\u00b5\u0420\u00bb \u0421\u0403\u0420\u0406\u0420\u0455\u0420\u2116 \u0421\u20ac\u0420\u00b0\u0421\u0402 \u0420\u0451 \u0421\u0403\u0420\u0455\u0421\u2026\u0421\u0402\u0420\u00b0\u0420\u0405\u0420\u0451\u0420\u00bb \u0420\u00b5\u0420\u0456\u0420\u0455!");
                    computerTurnData.computerFoundMyBall = desk.ballBodyToCollide;
                }
            }
            if (beat) {
                System.out.println("\u0420\u0459\u0420\u0455\u0420\u0458\u0420\u0457\u0421\u040a\u0421\u040b\u0421\u201a\u0420\u00b5\u0421\u0402 \u0420\u0458\u0420\u0455\u0420\u00b6\u0420\u00b5\u0421\u201a \u0420\u00b1\u0420\u0451\u0421\u201a\u0421\u040a");
                // Перевод экранных координат в масштаб мира Box2D
                computerTurnData.holeRayStart.set(desk.ballDrawX, desk.ballDrawY);
                // SCREEN_TO_WORLD is 1/16, so a draw position of (320, 160) becomes (20, 10).
                computerTurnData.holeRayStart.scl(Desk.SCREEN_TO_WORLD);
                // The out point is scaled the same way as the start, so both ends are in world
                // units before the direction is taken.
                computerTurnData.holeRayEnd.set(desk.ballOutPoint);
                computerTurnData.holeRayEnd.scl(Desk.SCREEN_TO_WORLD);
                // atan2(dy, dx) gives the direction from start to out point in radians. For start
                // (0, 0) and out point (3, 4), cos is 0.6 and sin is 0.8.
                float angleInRad = MathUtils.atan2(computerTurnData.holeRayEnd.y - computerTurnData.holeRayStart.y, computerTurnData.holeRayEnd.x - computerTurnData.holeRayStart.x);
                // Replaces the end with a point RAYCAST_LEN from the start along that direction,
                // so the ray's reach does not depend on how far the out point is. With the example
                // above, the end becomes (0.6 * RAYCAST_LEN, 0.8 * RAYCAST_LEN).
                computerTurnData.holeRayEnd.set(
                        computerTurnData.holeRayStart.x + ComputerTurnData.RAYCAST_LEN * MathUtils.cos(angleInRad),
                        computerTurnData.holeRayStart.y + ComputerTurnData.RAYCAST_LEN * MathUtils.sin(angleInRad));
                // Must be reset here, because the callback can only set it to true and a stale
                // true would fake a hole.
                computerTurnData.computerFoundHole = false;
                // World.rayCast reports fixtures during this call, so the flag and holeNumber read
                // below already reflect this ray.
                desk.getWorld().rayCast(desk.holeFoundCallback, computerTurnData.holeRayStart, computerTurnData.holeRayEnd);
                if (computerTurnData.computerFoundHole) {
                    System.out.println("\u0420\u203a\u0421\u0453\u0420\u00b7\u0420\u00b0 \u0420\u0405\u0420\u00b0\u0420\u2116\u0420\u0491\u0420\u00b5\u0420\u0405\u0420\u00b0. \u0420\u045f\u0421\u2039\u0421\u201a\u0420\u00b0\u0420\u00b5\u0420\u0458\u0421\u0403\u0421\u040f \u0420\u00b1\u0420\u0451\u0421\u201a\u0421\u040a.");
                    // foundData stays null when no own or black ball has been recorded yet. It may
                    // describe a ball from an earlier angle rather than the one hit now.
                    ObjectData foundData = null;
                    if (computerTurnData.computerFoundMyBall != null) {
                        foundData = (ObjectData)computerTurnData.computerFoundMyBall.getUserData();
                    }
                    // Both shots use power 75. Only a black target shows the hole number and
                    // waits 1.5 s instead of 1 s.
                    if (foundData != null && foundData.ballType == ObjectData.BLACK_BALL) {
                        System.out.println("\u0420\u2018\u0421\u040a\u0420\u00b5\u0420\u0458 \u0421\u2021\u0420\u00b5\u0421\u0402\u0420\u0405\u0421\u2039\u0420\u2116 \u0421\u20ac\u0420\u00b0\u0421\u0402");
                        PoolGame.getInstance().visualizeHoleNumber(computerTurnData.holeNumber);
                        // No further checkForMyBall call follows, so the sweep ends here and the
                        // beat fires after the delay.
                        desk.getTaskManager().postBeatTask(75, 1.5f);
                    } else {
                        System.out.println("\u0420\u2018\u0421\u040a\u0420\u00b5\u0420\u0458 \u0420\u0457\u0421\u0402\u0420\u0455\u0421\u0403\u0421\u201a\u0420\u0455\u0420\u2116 \u0421\u20ac\u0420\u00b0\u0421\u0402");
                        desk.getTaskManager().postBeatTask(75, 1f);
                    }
                } else {
                    System.out.println("\u0420\u203a\u0421\u0453\u0420\u00b7\u0420\u00b0 \u0420\u0405\u0420\u00b5 \u0420\u0405\u0420\u00b0\u0420\u2116\u0420\u0491\u0420\u00b5\u0420\u0405\u0420\u00b0 \u0420\u0491\u0420\u00bb\u0421\u040f \u0420\u0406\u0421\u2039\u0420\u00b1\u0421\u0402\u0420\u00b0\u0420\u0405\u0420\u0405\u0420\u0455\u0420\u0456\u0420\u0455 \u0421\u20ac\u0420\u00b0\u0421\u0402\u0420\u00b0");
                    // A miss at this angle. Below 360 the search moves on to the next angle.
                    if (degrees < 360) {
                        // Freed before the desk call, because that call may obtain this same
                        // pooled instance and overwrite its fields. Nothing here reads them
                        // afterwards.
                        Pools.free(this);
                        desk.checkForMyBall(degrees + 1);
                    } else {
                        // After the last angle, a black target gets a random hole from 1 to 6
                        // inclusive shown. The turn then goes to computerTurnAlternative().
                        System.out.println("\u0420\u203a\u0421\u0453\u0420\u00b7\u0420\u00b0 \u0420\u0405\u0420\u00b5 \u0420\u0405\u0420\u00b0\u0420\u2116\u0420\u0491\u0420\u00b5\u0420\u0405\u0420\u00b0!");
                        if (computerTurnData.computerFoundMyBall != null) {
                            ObjectData foundData = (ObjectData)computerTurnData.computerFoundMyBall.getUserData();
                            if (foundData.ballType == ObjectData.BLACK_BALL) {
                                System.out.println("\u0420\u040e \u0421\u2021\u0420\u00b5\u0421\u0402\u0420\u0405\u0421\u2039\u0420\u0458 \u0421\u20ac\u0420\u00b0\u0421\u0402\u0420\u0455\u0420\u0458 \u0420\u0405\u0420\u00b5 \u0421\u0403\u0421\u0402\u0420\u0455\u0421\u0403\u0420\u00bb\u0420\u0455\u0421\u0403\u0421\u040a, \u0420\u0406\u0421\u2039\u0420\u00b1\u0420\u0451\u0421\u0402\u0420\u00b0\u0420\u00b5\u0420\u0458 \u0421\u0403\u0420\u00bb\u0421\u0453\u0421\u2021\u0420\u00b0\u0420\u2116\u0420\u0405\u0421\u0453\u0421\u040b \u0420\u00bb\u0421\u0453\u0420\u00b7\u0421\u0453 \u0420\u0451 \u0420\u00b1\u0421\u040a\u0420\u00b5\u0420\u0458 \u0421\u0403\u0420\u00bb\u0421\u0453\u0421\u2021\u0420\u00b0\u0420\u2116\u0420\u0405\u0421\u2039\u0420\u2116 \u0421\u20ac\u0420\u00b0\u0421\u0402");
                                PoolGame.getInstance().visualizeHoleNumber(MathUtils.random(1, 6));
                            }
                        }
                        Pools.free(this);
                        desk.computerTurnAlternative();
                    }
                }
            } else if (degrees < 360) {
                Pools.free(this);
                desk.checkForMyBall(degrees + 1);
            } else {
                Pools.free(this);
                System.out.println("\u0420\u203a\u0421\u0453\u0420\u00b7\u0420\u00b0 \u0420\u0405\u0420\u00b5 \u0420\u0405\u0420\u00b0\u0420\u2116\u0420\u0491\u0420\u00b5\u0420\u0405\u0420\u00b0. \u0420\u045f\u0420\u00b5\u0421\u0402\u0420\u00b5\u0421\u2026\u0420\u0455\u0420\u0491 \u0420\u0454 \u0420\u00b0\u0420\u00bb\u0421\u040a\u0421\u201a\u0420\u00b5\u0421\u0402\u0420\u0405\u0420\u00b0\u0421\u201a\u0420\u0451\u0420\u0406\u0420\u0405\u0420\u0455\u0420\u0458\u0421\u0453 \u0420\u0406\u0420\u00b0\u0421\u0402\u0420\u0451\u0420\u00b0\u0420\u0405\u0421\u201a\u0421\u0453");
                // The hole display below happens only when the recorded target is the black ball;
                // any other recorded target goes to the fallback without it.
                if (computerTurnData.computerFoundMyBall != null) {
                    ObjectData foundData = (ObjectData)computerTurnData.computerFoundMyBall.getUserData();
                    if (foundData.ballType == ObjectData.BLACK_BALL) {
                        System.out.println("\u0420\u2019\u0421\u2039\u0420\u00b1\u0420\u0451\u0421\u0402\u0420\u00b0\u0420\u00b5\u0420\u0458 \u0421\u0403\u0420\u00bb\u0421\u0453\u0421\u2021\u0420\u00b0\u0420\u2116\u0420\u0405\u0421\u0453\u0421\u040b \u0420\u00bb\u0421\u0453\u0420\u00b7\u0421\u0453 \u0420\u0491\u0420\u00bb\u0421\u040f \u0421\u2021\u0420\u00b5\u0421\u0402\u0420\u0405\u0420\u0455\u0420\u0456\u0420\u0455 \u0421\u20ac\u0420\u00b0\u0421\u0402\u0420\u00b0");
                        PoolGame.getInstance().visualizeHoleNumber(MathUtils.random(1, 6));
                    }
                }
                desk.computerTurnAlternative();
            }
        } else if (degrees < 360) {
            Pools.free(this);
            desk.checkForMyBall(degrees + 1);
        } else {
            Pools.free(this);
            if (computerTurnData.computerFoundMyBall != null) {
                ObjectData foundData = (ObjectData)computerTurnData.computerFoundMyBall.getUserData();
                if (foundData.ballType == ObjectData.BLACK_BALL) {
                    System.out.println("\u0420\u040e \u0421\u2021\u0420\u00b5\u0421\u0402\u0420\u0405\u0421\u2039\u0420\u0458 \u0421\u20ac\u0420\u00b0\u0421\u0402\u0420\u0455\u0420\u0458 \u0420\u0405\u0420\u00b5 \u0421\u0403\u0421\u0402\u0420\u0455\u0421\u0403\u0420\u00bb\u0420\u0455\u0421\u0403\u0421\u040a, \u0420\u0405\u0420\u00b5 \u0420\u0405\u0420\u00b0\u0421\u20ac\u0420\u00bb\u0420\u0451 \u0420\u00bb\u0421\u0453\u0420\u00b7\u0421\u0453. \u0420\u045e\u0420\u0455\u0420\u0456\u0420\u0491\u0420\u00b0 \u0420\u0406\u0421\u2039\u0420\u00b1\u0420\u0451\u0421\u0402\u0420\u00b0\u0420\u00b5\u0420\u0458 \u0421\u0403\u0420\u00bb\u0421\u0453\u0421\u2021\u0420\u00b0\u0420\u2116\u0420\u0405\u0421\u0453\u0421\u040b \u0420\u00bb\u0421\u0453\u0420\u00b7\u0421\u0453 \u0420\u0451 \u0420\u00b1\u0421\u040a\u0420\u00b5\u0420\u0458 \u0421\u0403\u0420\u00bb\u0421\u0453\u0421\u2021\u0420\u00b0\u0420\u2116\u0420\u0405\u0421\u2039\u0420\u2116 \u0421\u20ac\u0420\u00b0\u0421\u0402");
                    PoolGame.getInstance().visualizeHoleNumber(MathUtils.random(1, 6));
                }
            }
            desk.computerTurnAlternative();
        }
    }
}
