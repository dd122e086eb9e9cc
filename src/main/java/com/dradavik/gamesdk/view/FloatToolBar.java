/*
 * Implements a draggable floating icon that snaps to the left or right edge, opens a menu with
 * user-center and exit buttons, and tucks half off screen after inactivity. onToolbarTouch drags
 * the icon by rewriting the toolbar's margins, and a short tap falls through to onToolbarClick.
 * idleRunnable fades the icon after 5 s and queues hideRunnable, which tucks it 5 s later. The
 * state field and touchSeq counter tie these paths together.
 */
package com.dradavik.gamesdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dradavik.gamesdk.CavemanGameSdk;

import java.util.ArrayList;
import java.util.List;

import util.ResourceUtil;

import app.dialog2.UserCenterDialog;

import manager.ToolbarManager;

import annotations.ServiceLocator;

/**
 * 工具栏
 * 点击图片时,显示用户中心和退出入口
 */
public class FloatToolBar extends RelativeLayout {
    /**
     * Bumped by every touch-down, showMenu and revealToolbar; fadeToEdge records it, and its
     * delayed runnable only tucks the icon if the value is unchanged.
     */
    private volatile int touchSeq;
    private View userCenterBtn;
    private View exitBtn;

    private Context context;

    private RelativeLayout toolbarLayout;
    private RelativeLayout imageLayout;
    private LinearLayout menuLayout;
    /**
     * Only the value 1 is ever tested; whether the menu is open is read from menuLayout's
     * visibility, not from state 2.
     */
    private int state = 0; //状态，0正常，1已隐藏到边缘，2菜单展开
    private ImageView toolbarImage;

    /**
     * Pixel position of toolbarLayout's top-left corner in this view, kept as float while
     * dragging; marginLeft < getWidth() / 2 decides whether the icon counts as on the left side.
     */
    private float marginLeft;
    private float marginTop;
    /**
     * downX/downY are the touch point inside toolbarLayout at touch-down, the anchor for move
     * deltas. The raw pair is the same point on screen, used for slop and edge swipes.
     * startMarginX/startMarginY hold the position at touch-down.
     */
    private float downX;
    private float downY;
    private float startMarginX;
    private float startMarginY;
    private float rawDownX;
    private float rawDownY;
    private int iconSize;
    //临时用来记录还有没有滑动
    private boolean tapPending;
    private int touchSlop;

    /**
     * Kept as fields so each postDelayed posts the same instance that cancelScheduled can remove.
     */
    private Runnable hideRunnable;
    private Runnable idleRunnable;
    private List<View> menuViews;

