/*
 * Base for list-backed adapters that use the view-holder pattern. Subclasses give a row layout id,
 * build a holder from a row view and fill it for a position. This class owns the data list and
 * notifies observers after every change. getView inflates a row only when no recycled view is
 * offered, and it keeps the holder in the view's tag for reuse.
 */
package com.quavidex.uzao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractTAdapter<E, T extends BaseHolder> extends BaseAdapter {

    protected List<E> mDataLists = new ArrayList<>();
    protected Context mContext;
    private LayoutInflater mLayoutInflater;

    public AbstractTAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public AbstractTAdapter(Context context, List<E> datas) {
        this(context);
        // The caller's list is kept by reference, not copied, so later setData or delAll calls
        // also change that list.
        mDataLists = datas;
    }

    public List<E> getData() {
        return mDataLists;
    }

    public void setData(List<E> datas) {
        this.mDataLists.clear();
        this.mDataLists.addAll(datas);
        notifyDataSetChanged();
    }

    public void addDatas(List<E> datas) {
        this.mDataLists.addAll(datas);
        notifyDataSetChanged();
    }

    public void addData(E data) {
        this.mDataLists.add(data);
        notifyDataSetChanged();
    }

    public void delItem(int position) {
        // Positions at or past the end are ignored instead of throwing.
        if (mDataLists != null && mDataLists.size() > position) {
            mDataLists.remove(position);
            notifyDataSetChanged();
        }
    }

    public void delAll() {
        mDataLists.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataLists.size();
    }

    @Override
    public E getItem(int position) {
        return mDataLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it shifts when earlier items are removed.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseHolder holder;
        if (convertView == null) {
            convertView = getItemView(getContentViewId(), parent);
            holder = getHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BaseHolder) convertView.getTag();
        }
        // The cast holds because every tagged holder came from getHolder, which returns T.
        bindEvent((T) holder, position);
        return convertView;
    }

    protected View getItemView(int contentViewId, ViewGroup parent) {
        // attachToRoot is false because the AdapterView adds the row itself; passing parent still
        // lets the layout's root parameters apply.
        return mLayoutInflater.inflate(contentViewId, parent, false);
    }

    protected abstract int getContentViewId();

    protected abstract T getHolder(View contentView);

    protected abstract void bindEvent(T holder, int position);
}
