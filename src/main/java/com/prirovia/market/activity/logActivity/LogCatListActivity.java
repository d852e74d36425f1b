/*
 * Lists the log files of one category, newest first, and opens a tapped file in
 * LogCatDetailActivity. Tapping the title shows a SelectDialog of the logType labels: the first
 * four load the category whose subdirectory sits at the same index in logPath, and the last
 * removes every log file through LogCatHelper. The right title button deletes the current
 * category's directory, and a long press on it opens TestActivity. fileDir is the shared state:
 * refreshData sets it and the right-button listener reads it, so the delete follows the category
 * last loaded.
 */
package com.prirovia.market.activity.logActivity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prirovia.market.R;
import com.prirovia.market.activity.TestActivity;
import com.prirovia.market.activity.logActivity.adapter.LogCatListAdapter;
import com.prirovia.market.base.BaseActivity;
import com.prirovia.market.utils.FileUtil;
import com.prirovia.market.utils.SelectDialog;
import com.prirovia.market.utils.SystemUtils;
import com.prirovia.market.utils.logCatHelper.LogCatHelper;
import com.prirovia.market.views.TitleBarLayout;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * desc : 日志列表
 */
public class LogCatListActivity extends BaseActivity {

    private TitleBarLayout titleBarLayout;
    private LogCatListAdapter adapter;
    private ListView listView;
    private SelectDialog selectDialog;

    /**
     * logType and logPath are parallel by index; logType has one extra last label with no path,
     * and it acts as the clear-all entry.
     */
    private final String[] logType = new String[]{"接口调用日志", "崩溃日志", "打点日志", "其他日志", "清空所有日志"};
    private final String[] logPath = new String[]{"request/","error/","statistic/","other/"};
    /**
     * Null until refreshData(0) runs at the end of initListView.
     */
    private String fileDir;

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_logcat_layout;
    }

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context,LogCatListActivity.class));
    }

    @Override
    public void init() {

        // Order matters: refreshData(0) at the end of initListView calls titleBarLayout.setTitle,
        // and initTitle is what assigns titleBarLayout.
        initTitle();
        initListView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        SystemUtils.changeStatusBarTextColor(this, true);
    }

    private void initTitle() {
        selectDialog = new SelectDialog(this);
        titleBarLayout = findViewById(R.id.titleBarLayout);
        titleBarLayout.setDefault(this);

        titleBarLayout.getTitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectDialog.showDialog(Arrays.asList(logType), true, new SelectDialog.OnSelectListener() {
                    @Override
                    public void select(int position, Object item) {
                        // With five labels, positions 0 to 3 reload a category and position 4
                        // clears all logs.
                        if(position < logType.length - 1){
                            refreshData(position);
                        } else {
                            LogCatHelper.getInstance().cleanAllLogFile();
                            // Only the list is emptied; fileDir keeps the last category, so a
                            // later right-button tap targets that same directory.
                            adapter.clearAndNotifyDataSetChanged();
                        }
                    }
                });
            }
        });

        titleBarLayout.setRight("清空", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is emptied directly rather than reread from disk.
                FileUtil.deleteDirectory(fileDir);
                adapter.clearAndNotifyDataSetChanged();
            }
        });

        titleBarLayout.getRightBtn().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                TestActivity.startActivity(LogCatListActivity.this);
                // Returning true consumes the press, so the clear listener above does not also
                // run on release.
                return true;
            }
        });
    }

    private void initListView() {
        listView = findViewById(R.id.listView);
        adapter = new LogCatListAdapter(this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Adapter items are the file path strings handed to
                // setListAndNotifyDataSetChanged.
                String filePath = (String) adapter.getItem(i);
                LogCatDetailActivity.startActivity(LogCatListActivity.this, filePath);
            }
        });

        // The first category is shown on open.
        refreshData(0);
    }

    private void refreshData(int position) {
        // Positions at or past logPath.length (4) have no directory, so the title and list stay as
        // they are.
        if(position >= logPath.length){
            return;
        }
        titleBarLayout.setTitle(logType[position]);
        fileDir = LogCatHelper.getInstance().getFileDir(logPath[position]);
        List<String> stringList = FileUtil.getAllFile(fileDir, true);

        // Sorts by lastModified in descending order: a file stamped 2000 ms comes before one
        // stamped 1000 ms, because compare returns -1 for it. Equal stamps return 0, and
        // Collections.sort is stable, so such files keep getAllFile's order. Each comparison asks
        // the file system again.
        Collections.sort(stringList, new Comparator<String>() {
            @Override
            public int compare(String s, String t1) {
                File f1 = new File(s);
                File f2 = new File(t1);
                if (f1.lastModified() < f2.lastModified()) {
                    return 1;
                } else if (f1.lastModified() > f2.lastModified()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
        adapter.setListAndNotifyDataSetChanged(stringList);
    }

}
