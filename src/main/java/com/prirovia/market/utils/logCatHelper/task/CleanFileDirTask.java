/*
 * A queued task that deletes the directory at the given path through FileUtil.deleteDirectory and
 * returns no message. LogCatHelper gives it the log root.
 */
package com.prirovia.market.utils.logCatHelper.task;

import com.prirovia.market.network.entity.MSG;
import com.prirovia.market.network.task.ITask;
import com.prirovia.market.utils.FileUtil;

/**
 * 清空日志文件夹内容
 */
public class CleanFileDirTask extends ITask {

    private String logFolderPath;

    public CleanFileDirTask(String logFolderPath){
        super(1);
        this.logFolderPath = logFolderPath;
    }

    @Override
    public MSG doTask() {
        FileUtil.deleteDirectory(logFolderPath);
        return null;
    }
}
