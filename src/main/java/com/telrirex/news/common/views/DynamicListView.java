package com.telrirex.news.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.telrirex.news.home.dto.SectionCustomizationItem;

import java.util.Collections;
import java.util.List;

/**
 * List whose rows the user reorders by dragging: a long press picks a row up, moving the finger
 * over a neighbouring row swaps the two in the section list, and lifting the finger drops it.
 * The adapter must show the same list that setSectionList gives.
 */
public class DynamicListView extends ListView {

    private List<SectionCustomizationItem> mSectionList;
    private OnSwapViewsListener mSwapViewsListener;
    /**
     * Position of the row being dragged, or INVALID_POSITION when no drag is in progress.
     */
    private int mMobilePosition = INVALID_POSITION;

    public interface OnSwapViewsListener {
        void onItemsSwapped();
    }

    public DynamicListView(Context context) {
        super(context);
        init();
    }

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DynamicListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so no item click follows it. From this
                // point, moves drag this row.
                mMobilePosition = position;
                return true;
            }
        });
    }

    public void setSectionList(List<SectionCustomizationItem> sectionList) {
        mSectionList = sectionList;
    }

    public void setOnSwapViewsListener(OnSwapViewsListener listener) {
        mSwapViewsListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a drag in progress or a section list, the list scrolls and clicks as usual.
        if (mMobilePosition == INVALID_POSITION || mSectionList == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Over a divider or empty space this gives INVALID_POSITION, and the move is
                // ignored.
                int position = pointToPosition((int) event.getX(), (int) event.getY());
                // One step at a time towards the row under the finger, so only neighbours swap.
                if (position != INVALID_POSITION && position != mMobilePosition) {
                    // Example: dragging row 2 over row 5 swaps rows 2 and 3 on this move, and
                    // later moves go on through 4 and 5.
                    int neighbour = position > mMobilePosition ? mMobilePosition + 1 : mMobilePosition - 1;
                    Collections.swap(mSectionList, mMobilePosition, neighbour);
                    mMobilePosition = neighbour;
                    ((BaseAdapter) getAdapter()).notifyDataSetChanged();
                    if (mSwapViewsListener != null) {
                        mSwapViewsListener.onItemsSwapped();
                    }
                }
                // The move is consumed so that the list does not scroll while a row is dragged.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting or cancelling ends the drag. The event still reaches ListView so it can
                // reset its own touch state.
                mMobilePosition = INVALID_POSITION;
                break;
        }
        return super.onTouchEvent(event);
    }
}
