/*
 * Builds the focusable rows of a message list for a RecyclerView on a remote-driven screen,
 * showing each message title in a single line that scrolls only while its row has focus.
 * onBindHolder gives each row a view id and a focus listener that passes focus changes on to the
 * base adapter's listener. removeItem moves focus to a neighbouring row before the base class
 * drops the item, and falls back to a "no data" view when the last row goes. resetData and
 * removeItem share that fallback view, linking and unlinking its down-focus target.
 */
package com.dalrovo.launcher.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrovo.launcher.R;
import com.dalrovo.launcher.bean.MessageIndex;

import java.util.List;

/**
 * Item storage, the recyclerView reference and the focus listener come from BaseRecyclerAdapter;
 * this class adds focus handling on removal.
 */
public class MessageAdapter extends BaseRecyclerAdapter<MessageIndex, MessageHolder> {

    /**
     * When false, removeItem removes the item without moving focus first.
     */
    private boolean isItemChangeHasFoc = true;
    private View noDataFocusedView;
    private View bottomFocusedView;
    private Bitmap imageItemBitmap;


    public MessageAdapter(Context context, List<MessageIndex> datas) {
        super(context, datas);
    }

    @Override
    protected MessageHolder onCreateHolder(ViewGroup parent, int viewType) {
        return new MessageHolder(LayoutInflater.from(context).inflate(R.layout.item_message_index, parent, false));
    }

    @Override
    protected void onBindHolder(final MessageHolder holder, final int position) {
        // A fixed base plus the position gives each bound row its own id, so other views can name
        // it as a focus target.
        holder.itemView.setId(11111111 + position);
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (onItemFocusChangedListner != null) {
                    onItemFocusChangedListner.onItemFocusChanged(position, hasFocus, v);
                }
                // A focused row scrolls its title forever (a repeat limit of -1); an unfocused row
                // stops and cuts the text with an ellipsis at the end.
                if (hasFocus) {
                    holder.tvContent.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    holder.tvContent.setMarqueeRepeatLimit(-1);
                } else {
                    holder.tvContent.setEllipsize(TextUtils.TruncateAt.END);
                    holder.tvContent.setMarqueeRepeatLimit(0);
                }
            }
        });
        holder.tvContent.setText(datas.get(position).title);
    }

    @Override
    public void resetData(List<MessageIndex> values) {
        // A null or empty list is ignored, so the current rows stay. A non-empty list undoes the
        // down-focus link that removeItem sets on the "no data" view when the list emptied.
        if (values != null && values.size() > 0) {
            if (noDataFocusedView != null) {
                noDataFocusedView.setNextFocusDownId(View.NO_ID);
            }
            datas.clear();
            datas.addAll(values);
            notifyDataSetChanged();
        }
    }

    @Override
    public void removeItem(int position) {
        //处理删除item焦点问题
        if (recyclerView != null && isItemChangeHasFoc) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            int childCount = getItemCount();
            // With 3 items, removing position 1 focuses the row at position 2, and removing
            // position 2 focuses position 1.
            if (position < childCount - 1) { //若非最后一个，则focus到下一个
                View next = layoutManager.findViewByPosition(position + 1);
                if (next != null) {
                    next.requestFocus();
                }
            } else if (position == childCount - 1) {// 最后一个，返回上一个
                // With one item left, position - 1 is -1, findViewByPosition returns null, and
                // focus goes to the "no data" view. Its down key then leads to bottomFocusedView.
                View previous = layoutManager.findViewByPosition(position - 1);
                if (previous != null) {
                    previous.requestFocus();
                } else if (noDataFocusedView != null) { //如果没有就返回无数据时的焦点view
                    noDataFocusedView.requestFocus();
                    if (bottomFocusedView != null) {
                        noDataFocusedView.setNextFocusDownId(bottomFocusedView.getId());
                    }
                }
            }
        }
        super.removeItem(position);
    }

    public void setNoDataFocusedView(View noDataFocusedView) {
        this.noDataFocusedView = noDataFocusedView;
    }

    public void setBottomFocusedView(View bottomFocusedView) {
        this.bottomFocusedView = bottomFocusedView;
    }

    /**
     * The adapter stores the bitmap for its callers; nothing shown here reads it.
     */
    public void setImageItemBitmap(Bitmap imageItemBitmap) {
        this.imageItemBitmap = imageItemBitmap;
    }

    public Bitmap getImageItemBitmap() {
        return imageItemBitmap;
    }

    public void setItemChangeHasFoc(boolean itemChangeHasFoc) {
        isItemChangeHasFoc = itemChangeHasFoc;
    }
}