    public FloatToolBar(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("caveman_layout_float_toolbar"), this);
        toolbarLayout = findViewById(ResourceUtil.getViewId("tg_toolbar_layout"));
        toolbarImage = findViewById(ResourceUtil.getViewId("tg_toolbar_img"));
        // Without the icon view, the dialog's button ends the process and the constructor returns
        // early, leaving the remaining fields null with no listeners or idle timer set.
        if (toolbarImage == null) {
            new AlertDialog.Builder(context).setTitle("Error").setMessage("Init failed.Please restart the game.").setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    System.exit(-1);
                    Process.killProcess(Process.myPid());
                }

            }).create().show();
            return;
        }

        // Icon edge length in pixels, used to clamp drags, snap to the right edge and size the
        // swipe thresholds.
        iconSize = getContext().getResources().getDimensionPixelSize(ResourceUtil.getDimenId("tg_tb_size"));
        imageLayout = findViewById(ResourceUtil.getViewId("tg_toolbar_img_layout"));
        menuLayout = findViewById(ResourceUtil.getViewId("tg_toolbar_menu_layout"));

        menuLayout.setVisibility(View.GONE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) toolbarLayout.getLayoutParams());
        marginLeft = params.leftMargin;
        marginTop = params.topMargin;
        //初始化菜单

        userCenterBtn = findViewById(ResourceUtil.getViewId("tg_usercenter_btn"));
        exitBtn = findViewById(ResourceUtil.getViewId("tg_exit_btn"));
        View divView = findViewById(ResourceUtil.getViewId("tg_toolbar_divider3"));
        menuViews = new ArrayList<>();
        menuViews.add(userCenterBtn);
        menuViews.add(divView);
        menuViews.add(exitBtn);

        state = 0;

        // 隐藏到屏幕边缘
        hideRunnable = () -> onHideTimeout();

        // 空闲 5 秒后淡出
        idleRunnable = () -> onIdleTimeout();
        setupListeners();
        scheduleIdle();
    }

    /**
     * 展示悬浮按钮
     */
    private void showMenu() {
        // Bumping touchSeq keeps a pending fadeToEdge from tucking the icon. updateMenuLayout must
        // run first, because on the right side updateToolbarPosition uses the now-visible menu's
        // width.
        touchSeq++;
        state = 2;
        toolbarImage.clearAnimation();
        menuLayout.setVisibility(View.VISIBLE);
        updateMenuLayout();
        updateToolbarPosition();
    }

    private void revealToolbar() {
        // The icon starts half its own width past the nearer edge and slides back over 200 ms.
        // Only when that animation ends does showMenu open the menu.
        touchSeq++;
        state = 0;
        post(new Runnable() {
            @Override
            public void run() {
                Animation revealAnimation;
                if (marginLeft < getWidth() / 2) {//左
                    revealAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -0.5f, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
                } else {//右
                    revealAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.5f, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
                }
                revealAnimation.setDuration(200);
                revealAnimation.setFillAfter(true);
                revealAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        showMenu();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                imageLayout.startAnimation(revealAnimation);
            }
        });
    }

    private void updateToolbarPosition() {
        // On the left the toolbar sits at 0. On the right it is right-aligned: with width 1080,
        // icon 120 and a menu measured at 300, leftMargin becomes 660, or 960 with the menu
        // closed. Only the layout params change, so marginLeft keeps its snapped value.
        if (marginLeft < getWidth() / 2) {
            RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams) toolbarLayout.getLayoutParams());
            lp.leftMargin = 0;
            toolbarLayout.setLayoutParams(lp);
            return;
        }

        if (menuLayout.getVisibility() == View.VISIBLE) {
            measureView(menuLayout);
            float width = iconSize + menuLayout.getMeasuredWidth();
            RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams) toolbarLayout.getLayoutParams());
            lp.leftMargin = (int) (getMeasuredWidth() - width);
            toolbarLayout.setLayoutParams(lp);
        } else {
            float width = iconSize;
            RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams) toolbarLayout.getLayoutParams());
            lp.leftMargin = (int) (getMeasuredWidth() - width);
            toolbarLayout.setLayoutParams(lp);
        }
    }

    /**
     * On the left the menu is anchored right of the image. On the right the image is anchored
     * right of the menu, so the icon ends at the edge. An anchor of 0 clears the opposite rule, so
     * the two never point at each other.
     */
    private void updateMenuLayout() {
        //更新布局的图标位置
        if (marginLeft < getWidth() / 2) {//左
            RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams) menuLayout.getLayoutParams());
            lp.addRule(RelativeLayout.RIGHT_OF, getContext().getResources().getIdentifier("tg_toolbar_img_layout", "id", getContext().getPackageName()));
            menuLayout.setLayoutParams(lp);

            RelativeLayout.LayoutParams imageParams = ((RelativeLayout.LayoutParams) imageLayout.getLayoutParams());
            imageParams.addRule(RelativeLayout.RIGHT_OF, 0);
            imageLayout.setLayoutParams(imageParams);
        } else {//右
            RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams) menuLayout.getLayoutParams());
            lp.addRule(RelativeLayout.RIGHT_OF, 0);
            menuLayout.setLayoutParams(lp);

            RelativeLayout.LayoutParams imageParams = ((RelativeLayout.LayoutParams) imageLayout.getLayoutParams());
            imageParams.addRule(RelativeLayout.RIGHT_OF, getContext().getResources().getIdentifier("tg_toolbar_menu_layout", "id", getContext().getPackageName()));
            imageLayout.setLayoutParams(imageParams);
        }
    }

    private void applyMargins() {
        RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams) toolbarLayout.getLayoutParams());
        lp.leftMargin = (int) marginLeft;
        lp.topMargin = (int) marginTop;
        toolbarLayout.setLayoutParams(lp);
    }

    public void resetState() {
        // Clearing both animations drops any faded or tucked look held by setFillAfter; cancelling
        // before scheduling leaves one idle callback queued.
        state = 0;
        toolbarImage.clearAnimation();
        toolbarLayout.clearAnimation();
        cancelScheduled();
        scheduleIdle();
    }

    protected void scheduleIdle() {
        // postDelayed does not replace earlier posts, so two calls queue two callbacks;
        // cancelScheduled removes every pending post of both runnables.
        postDelayed(idleRunnable, 5000);
    }

    protected void scheduleHide() {
        postDelayed(hideRunnable, 5000);
    }

    protected void cancelScheduled() {
        removeCallbacks(idleRunnable);
        removeCallbacks(hideRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private boolean onToolbarTouch(View view, MotionEvent motionEvent) {
        // With the menu open no drag is handled; returning false lets the click reach
        // onToolbarClick, which closes the menu.
        if (menuLayout.getVisibility() == View.VISIBLE) {
            return false;
        }

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touch-down restores full opacity, stops both timers, records the anchors and
                // bumps touchSeq so a pending tuck is dropped; a tucked icon is pulled back by
                // clearing its slide.
                tapPending = true;
                toolbarImage.clearAnimation();
                AlphaAnimation startAnimation = new AlphaAnimation(0.45f, 1.0f);
                startAnimation.setFillAfter(true);
                toolbarLayout.startAnimation(startAnimation);
                cancelScheduled();
                downX = motionEvent.getX();
                downY = motionEvent.getY();
                rawDownX = motionEvent.getRawX();
                rawDownY = motionEvent.getRawY();
                startMarginX = marginLeft;
                startMarginY = marginTop;
                touchSeq++;
                if (state == 1) {//已隐藏到边缘
                    toolbarLayout.clearAnimation();
                    state = 0;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                float x = motionEvent.getX();
                float y = motionEvent.getY();
                float rawX = motionEvent.getRawX();
                float rawY = motionEvent.getRawY();
                if (Math.abs(rawX - rawDownX) > touchSlop || Math.abs(rawY - rawDownY) > touchSlop) {
                    tapPending = false;
                }
                // getX is relative to toolbarLayout, which moves each step, so x - downX is the
                // motion since the last applyMargins. For example, down at 20 and a 5 px move
                // gives x 25; the margin grows by 5 and the finger sits at 20 again.
                marginLeft += x - downX;
                marginTop += y - downY;

                // Keeps the icon inside this view: at 1080 by 1920 with icon 120, marginLeft stays
                // in 0..960 and marginTop in 0..1800.
                if (marginLeft < 0) {
                    marginLeft = 0;
                }
                if (marginLeft > getWidth() - iconSize) {
                    marginLeft = getWidth() - iconSize;
                }
                if (marginTop < 0) {
                    marginTop = 0;
                }
                if (marginTop > getHeight() - iconSize) {
                    marginTop = getHeight() - iconSize;
                }
                applyMargins();
                break;
            case MotionEvent.ACTION_UP:
                float moveX = Math.abs(marginLeft - startMarginX);
                float moveY = Math.abs(marginTop - startMarginY);
                int halfWidth = getWidth() / 2;
                float eventMoveDistance = motionEvent.getRawX() - rawDownX;
                // Starting within 10 px of the left edge and moving the finger more than a quarter
                // icon left (over 30 px for 120) tucks the icon. The raw distance is used because
                // the clamped margin cannot drop below 0. Returning true suppresses the click.
                if (eventMoveDistance < -(iconSize / 4) && startMarginX < 10) {//在左边缘向左滑动时隐藏
                    AlphaAnimation outAnimation = new AlphaAnimation(1.0f, 0.45f);
                    outAnimation.setFillAfter(true);
                    toolbarLayout.startAnimation(outAnimation);
                    cancelScheduled();
                    fadeToEdge();
                    return true;
                }

                // Mirror case for the right edge, whose rightmost position is getWidth() -
                // iconSize.
                if (eventMoveDistance > iconSize / 4 && startMarginX > getWidth() - iconSize - 10) {
                    AlphaAnimation outAnimation = new AlphaAnimation(1.0f, 0.45f);
                    outAnimation.setFillAfter(true);
                    toolbarLayout.startAnimation(outAnimation);
                    cancelScheduled();
                    fadeToEdge();
                    return true;
                }

                // A tap needs both the raw slop test and a net margin change under touchSlop;
                // returning false lets the view fire onToolbarClick.
                if (tapPending && moveX < touchSlop && moveY < touchSlop) {
                    //进行的是点击事件判断
                    return false;
                }

                // Any other release ends a drag and snaps to the nearer side: with width 1080, a
                // margin of 400 becomes 0 and 700 becomes 960.
                state = 0;

                if (marginLeft < halfWidth) {
                    marginLeft = 0;
                }

                if (marginLeft > halfWidth) {
                    marginLeft = halfWidth * 2 - iconSize;
                }
                applyMargins();
                scheduleIdle();
                return true;
        }
        return false;
    }

    /**
     * 退出登录
     */
    private void onExitClick(View view) {
        // Calls ToolbarManager.hideToolbar, collapses the menu, then calls cavemanSdkLoginOut.
        ToolbarManager toolbarManager = ServiceLocator.get(ToolbarManager.class);
        toolbarManager.hideToolbar();
        hideMenu();
        CavemanGameSdk.getInstance().cavemanSdkLoginOut();
    }

    private void onHideTimeout() {
        fadeToEdge();
    }

    private void onIdleTimeout() {
        // First stage of the idle chain: the icon fades to 0.45 over 800 ms, held by setFillAfter,
        // and hideRunnable is queued for 5 s later.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.45f);
        alphaAnimation.setDuration(800);
        alphaAnimation.setFillAfter(true);
        toolbarLayout.startAnimation(alphaAnimation);
        scheduleHide();
    }

    private void setupListeners() {
        // The full-size root is not clickable, so it does not consume touches outside the toolbar;
        // its listener only watches them to close an open menu.
        setClickable(false);
        setOnTouchListener((view, motionEvent) -> onRootTouch(view, motionEvent));
        toolbarLayout.setOnTouchListener((view, motionEvent) -> onToolbarTouch(view, motionEvent));
        toolbarLayout.setOnClickListener(view -> onToolbarClick(view));
        userCenterBtn.setOnClickListener(view -> onUserCenterClick(view));
        exitBtn.setOnClickListener(view -> onExitClick(view));
    }

    private void measureView(View view) {
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthMeasureSpec, heightMeasureSpec);
    }

    private void fadeToEdge() {
        Animation translateAnimation;
        // Slides toolbarLayout half its width toward the nearer side and fades it to 0.45;
        // setFillAfter holds that look while the layout position stays unchanged.
        AnimationSet animationSet = new AnimationSet(true);
        if (marginLeft < getMeasuredWidth() / 2) {
            translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -0.5f, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
        } else {
            translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0.5f, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
        }
        translateAnimation.setDuration(200);
        translateAnimation.setFillAfter(true);
        AlphaAnimation disappear = new AlphaAnimation(1.0f, 0.45f);
        disappear.setFillAfter(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(disappear);
        animationSet.setFillAfter(true);

        // 期间有新的触摸则不再隐藏
        int seq = touchSeq;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (touchSeq == seq) {
                    state = 1;
                    toolbarLayout.startAnimation(animationSet);
                }
            }
        }, 3);
    }

    private void onUserCenterClick(View view) {
        hideMenu();
        new UserCenterDialog(context).show();
    }

    private void hideMenu() {
        // updateToolbarPosition runs after the menu is GONE, so on the right only the icon width
        // counts, e.g. 1080 - 120 = 960; the idle timer then restarts.
        updateMenuLayout();
        menuLayout.setVisibility(View.GONE);
        updateToolbarPosition();
        state = 0;
        scheduleIdle();
    }

    private boolean onRootTouch(View view, MotionEvent motionEvent) {
        // Compares the touch's screen coordinates with the menu's on-screen rectangle; a touch
        // outside closes the menu, and returning false never consumes the event.
        if (menuLayout.getVisibility() == View.VISIBLE) {
            Rect rect = new Rect();
            menuLayout.getGlobalVisibleRect(rect);
            if (!rect.contains((int) motionEvent.getRawX(), (int) motionEvent.getRawY())) {
                hideMenu();
            }
        }
        return false;
    }

    private void onToolbarClick(View view) {
        // A tucked icon is revealed first and the menu opens when that animation ends; otherwise
        // the click toggles the menu by its visibility.
        if (state == 1) {//已隐藏到边缘时先显示出来
            revealToolbar();
        } else {
            if (menuLayout.getVisibility() == View.GONE) {
                showMenu();
            } else {
                hideMenu();
            }
        }
    }
}
