/*
 * Pooled timer task that makes the desk strike with a stored power when it fires, then returns
 * itself to the libGDX pool.
 */
package ua.com.lorletia.billiard.model.task;

import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Timer;

import ua.com.lorletia.billiard.model.Desk;

/**
 * Задание на удар
 */
public class BeatTask extends Timer.Task {

    private Desk desk;
    private int power;

    /**
     * Must be called before scheduling; TaskManager.postBeatTask does this.
     */
    public void setup(Desk desk, int power) {
        this.desk = desk;
        this.power = power;
    }

    @Override
    public void run() {
        desk.beat(power);
        // After this the instance may be handed out again by Pools.obtain, so it must not be used
        // further.
        Pools.free(this);
    }
}
