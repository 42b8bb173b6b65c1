/*
 * Pooled timer task that starts an AI turn. It clears the collision and target state left by the
 * previous search, turns on the beat line and starts the angle search at 0.
 */
package ua.com.lorletia.billiard.model.task;

import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Timer;

import ua.com.lorletia.billiard.model.Desk;

/**
 * Запуск хода АИ
 */
class ComputerTurnTask extends Timer.Task {

    private Desk desk;

    /**
     * Shared across all instances. It is incremented and printed in the constructor, so it counts
     * how many times the pool had to create a new instance rather than reuse one.
     */
    static int count;

    ComputerTurnTask() {
        System.out.println(++count);
    }

    public void setDesk(Desk desk) {
        this.desk = desk;
    }

    @Override
    public void run() {
        // These three fields are cleared before checkForMyBall(0), since ComputerFindTask reads
        // them as each angle's result and computerFoundMyBall carries over between angles.
        desk.computerTurnData.computerFoundMyBall = null;
        desk.ballBodyToCollide = null;
        desk.beatBallCollideWithAnotherBall = false;
        desk.setNeedShowBeatline(true);
        desk.checkForMyBall(0);
        // Freed only after the search has been started.
        Pools.free(this);
    }
}
