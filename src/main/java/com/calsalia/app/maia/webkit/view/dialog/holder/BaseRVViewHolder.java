/*
 * View holder that inflates an item layout, looks up child views by id and caches them, and offers
 * helpers to set text, colour, image and visibility on those children. Each helper goes through
 * getView, so repeated binds of a recycled holder reuse the cached views instead of searching the
 * item tree again.
 */
package com.calsalia.app.maia.webkit.view.dialog.holder;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

public class BaseRVViewHolder extends RecyclerView.ViewHolder {
    /**
     * Keyed by view id; a lookup that finds nothing stores null, so the next call for that id
     * searches again.
     */
    public SparseArray<View> viewArray = new SparseArray<>();
    public BaseRVViewHolder(View itemView) {
        super(itemView);
    }
    public BaseRVViewHolder(ViewGroup viewGroup, @LayoutRes int layoutId){
        // The parent is passed so the root gets layout params, but attachToRoot is false because
        // RecyclerView adds the item view itself.
        super(LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false));
    }
    public Context getContext(){
        return itemView.getContext();
    }
    public String getString(@StringRes int id){
        return getContext().getResources().getString(id);
    }
    @SuppressWarnings("unchecked")
    public  <T extends View> T getView(@IdRes int resId){
        View view = viewArray.get(resId);
        if (view == null){
            view = itemView.findViewById(resId);
            viewArray.put(resId, view);
        }
        return (T) view;
    }

    public  void setBackgroundColor(@IdRes int resId,int color){
        View view = getView(resId);
        view.setBackgroundColor(color);
    }

    public  void setImageResource(@IdRes int resId, @DrawableRes int drawableId){
        // No null or type check here, unlike setText, which quietly ignores ids that are missing
        // or not TextViews.
        ImageView view = this.getView(resId);
        view.setImageResource(drawableId);
    }

    public  void setText(@IdRes int resId, CharSequence text){
        View view = this.getView(resId);
        if (view instanceof TextView){
            ((TextView)view).setText(text);
        }
    }
    public  void setText(@IdRes int resId, @StringRes int strId){
        View view = this.getView(resId);
        if (view instanceof TextView){
            ((TextView)view).setText(strId);
        }
    }
    public  void setTextColor(@IdRes int resId, @ColorInt int color){
        View view = this.getView(resId);
        if (view instanceof TextView){
            ((TextView)view).setTextColor(color);
        }
    }
    public void setVisible(@IdRes int resId,boolean visible){
        View view = this.getView(resId);
        if (view != null){
            // Hiding uses GONE, so the view also gives up its layout space.
            int vis = visible ? View.VISIBLE :View.GONE;
            view.setVisibility(vis);
        }
    }

}
