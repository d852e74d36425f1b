/*
 * Shows a full-width dialog with one tappable row for each non-empty String in a list, thin lines
 * between rows, and an optional cancel button. Tapping a row passes its index in the original list
 * and its item to the listener, then closes the dialog. init builds the rows from fields that only
 * showDialog sets, so the list, the cancel flag and the listener must come in through showDialog.
 * Tapping the background or cancel closes the dialog without calling the listener.
 */
package com.prirovia.market.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirovia.market.R;
import com.prirovia.market.base.BaseDialog;

import java.util.List;

public class SelectDialog extends BaseDialog{

    /**
     * Defaults to true, but every showDialog call replaces it.
     */
    private boolean        isNeedCancel    = true;//是否需要取消按钮，默认需要
    private List<?>              objects;//要显示的字符串
    private OnSelectListener onSelectListener;//选中监听
    
    public SelectDialog(Context context) {
        super(context);
    }

    public void showDialog(List<?> objects,  boolean isNeedCancel, OnSelectListener onSelectListener){
        this.objects=objects;
        this.isNeedCancel=isNeedCancel;
        this.onSelectListener=onSelectListener;
        super.showDialog();
    }

    @Override
    protected void init() {
        super.init();
        setContentViewId(R.layout.dialog_select_layout);
        setDialogWidth(1f);
        LinearLayout viewLayout=rootView.findViewById(R.id.viewLayout);
        initTxtLayout(viewLayout);
        // A tap on the background closes the dialog without reporting a selection.
        rootView.findViewById(R.id.bgView).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
            }
        });
        TextView cancelBtn=rootView.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
            }
        });
        // The cancel button is hidden with GONE, so it takes no space.
        if(!isNeedCancel){
            cancelBtn.setVisibility(View.GONE);
        }
    }

    /** 初始化选中weidget */
    private void initTxtLayout(LinearLayout viewLayout) {
        if(objects!=null&&objects.size()>0){
            // Rows are 50dp high and dividers are 0.5dp, both converted to pixels for this
            // context.
            final LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,Util.dp2px(context,50));
            LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,Util.dp2px(context,0.5f));
            for(int index=0;index<objects.size();index++){
                Object object=objects.get(index);
                // Items that are not Strings become empty and are skipped, but indexes still count
                // the full list; for example ["A", 5, "B"] gives row A with index 0 and row B with
                // index 2.
                String string="";
                if (object instanceof String) {
                    string=(String)object;
                }
                if(Util.isEmpty(string)){
                    continue;
                }
                final TextView textView=new TextView(context);
                textView.setLayoutParams(btnLp);
                textView.setGravity(Gravity.CENTER);
                textView.setText(string);
                textView.setTextColor(context.getResources().getColor(R.color.grey3));
                textView.setTextSize(16f);
                // The tag holds the index and the original item, which the click handler reads
                // back.
                textView.setTag(new Object[]{index,object});
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // With no listener, tapping a row does nothing, and the dialog does not
                        // close either.
                        if(onSelectListener!=null){
                            Object[] obj=(Object[])textView.getTag();
                            onSelectListener.select((int)obj[0],obj[1]);
                            dismiss();
                        }
                    }
                });
                // A divider follows a row whenever its position is not the last in the full list,
                // so if the last item is skipped, the last visible row still gets a line below it.
                viewLayout.addView(textView);
                //分隔线
                if(index<objects.size()-1){
                    View lineView=new View(context);
                    lineView.setLayoutParams(lineLp);
                    lineView.setBackgroundColor(context.getResources().getColor(R.color.lineColor));
                    viewLayout.addView(lineView);
                }
            }
        }
    }

    /** 选中监听 */
    public interface OnSelectListener{
        /**
         * 点击选中监听
         * @param index 选中索引
         * @param object 选中字符串
         */
        void select(int index,Object object);
    }
    
}
