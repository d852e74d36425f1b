/*
 * Builds per-day log directory paths under the log root and turns write and clean requests into
 * tasks queued on TaskManager. The request, statistic and other writers and the cleaner return at
 * once unless the app config reports debug mode, but writeToFile itself has no such check. Each of
 * the three writers prefixes the file name with a millisecond timestamp, so the same name used
 * twice in a day gives two files.
 */
package com.prirovia.market.utils.logCatHelper;

import com.prirovia.market.application.LoanApplication;
import com.prirovia.market.network.task.TaskManager;
import com.prirovia.market.utils.DateUtil;
import com.prirovia.market.utils.FileUtil;
import com.prirovia.market.utils.Util;
import com.prirovia.market.utils.logCatHelper.task.CleanFileDirTask;
import com.prirovia.market.utils.logCatHelper.task.WriteToFileTask;

/**
 * 日志工具类
 */
public class LogCatHelper {

    private static LogCatHelper instance;

    public static LogCatHelper getInstance() {
        // Created on the first call, and every later call returns that same object.
        if (instance == null) {
            instance = new LogCatHelper();
        }

        return instance;
    }

    /**
     * 当天日志目录，可附加子目录
     */
    public String getFileDir(String label) {
        // The path is the log root, then today's date as yyyy-MM-dd, then "/". A label is appended
        // as given, so callers pass their own trailing slash. For example, "request/" gives
        // <logRoot><today>/request/.
        String dir = FileUtil.getLogPath() + DateUtil.getNow("yyyy-MM-dd") + "/";
        if (!Util.isEmpty(label)) {
            return dir + label;
        }

        return dir;
    }

    public void writeToFile(String path, String fileName, String data) {
        WriteToFileTask task = new WriteToFileTask(path, fileName, data);
        TaskManager.getInstance().addTask(task);
    }

    /**
     * 输出到请求文件夹
     *
     * @param fileName 文件名
     */
    public void writeReqToFile(String fileName, String data) {
        if (!LoanApplication.getInstance().getConfig().isDebugMode()) {
            return;
        }

        if (!Util.isEmpty(fileName)) {
            // The name becomes the timestamp (yyyy-MM-dd HH.mm.ss.SSS), then "-", then fileName. A
            // name that Util.isEmpty rejects writes nothing, even in debug mode.
            writeToFile(getFileDir("request/"), DateUtil.getNow("yyyy-MM-dd HH.mm.ss.SSS") + "-" + fileName, data);
        }
    }

    /**
     * 输出到统计文件夹
     *
     * @param fileName 文件名
     */
    public void writeStatisticToFile(String fileName, String data) {
        if (!LoanApplication.getInstance().getConfig().isDebugMode()) {
            return;
        }

        if (!Util.isEmpty(fileName)) {
            writeToFile(getFileDir("statistic/"), DateUtil.getNow("yyyy-MM-dd HH.mm.ss.SSS") + "-" + fileName, data);
        }
    }

    /**
     * 输出到其他文件夹
     *
     * @param fileName 文件名
     */
    public void writeOtherToFile(String fileName, String data) {
        if (!LoanApplication.getInstance().getConfig().isDebugMode()) {
            return;
        }

        if (!Util.isEmpty(fileName)) {
            writeToFile(getFileDir("other/"), DateUtil.getNow("yyyy-MM-dd HH.mm.ss.SSS") + "-" + fileName, data);
        }
    }

    public void cleanAllLogFile() {
        if (!LoanApplication.getInstance().getConfig().isDebugMode()) {
            return;
        }

        // The whole log root is removed, every dated folder and not only today's.
        String logFolderPath = FileUtil.getLogPath();
        CleanFileDirTask task = new CleanFileDirTask(logFolderPath);
        TaskManager.getInstance().addTask(task);
    }
}
