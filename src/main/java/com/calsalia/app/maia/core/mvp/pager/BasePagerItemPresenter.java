package com.calsalia.app.maia.core.mvp.pager;

/**
 * ViewPager每一个页面的业务处理基类
 * 与BasePagerItemView关联在一起
 */
public abstract class BasePagerItemPresenter<V extends BasePagerItemView, M> {

    public M mModel;
    public int mPosition = -1;
    public V mView;

    /**
     * 获取当前绑定的数据
     *
     * @return data
     */
    public M getModel() {

        return mModel;
    }

    /**
     * 获取当前位置
     *
     * @return index
     */
    public int getPosition() {

        return mPosition;
    }

    /**
     * 获取当前绑定的视图
     *
     * @return view
     */
    public V getView() {

        return mView;
    }

    /**
     * 请实现此方法来做相应的数据绑定
     *
     * @param view  view
     * @param model data
     */
    public abstract void bind(V view, M model);

    /**
     * 保存视图和数据，两者都不为空时执行数据绑定
     *
     * @param view  view
     * @param model data
     */
    public void onBind(V view, M model) {
        mView = view;
        mModel = model;
        if (mView != null && mModel != null) {
            bind(mView, mModel);
        }
    }

    /**
     * 销毁时，一般是在回收一个视图的时候调用
     */
    public void unbind() {
    }
}
