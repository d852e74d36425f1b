/*
 * Feeds a RecyclerView from a list of already-built views rather than from data. Each holder is an
 * empty FrameLayout, and binding moves the view for that position into it. Views are added and
 * removed through addView and removeViewAt, and each call rebinds the whole list with
 * notifyDataSetChanged. A shared layout listener, attached at bind time, keeps each view's top at
 * zero, sizes its frame to match, and in vertical linear lists moves the frame to sit right below
 * the previous item. Positions pass from bind to the listener as string tags on both the view and
 * its frame.
 */
package com.prirovia.market.rn.view.recyclerview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the item order: an index in this list is the adapter position. getViewList returns
     * this same list, not a copy.
     */
    private List<View> viewList = new ArrayList<>();
    /**
     * One listener instance is shared by all views. Android skips adding a listener a view already
     * has, so rebinding the same view does not stack calls.
     */
    private OnLayoutChangeListenerImpl onLayoutChangeListener = new OnLayoutChangeListenerImpl();

    public RecyclerAdapter() {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every holder starts as an empty frame, with no view types. The item view is put in only
        // at bind time.
        FrameLayout layoutParent = new FrameLayout(parent.getContext());
        return new RecyclerViewHolder(layoutParent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FrameLayout viewGroup = (FrameLayout) holder.itemView;
        View view = viewList.get(position);
        view.addOnLayoutChangeListener(onLayoutChangeListener);
        // The position tag is how the layout listener learns each view's place. The frame carries
        // it too, because the search for the previous item reads tags from the RecyclerView's
        // children, which are the frames.
        view.setTag(String.valueOf(position));
        viewGroup.setTag(String.valueOf(position));

        // A view left with a nonzero top, for example 40 from an earlier layout, is shifted by -40
        // so it starts at the frame's top.
        int top = view.getTop();
        if(top != 0) {
            view.offsetTopAndBottom(-top);
        }

        // 如果View没有测量后的尺寸，暂定100
        int measuredHeight = view.getMeasuredHeight() > 0 ? view.getMeasuredHeight() : 100;

        // A view with no parent goes into this frame at its measured height, or at 100 if it has
        // not been measured yet. A view held by another frame is detached first. A view already in
        // this frame is left as it is.
        if (view.getParent() == null) {
            viewGroup.removeAllViews();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, measuredHeight);
            viewGroup.addView(view, lp);

        } else if (view.getParent() != null && view.getParent() != viewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
            viewGroup.removeAllViews();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, measuredHeight);
            viewGroup.addView(view, lp);

        }

    }

    @Override
    public int getItemCount() {
        return viewList.size();
    }

    public View getItemView(int position) {
        // Returns null for any position outside 0 to count-1 instead of throwing.
        if (position < 0 || position >= getItemCount()) {

            return null;
        }
        return viewList.get(position);
    }


    public void addView(View view, int position) {
        // Any out-of-range position appends to the end. For example, with 3 views, position 3, 7
        // or -1 appends, while position 1 inserts before the current second view.
        if(position < 0 || position >= getItemCount()) {
            viewList.add(view);
        } else {
            viewList.add(position, view);
        }
        notifyDataSetChanged();
    }

    public void removeViewAt(int position) {
        // Positions outside the list do nothing. Otherwise the view leaves the list, loses the
        // shared listener and is detached from its frame, so a later bind finds it without a
        // parent.
        View view = getItemView(position);
        if(view != null) {
            viewList.remove(view);
            view.removeOnLayoutChangeListener(onLayoutChangeListener);
            if(view != null && view.getParent() != null) {
                ((ViewGroup)view.getParent()).removeView(view);
            }
            notifyDataSetChanged();
        }
    }

    public List<View> getViewList() {
        return viewList;
    }

    /**
     * Runs after each layout of an item view and corrects its frame. It resets the view's top to
     * zero, resizes the frame to the view's height, and in vertical linear lists moves the frame
     * to sit directly under the previous item.
     */
    static class OnLayoutChangeListenerImpl implements View.OnLayoutChangeListener{

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if(v == null) return;
            int currPosition = -1;
            try {
                // Reads the position written at bind time. If the tag is missing or not a number,
                // the position stays -1, the target becomes -2, and the stacking step below is
                // skipped.
                currPosition = Integer.parseInt(v.getTag().toString());
            } catch (Exception e) {
                e.printStackTrace();
                // ignore exception
            }


            int diff = 0;
            // Moves the view back so its top is 0 inside its frame, as at bind time.
            if (top != 0) {
                // 纠正
                v.offsetTopAndBottom(-top);
            }
            // 纠正
            if(v.getParent() != null) {
                ViewGroup parent = (ViewGroup) v.getParent();

                // Lays the frame out again with its bottom moved by the height difference. For
                // example, a 100 px frame holding a 160 px view gets a diff of 60 and grows to 160
                // px at once, without waiting for a new layout pass.
                if (parent.getHeight() != v.getHeight()){
                    diff = v.getHeight() - parent.getHeight();
                    parent.layout(parent.getLeft(), parent.getTop(), parent.getRight(), parent.getBottom() + diff);
                }


                // The layout params are also updated, so the next measure pass keeps the view's
                // measured height. An unmeasured view, with height 0, leaves them unchanged.
                if(parent.getMeasuredHeight() != v.getMeasuredHeight()
                        && v.getMeasuredHeight() > 0) {
                    ViewGroup.LayoutParams parentLayoutParams = parent.getLayoutParams();
                    if(parentLayoutParams != null) {
                        parentLayoutParams.height = v.getMeasuredHeight();
                        parent.setLayoutParams(parentLayoutParams);
                    }
                }

                // Stacking applies only to vertical LinearLayoutManager lists (not grids), and
                // only from position 1 on.
                int targetPosition = currPosition-1;
                // The frame must be a direct child of a RecyclerView for its neighbours to be
                // found among that view's children.
                if(parent.getParent() != null && parent.getParent() instanceof RecyclerView && targetPosition >= 0) {
                    RecyclerView recyclerView = (RecyclerView) parent.getParent();
                    if(recyclerView.getLayoutManager() != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager
                            && !(recyclerView.getLayoutManager() instanceof GridLayoutManager)) {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        if(linearLayoutManager.getOrientation() == RecyclerView.VERTICAL) {

                            // 查找targetPosition的View
                            View targetView = null;
                            // Only attached children are searched, matched by their frame tag. If
                            // the previous item is off screen, no child matches and the frame
                            // stays where it is.
                            int childCount = recyclerView.getChildCount();
                            for(int i=0; i<childCount; i++) {
                                View childView = recyclerView.getChildAt(i);
                                int childPosition = -1;
                                try {
                                    childPosition = Integer.parseInt(childView.getTag().toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // ignore exception
                                }
                                if(childPosition == targetPosition) {

                                    targetView = childView;
                                    break;
                                }
                            }
                            // Shifts the frame so its top meets the previous frame's bottom. For
                            // example, a previous bottom of 500 and an own top of 520 give an
                            // offset of -20.
                            if(targetView != null && targetView.getBottom() != parent.getTop()){

                                parent.offsetTopAndBottom(targetView.getBottom() - parent.getTop());
                            }
                            return;
                        }
                    }
                }
            }
        }
    }
}
