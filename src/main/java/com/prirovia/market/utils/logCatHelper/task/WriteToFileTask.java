/*
 * A queued task that creates fileName inside fileDir through FileUtil.createFile and writes msg
 * into it. When createFile returns null nothing is written, and doTask returns null in both cases.
 */
package com.prirovia.market.utils.logCatHelper.task;

import com.prirovia.market.network.entity.MSG;
import com.prirovia.market.network.task.ITask;
import com.prirovia.market.utils.FileUtil;

import java.io.File;

/**
 * 输出日志到文件
 */
public class WriteToFileTask extends ITask {

    private String msg;

    private String fileDir, fileName;

    public WriteToFileTask(String fileDir, String fileName, String msg) {
        super(0);
        this.msg = msg;
        this.fileDir = fileDir;
        this.fileName = fileName;
    }

    @Override
    public MSG doTask() {
        File file = FileUtil.createFile(fileDir, fileName);
        if (file != null) {
            FileUtil.writeFile(file, msg, false);
        }

        return null;
    }
}
