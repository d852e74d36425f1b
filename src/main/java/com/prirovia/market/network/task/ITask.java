/*
 * Base for a unit of work whose doTask produces an MSG result. Each task carries a numeric task ID
 * and an identification string, and can be given the Future of its scheduled run.
 */
package com.prirovia.market.network.task;

import com.prirovia.market.network.entity.MSG;

import java.util.concurrent.Future;

public abstract class ITask {

    protected boolean isLocal = true;

    /**
     * 任务的描述，标示任务的唯一ID
     */
    protected int taskId;

    protected String mIdentification;

    private Future<?> future;

    public ITask(int taskId) {
        super();
        this.taskId = taskId;
    }

    /**
     * 任务具体实现的方法，子类集成任务线程，需实现该方法。
     */

    public abstract MSG doTask();

    public int getTaskId() {
        return taskId;
    }

    public String getmIdentification() {
        return mIdentification;
    }

    public void setFuture(Future<?> future) {
        this.future = future;
    }

}
