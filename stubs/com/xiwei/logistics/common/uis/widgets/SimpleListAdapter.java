package com.xiwei.logistics.common.uis.widgets;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the outside widget library: an adapter over a list of rows; subclasses make the
 * row views.
 */
public abstract class SimpleListAdapter<D> extends BaseAdapter {

    private final List<D> datas = new ArrayList<>();

    public List<D> getDatas() {
        return datas;
    }

    public void updateData(List<D> newDatas) {
        datas.clear();
        datas.addAll(newDatas);
        notifyDataSetChanged();
    }

    public void append(List<D> moreDatas) {
        datas.addAll(moreDatas);
    }

    public void clear() {
        datas.clear();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public D getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
