/*
 * Creates pooled libGDX timer tasks bound to one desk, schedules them, and records them so that
 * pending ones can be cancelled together. The AI's turn start and its beat each take a
 * caller-given delay. Each angle step of the search waits a fixed 0.01 s.
 */
package ua.com.lorletia.billiard.model.task;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Timer;

import ua.com.lorletia.billiard.model.ComputerTurnData;
import ua.com.lorletia.billiard.model.Desk;

/**
 * Данный класс нужен для управления отложенными задачами:
 * АИ действует последовательно, поэтому ему нужны задержки между действиями
 */
public class TaskManager {

    private Desk desk;

    /**
     * Grows with every posted or added task, including ones that have already run, until
     * cancelTasks empties it.
     */
    private Array<Timer.Task> tasks = new Array<Timer.Task>();

    public TaskManager(Desk desk) {
        this.desk = desk;
    }

    /**
     * Only records the task; scheduling is left to the caller.
     */
    public void addTask(Timer.Task task) {
        tasks.add(task);
    }

    public void cancelTasks() {
        for (Timer.Task task : tasks) {
            // Only tasks still waiting to fire are cancelled and returned to the pool. Tasks that
            // already ran are not freed here.
            if (task.isScheduled()) {
                task.cancel();
                Pools.free(task);
            }
        }
        tasks.clear();
    }

    public void postBeatTask(int power, float delay) {
        BeatTask task = Pools.obtain(BeatTask.class);
        task.setup(desk, power);
        Timer.schedule(task, delay);
        tasks.add(task);
    }

    public void postComputerFindTask(int degrees, ComputerTurnData computerTurnData) {
        ComputerFindTask task = Pools.obtain(ComputerFindTask.class);
        task.setDegrees(degrees);
        task.setComputerTurnData(computerTurnData);
        task.setDesk(desk);
        // The fixed short delay spreads the search over successive timer firings instead of
        // running every angle in one call.
        Timer.schedule(task, 0.01f);
        tasks.add(task);
    }

    /**
     * Posts the task that starts the AI turn after the given delay.
     */
    public void postComputerTurnTask(float delay) {
        ComputerTurnTask computerTurnTask = Pools.obtain(ComputerTurnTask.class);
        computerTurnTask.setDesk(desk);
        Timer.schedule(computerTurnTask, delay);
        tasks.add(computerTurnTask);
    }
}
