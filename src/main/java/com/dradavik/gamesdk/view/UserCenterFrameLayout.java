/*
 * Keeps a stack of pages, each tagged with its layout name, where the last child is the page on
 * top. showPage either brings an existing page with that tag to the top or inflates a new one,
 * hiding the page that was on top before. popView removes the top page and shows the one below it,
 * but it always keeps the bottom page. A back view with id img_back on a newly inflated page calls
 * popView through onClick. replaceView swaps the page at one place in the stack and keeps the
 * order.
 */
package com.dradavik.gamesdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import util.ResourceUtil;

/**
 * 用户中心FrameLayout容器
 */

public class UserCenterFrameLayout extends FrameLayout implements View.OnClickListener {

    public UserCenterFrameLayout(Context context) {
        this(context, null);
    }

    public UserCenterFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserCenterFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 替换并显示视图
     */
    public View showPage(String layoutName) {
        // A layout name with no resource id gives null before anything changes, so the stack stays
        // as it was.
        int layoutId = ResourceUtil.getLayoutId(layoutName);
        if (layoutId == 0) {
            return null;
        }

        int count = getChildCount();
        View childView = null;
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            if (v != null && v.getTag() != null && v.getTag().toString().equals(layoutName)) {
                childView = v;
                break;
            }
        }

        // The current top is hidden before the target is moved or added. If the target is already
        // on top, it is hidden here and then shown again at the end.
        if (getLastView() != null) {
            getLastView().setVisibility(View.INVISIBLE);
        }

        if (childView == null) {
            childView = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
            childView.setTag(layoutName);
            addView(childView);
            View backView = childView.findViewById(ResourceUtil.getViewId("img_back"));
            if (backView != null) {
                backView.setOnClickListener(this);
            }
        } else {
            // Removing the page and adding it again moves it to the end, which makes it the top.
            // For example, children [A, B] with showPage("A") become [B, A], and A is visible.
            removeView(childView);
            addView(childView);
        }

        childView.setVisibility(View.VISIBLE);
        return childView;
    }

    /**
     * 获取顶部子View
     */
    public View getLastView() {
        // ViewGroup.getChildAt returns null for an index out of range, so an empty stack gives
        // null here.
        return getChildAt(getChildCount() - 1);
    }

    /**
     * 替换视图
     */
    public boolean replaceView(String layoutName, View view) {
        int count = getChildCount();
        int index = -1;
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            if (v != null && v.getTag() != null && v.getTag().toString().equals(layoutName)) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return false;
        }
        // The new view takes the same index, so the stack order stays the same. It is not tagged
        // here, so later lookups by layoutName find it only if the caller set that tag.
        removeViewAt(index);
        addView(view, index);
        return true;
    }

    /**
     * 弹出顶部的一层View
     */
    public void popView() {
        int index = getChildCount() - 1;
        // At index 0 only the base page is left, and it is never popped.
        if (index == 0) {
            return;
        }
        removeViewAt(index);
        if (getLastView() != null) {
            getLastView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        popView();
    }
}
