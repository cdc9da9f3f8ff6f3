/*
 * Overlays tip views such as loading or empty screens on a target view by wrapping the target in a
 * TipsViewContainer that takes the target's place and layout params in its parent. applyTo inserts
 * the container on first use. addTipsViewToContainer then hides the other tips and either reshows
 * an existing tip or adds this one. Each tip view is found by an id equal to its TipsType ordinal,
 * and carries its Tips as tag. hideTipsView removes one tip and, once only the target is left,
 * puts the target back where the container was.
 */
package com.calsalia.app.maia.webkit.view.tipsview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.calsalia.app.maia.core.util.ViewUtils;

/**
 * 提示信息的实体类
 *
 */
public class Tips {

    /**
     * Params used when the tip view is added to the container. They are kept from the view if they
     * are already FrameLayout params, otherwise full width and height.
     */
    public FrameLayout.LayoutParams mLayoutParams;
    public View mTipsView;
    /**
     * When true, the target is made INVISIBLE while this tip shows; the constructors without the
     * flag default it to true.
     */
    public boolean mHideTarget;
    public Tips(View view) {
        this(view, true);
    }

    public Tips(Context context, int layoutRes) {
        this(context, layoutRes, true);
    }

    public Tips(Context context, int layoutRes, boolean doHideTarget) {
        this(ViewUtils.newInstance(context, layoutRes), doHideTarget);
    }

    public Tips(View view, boolean doHideTarget) {
        mHideTarget = doHideTarget;
        mTipsView = view;
        // The tag lets isHideTargetView get from a child view in the container back to its Tips
        // and its mHideTarget flag.
        mTipsView.setTag(this);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof FrameLayout.LayoutParams) {
            mLayoutParams = (FrameLayout.LayoutParams) params;
        } else {
            mLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * 将TipsView添加到View上
     *
     * @param target 要覆盖的目标View
     * @param type 覆盖类型
     * @return 显示出来的TipsView，无法添加时为null
     */
    public View applyTo(View target, TipsType type) {
        if (target == null || type == null) {
            return null;
        }

        ViewParent targetParent = target.getParent();
        // A target with no parent, or with a parent that is not a ViewGroup, cannot be wrapped, so
        // null is returned.
        if (targetParent == null || !(targetParent instanceof ViewGroup)) {
            return null;
        }

        View what;
        ViewGroup group = (ViewGroup) targetParent;
        // The parent is already a container from an earlier call, so the target is not wrapped a
        // second time.
        if (group instanceof TipsViewContainer) {
            what = addTipsViewToContainer(target, (TipsViewContainer) group, type);
        } else {
            TipsViewContainer container = new TipsViewContainer(target.getContext());
            ViewGroup.LayoutParams params = target.getLayoutParams();
            // The container takes the target's index and layout params, so it fills the same slot
            // in the parent; the target itself goes into the container later, in
            // addTipsViewToContainer.
            int index = group.indexOfChild(target);
            group.removeViewAt(index);
            group.addView(container, index, params);
            // The target's background is copied onto the container so the area behind the tip
            // keeps the same look.
            Drawable bg = target.getBackground();
            if (bg != null) {
                container.setBackground(bg);
            }
            what = addTipsViewToContainer(target, container, type);
        }

        return what;
    }

    /**
     * 清除存在的tip
     * @param target 要清除tip的View
     * @param type tip的类型
     */
    public void hideTipsView(View target, TipsType type) {
        if (target == null || type == null) {
            return;
        }

        ViewParent parent = target.getParent();
        if (parent == null || !(parent instanceof TipsViewContainer)) {
            return;
        }

        TipsViewContainer container = (TipsViewContainer) parent;
        // Tip views carry their type's ordinal as id, set in addTipsViewToContainer.
        View view = findChildViewById(container, type.ordinal());
        if (view == null) {
            return;
        }

        container.removeView(view);
        // One remaining child means only the target is left, so the wrapper is dropped and the
        // target goes back to its old slot.
        if (container.getChildCount() == 1) {
            removeContainerView(target, container);
        }

        // If the container was removed, the target's parent is no longer a container, so this
        // yields false and the target becomes VISIBLE. Otherwise the target stays hidden while
        // another visible tip still asks for that.
        target.setVisibility(isHideTargetView(target) ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * 是否有需要隐藏target的Tips在target中，如果有，则不显示出来
     */
    private boolean isHideTargetView(View target) {
        if (target == null) {
            return false;
        }

        ViewParent parent = target.getParent();
        if (parent == null || !(parent instanceof TipsViewContainer)) {
            return false;
        }

        boolean result = false;
        TipsViewContainer container = (TipsViewContainer) parent;
        // Only visible children tagged with a Tips count; the target is skipped unless it carries
        // such a tag.
        for (int ii = 0; ii < container.getChildCount(); ii++) {
            View view = container.getChildAt(ii);
            if (view == null || view.getVisibility() != View.VISIBLE) {
                continue;
            }

            Object tag = view.getTag();
            if (!(tag instanceof Tips)) {
                continue;
            }
            Tips tips = (Tips) tag;

            if (tips.mHideTarget) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Undoes the wrapping from applyTo: the target leaves the container and takes the container's
     * index and layout params in the grandparent.
     */
    private void removeContainerView(View target, TipsViewContainer container) {
        if (container == null || target == null) {
            return;
        }

        ViewParent parent = target.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(target);
        }

        parent = container.getParent();
        if (parent == null || !(parent instanceof ViewGroup)) {
            return;
        }

        ViewGroup group = (ViewGroup) parent;
        int index = group.indexOfChild(container);
        ViewGroup.LayoutParams params = container.getLayoutParams();
        group.removeView(container);
        group.addView(target, index, params);
    }

    private View addTipsViewToContainer(View target, TipsViewContainer container, TipsType type) {

        if (container == null || target == null || type == null) {
            return null;
        }

        // Uses this Tips' flag even when an existing tip view of the type is reshown below.
        target.setVisibility(mHideTarget ? View.INVISIBLE : View.VISIBLE);
        // Tips of every other type in the container are hidden but kept, so a later applyTo of
        // that type can just show them again.
        for (TipsType t : TipsType.values()) {
            View view = findChildViewById(container, t.ordinal());
            if (view == null) {
                continue;
            }
            if (t != type) {
                view.setVisibility(View.INVISIBLE);
            }
        }

        // A tip of this type already in the container is reused and raised above the target, and
        // mTipsView is not added.
        View view = findChildViewById(container, type.ordinal());
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.bringToFront();
            return view;
        }
        if (mTipsView.getParent() == container) {
            container.removeView(mTipsView);
        }
        // findChildViewById and hideTipsView find this tip by this id later; for example EMPTY,
        // the third constant, gets id 2.
        mTipsView.setId(type.ordinal());
        mTipsView.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A new container does not hold the target yet, so the target is added first and stays
        // below the tip. A target already in the container just gets full-size params.
        if (container.indexOfChild(target) == -1) {
            container.addView(target, params);
        } else {
            target.setLayoutParams(params);
        }
        container.addView(mTipsView, mLayoutParams);

        return mTipsView;
    }

    private View findChildViewById(ViewGroup parent, int id) {
        if (parent == null) {
            return null;
        }

        // Returns the first direct child with the id, searching only one level deep.
        for (int ii = 0, size = parent.getChildCount(); ii < size; ii++) {
            View view = parent.getChildAt(ii);
            if (view.getId() == id) {
                return view;
            }
        }
        return null;
    }
}
