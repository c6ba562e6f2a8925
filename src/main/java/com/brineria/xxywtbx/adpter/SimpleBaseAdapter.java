/*
 * Gives list adapters a shared data list and an inflater built from the context. Count and item
 * lookups read that list directly, with no copy, so the caller's later edits to it change what the
 * adapter reports.
 */
package com.brineria.xxywtbx.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表数据和 LayoutInflater 的通用适配器，子类实现 getItemId 和 getView
 */
public abstract class SimpleBaseAdapter<T> extends BaseAdapter {
    protected List<T> datas;
    protected LayoutInflater layoutInflater;

    public SimpleBaseAdapter(Context context, List<T> datas) {
        this.datas = datas;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list throws here.
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }
}
