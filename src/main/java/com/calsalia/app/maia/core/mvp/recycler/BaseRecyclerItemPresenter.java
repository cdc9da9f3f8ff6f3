/*
 * Holds the view, model and position of one RecyclerView item, and runs the subclass bind only
 * when onBind has received both a non-null view and a non-null model; mPosition stays -1 until a
 * caller sets it.
 */
package com.calsalia.app.maia.core.mvp.recycler;

/**
 * RecyclerView中的每个Item的业务逻辑处理
 * 与BaseRecyclerItemView一一对应
 */
public abstract class BaseRecyclerItemPresenter<V extends BaseRecyclerItemView, M> {

    public M mModel;
    public int mPosition = -1;
    public V mView;

    public M getModel() {

        return mModel;
    }

    public int getPosition() {

        return mPosition;
    }

    public V getView() {

        return mView;
    }

    /**
     * View和Model都准备好之后这个方法来执行数据绑定
     *
     * @param view  视图
     * @param Model 数据
     */
    public abstract void bind(V view, M Model);

    /**
     * 保存视图和数据，两者都不为空时执行数据绑定
     *
     * @param view  view
     * @param Model 数据
     */
    public void onBind(V view, M Model) {

        mView = view;
        mModel = Model;
        if (mView != null && mModel != null) {
            bind(mView, mModel);
        }
    }
}
