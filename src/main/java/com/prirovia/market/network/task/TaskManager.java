/*
 * Runs each ITask on a cached thread pool. When doTask returns an MSG, the task id, the task's
 * identification and the result are packed into a Bundle for UIOnMainThread. Controllers register
 * under their identification, and getUIController looks them up by that same key.
 */
package com.prirovia.market.network.task;

import android.os.Bundle;

import com.prirovia.market.network.entity.MSG;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Keeps the registered UI controllers by identification and runs tasks off the main thread. A
 * task's MSG result goes back to its controller through UIOnMainThread.
 */
public class TaskManager {

    private static TaskManager instance;

    /**
     * A concurrent map, since it may be read and written from several threads; a second controller
     * with the same identification replaces the first.
     */
    private final Map<String, IUIController> controllers = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    public void registerUIController(IUIController controller) {
        controllers.put(controller.getIdentification(), controller);
    }

    public void unRegisterUIController(IUIController controller) {
        controllers.remove(controller.getIdentification());
    }

    public IUIController getUIController(String identification) {
        // ConcurrentHashMap throws a NullPointerException for a null key, so a null identification
        // returns null here instead.
        if (identification == null) {
            return null;
        }
        return controllers.get(identification);
    }

    public void addTask(final ITask task) {
        Future<?> future = executor.submit(new Runnable() {
            @Override
            public void run() {
                MSG result = task.doTask();
                // A null result sends nothing, so no controller is told.
                if (result == null) {
                    return;
                }
                Bundle data = new Bundle();
                data.putInt("taskId", task.getTaskId());
                data.putString("identification", task.getmIdentification());
                data.putSerializable("result", result);
                UIOnMainThread.sendToTarget(data);
            }
        });
        // The Future is stored on the task only after submission.
        task.setFuture(future);
    }
}
