/*
 * Base for simple list adapters. A subclass supplies a layout id and implements bindView, while
 * getView gets a recycled or new CommonViewHolder and hands it the item at that position. Item ids
 * are simply the positions.
 */
package com.weltatra.yizhiliao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class SimpleListAdapter<T> extends BaseAdapter {

    protected Context context;

    protected LayoutInflater inflater;

    protected List<T> items;

    /**
     * The one layout that CommonViewHolder.create uses for every row.
     */
    protected final int layoutResId;

    public SimpleListAdapter(Context context ,List<T> items, int layoutResId){
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.items = items;
        this.layoutResId = layoutResId;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // CommonViewHolder.create receives the offered view and the layout id, bindView then fills
        // the holder, and the holder's item view is returned to the list.
        CommonViewHolder holder = createHolder(position,convertView,parent);
        bindView(holder,getItem(position),position);
        return holder.getItemView();
    }

    private CommonViewHolder createHolder(int position,View convertView,ViewGroup parent) {
        return CommonViewHolder.create(context,convertView,parent,layoutResId,position);
    }

    /**
     * Called on every getView with the holder, the item at position, and the position itself.
     */
    public abstract void bindView(CommonViewHolder holder,T obj,int position);
}
