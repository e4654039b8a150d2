/*
 * Holds a list of items for a RecyclerView and leaves creating and binding holders to subclasses
 * through two abstract hooks. It keeps the caller's list object, so resetData and removeItem
 * change that same list and then notify the view.
 */
package com.dalrovo.launcher.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of datas; subclasses create and bind their holders.
 */
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public interface OnItemFocusChangedListner {
        void onItemFocusChanged(int position, boolean hasFocus, View view);
    }

    protected Context context;
    protected List<T> datas;
    protected RecyclerView recyclerView;
    protected OnItemFocusChangedListner onItemFocusChangedListner;

    public BaseRecyclerAdapter(Context context, List<T> datas) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount never sees null.
        this.datas = datas == null ? new ArrayList<T>() : datas;
    }

    protected abstract VH onCreateHolder(ViewGroup parent, int viewType);

    protected abstract void onBindHolder(VH holder, int position);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Stays null until the adapter is attached to a RecyclerView.
        this.recyclerView = recyclerView;
    }

    public void setOnItemFocusChangedListner(OnItemFocusChangedListner listener) {
        this.onItemFocusChangedListner = listener;
    }

    public void resetData(List<T> values) {
        // The values are copied before datas is cleared, because values may be datas itself and
        // clearing would empty it first.
        List<T> copy = values == null ? new ArrayList<T>() : new ArrayList<T>(values);
        datas.clear();
        datas.addAll(copy);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // The position must lie within the list, or remove throws.
        datas.remove(position);
        notifyItemRemoved(position);
    }
}
