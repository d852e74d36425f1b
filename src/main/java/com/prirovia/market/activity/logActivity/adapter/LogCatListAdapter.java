/*
 * Backs a list view of log files. The adapter keeps its own list of paths, which the two notify
 * methods replace or empty, and each row shows only the file name while getItem hands back the
 * full string.
 */
package com.prirovia.market.activity.logActivity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Log files by name; an item is the file's path.
 */
public class LogCatListAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> list = new ArrayList<>();

    public LogCatListAdapter(Context context) {
        this.context = context;
    }

    public void setListAndNotifyDataSetChanged(List<String> filePaths) {
        list.clear();
        // A null list just empties the adapter.
        if (filePaths != null) {
            list.addAll(filePaths);
        }
        notifyDataSetChanged();
    }

    public void clearAndNotifyDataSetChanged() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row; simple_list_item_1 inflates to a bare TextView, which is what
        // makes both casts hold.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        textView.setText(new File(list.get(position)).getName());
        return textView;
    }
}
