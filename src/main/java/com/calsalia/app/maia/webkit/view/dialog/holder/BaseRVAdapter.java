/*
 * Base RecyclerView adapter that holds its items in one shared list and reports the item count
 * from it. init and refreshData set the list, but only refreshData redraws the view. The add and
 * remove methods change the list in place, need init or refreshData to have been called first, and
 * do not notify the adapter.
 */
package com.calsalia.app.maia.webkit.view.dialog.holder;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseRVAdapter<T> extends RecyclerView.Adapter<BaseRVViewHolder> {
    public static final String NULL_POINTER_EXCEPTION = "DATA IS NULL,PLEASE INIT FIRST";
    public List<T> mDatas;

    @Override
    public int getItemCount() {
        // A null list reports zero items, so the adapter can be attached before any data is set.
        return mDatas == null ? 0 : mDatas.size();
    }

    public void init(List<T> datas){
        mDatas = datas;
    }
    public void clear(){
        if (mDatas != null){
            mDatas.clear();
        }
    }
    public List<T> getData(){
        return mDatas;
    }

    public void refreshData(List<T> datas){
        // A null argument empties the current list in place rather than dropping it, so later add
        // calls still work.
        if (datas == null){
            clear();
        }else {
            mDatas = datas;
        }
        notifyDataSetChanged();
    }

    public void add(List<T> datas){
        // Unlike getItemCount, the mutators fail fast on a null list.
        if (mDatas == null){
            throw new NullPointerException(NULL_POINTER_EXCEPTION);
        }
        mDatas.addAll(datas);
    }
    public void addAll(T... datas){
        if (mDatas == null){
            throw new NullPointerException(NULL_POINTER_EXCEPTION);
        }
        for (T data : datas){
            mDatas.add(data);
        }
    }
    public void remove(T data){
        if (mDatas == null){
            throw new NullPointerException(NULL_POINTER_EXCEPTION);
        }
        mDatas.remove(data);
    }
    public void removes(List<T> datas){
        if (mDatas == null){
            throw new NullPointerException(NULL_POINTER_EXCEPTION);
        }
        mDatas.removeAll(datas);
    }

}
