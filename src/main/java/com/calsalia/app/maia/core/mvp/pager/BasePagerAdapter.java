/*
 * Drives a ViewPager from a list of items, building each page as a view plus a presenter picked by
 * a view type. instantiateItem asks the subclass for a type, then for a view and a presenter of
 * that type, stores the presenter on the page view as a tag, binds it to the item and adds the
 * view to the container. destroyItem reads that tag back to unbind the presenter before removing
 * the view. Every data change notifies the pager, and because each page reports POSITION_NONE, all
 * pages are rebuilt after a change.
 */
package com.calsalia.app.maia.core.mvp.pager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.calsalia.app.maia.core.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager适配器基类
 *
 * @param <M> 数据类型
 */
public abstract class BasePagerAdapter<M> extends PagerAdapter {

    /**
     * Tag key linking a page view to its presenter; instantiateItem writes it and destroyItem
     * reads it.
     */
    public static final int TAG_KEY_PRESENTER = R.id.tag_presenter;

    /**
     * Live backing list; getData returns this same list, so edits made through it show only after
     * notifyDataSetChanged.
     */
    public List<M> mData = new ArrayList<>();

    /**
     * 在Pager中增加数据（单条或多条）
     *
     * @param newData data to add
     */
    public void appendData(List<M> newData) {

        // A null list is ignored and no notification is sent.
        if (newData == null) {
            return;
        }

        mData.addAll(newData);
        notifyDataSetChanged();
    }

    /**
     * 清空数据
     */
    public void clear() {

        mData.clear();
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        if (!(object instanceof View)) {
            return;
        }

        if (object instanceof BasePagerItemView) {

            View view = ((BasePagerItemView) object).getView();

            if (view != null) {

                Object obj = view.getTag(TAG_KEY_PRESENTER);
                if (obj != null && obj instanceof BasePagerItemPresenter) {
                    ((BasePagerItemPresenter) obj).unbind();
                }
            }
        }

        container.removeView((View) object);
    }

    @Override
    public int getCount() {

        return mData.size();
    }

    /**
     * 获取ViewPager的数据源
     *
     * @return a list of data
     */
    public List<M> getData() {

        return mData;
    }

    /**
     * 获取ViewPager数据中的一个数据项
     *
     * @param position index
     * @return single data
     */
    public M getItem(int position) {

        // Positions at or past the end yield null, for example position 3 with 3 items; a negative
        // position still reaches List.get and throws.
        if (getCount() <= position) {
            return null;
        }

        return mData.get(position);
    }

    @Override
    public int getItemPosition(Object object) {

        // Reporting every page as gone makes the ViewPager destroy and re-create all pages after
        // notifyDataSetChanged, so no page keeps a stale item.
        return POSITION_NONE;
    }

    /**
     * 子类可以根据不同的定制类型，创建不同的视图类型
     * 这个方法在instantiateItem上调用
     * -- 必须是数据已经设置后，可以获取到数据类型
     *
     * @param position 位置
     * @return 视图类型
     */
    public int getItemType(int position) {

        return 0;
    }

    /**
     * 初始化一个视图和视图逻辑（即Presenter）
     * 视图只是展现逻辑，Presenter是相应视图展现逻辑的业务逻辑处理类
     * -- 对应MVP模式中的View和Presenter
     * <p>
     * ——这个方法会在instantiateItem方法中调用
     * ——子类可以在getItemType方法中定义不同的viewType
     *
     * @param container 容器
     * @param viewType  视图类型
     * @return 视图实例
     */
    public abstract BasePagerItemView newView(ViewGroup container, int viewType);

    /**
     * 初始化一个新的业务逻辑处理类
     *
     * @param viewType 视图类型
     * @see #newView(ViewGroup, int)
     * @see #getItemType(int)
     */
    public abstract BasePagerItemPresenter newPresenter(int viewType);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        int viewType = getItemType(position);
        BasePagerItemView baseView = newView(container, viewType);
        BasePagerItemPresenter basePresenter = newPresenter(viewType);
        View pageView = baseView.getView();

        if (pageView != null) {
            pageView.setTag(R.id.tag_presenter, basePresenter);
        }

        if (basePresenter != null) {
            basePresenter.mPosition = position;
            basePresenter.bind(baseView, getItem(position));
        }

        if (container != null && pageView != null) {
            container.addView(pageView);
        }

        return pageView;
    }

    @Override
    public boolean isViewFromObject(View paramView, Object paramObject) {

        return paramObject.equals(paramView);
    }

    /**
     * 设置ViewPager的数据
     *
     * @param newData data to set
     */
    public void setData(List<M> newData) {

        // Clears, then appends: a null list leaves the pager empty, and the pager is notified
        // after each of the two steps.
        clear();
        appendData(newData);
    }
}
