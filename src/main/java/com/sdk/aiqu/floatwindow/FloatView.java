/*
 * A draggable floating button that lives in a WindowManager window. On ACTION_DOWN the view
 * records where the finger is inside the view, and each ACTION_MOVE moves the window so that point
 * stays under the finger. On ACTION_UP, a gesture inside the touch slop counts as a click and
 * opens one of two activities chosen by type. A longer gesture snaps the window to the left or
 * right edge through a posted AnchorAnimRunnable. setParams must be called with the window's
 * layout params before any touch arrives, because mParams is read and written on every move.
 */
package com.sdk.aiqu.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sdk.aiqu.util.MResource;
import com.sdk.aiqu.util.WancmsSDKAppService;

public class FloatView extends FrameLayout {
    protected static final String TAG = "FloatActivity";
    /**
     * xInView and yInView hold the touch offset inside this view, taken at ACTION_DOWN.
     */
    private float xInView;
    private float yInView;
    /**
     * xInScreen and yInScreen hold the latest raw finger position, while xDownInScreen and
     * yDownInScreen keep the raw position from ACTION_DOWN.
     */
    private float xInScreen;
    private float yInScreen;
    private float xDownInScreen;
    private float yDownInScreen;
    private ImageView mFloatIv;
    /**
     * 0 opens FloatWebActivity on click, and any other value opens FloatRedPacketActivity.
     */
    private int type = 0;
    /**
     * This is set true when snapping starts, and while it is true onTouchEvent consumes every
     * event without acting on it.
     */
    boolean isAnchoring = false;
    WindowManager windowManager = null;
    WindowManager.LayoutParams mParams = null;
    boolean isShowing = false;
    public FloatView(Context context,int type) {
        super(context);
        this.type = type;
        initView();
    }

    /**
     * If the view's centre is in the left half of the screen it goes to the left edge, otherwise
     * to the right edge. Vertical movement happens only when the view is past the top or bottom.
     * For example, with a 1080px screen, a 100px-wide view and x = 700, the centre is 750, which
     * is more than 540, so xDistance = 1080 - 700 - 100 = 280.
     */
    private void anchorToSide() {
        isAnchoring = true;

        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        int screenWidth = point.x;
        int screenHeight = point.y;

        int xDistance = 0;
        int yDistance = 0;
        // dp2px(0) returns (int) 0.5, so padding is 0 and the view ends up flush with the edge.
        int padding = dp2px(0);
        int xCenterInScreen = mParams.x + getWidth() / 2;

        if (xCenterInScreen <= getWidth() / 2 + padding) {   //靠左
            xDistance = padding - mParams.x;

        } else if (xCenterInScreen <= screenWidth / 2) {   //靠左
            xDistance = padding - mParams.x;

        } else if (xCenterInScreen >= screenWidth - getWidth() / 2 - padding) {  //靠右
            xDistance = screenWidth - mParams.x - getWidth() - padding;

        } else {  //靠右
            xDistance = screenWidth - mParams.x - getWidth() - padding;
        }

        if (mParams.y < padding) {
            yDistance = padding - mParams.y;
        } else if (mParams.y + getHeight() + padding >= screenHeight) {
            yDistance = screenHeight - padding - mParams.y - getHeight();
        }

        Log.e(TAG, "xDistance  " + xDistance + "   yDistance" + yDistance);
        //按移动距离较大的方向计算动画时长
        int time = 0;
        // The duration scales with the larger distance. In the example above it is 280 / 1080 *
        // 600, which is about 155ms. The value is negative when moving left or up, so Math.abs is
        // applied when posting.
        if (Math.abs(xDistance) > Math.abs(yDistance)) {   //靠水平边移动
            time = (int) ((float) xDistance / screenWidth * 600);
        } else {
            time = (int) ((float) yDistance / screenHeight * 900);
        }

        post(new AnchorAnimRunnable(Math.abs(time), xDistance, yDistance, System.currentTimeMillis()));
    }

    private void initView() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // With a null root the inflated root's own layout params are ignored. The layout, view and
        // drawables are looked up by name through MResource.
        View view = LayoutInflater.from(getContext()).inflate(MResource.getIdByName(getContext(),"layout","wancms_float_layout"), null);
        addView(view);
        mFloatIv = (ImageView) view.findViewById(MResource.getIdByName(getContext(),"id","iv_float"));
        // A positive userinfo.weidu picks the "wancms_fload_point" icon; otherwise "wancms_fload"
        // is used.
        if(WancmsSDKAppService.userinfo.weidu > 0) {
            if(mFloatIv != null)
                mFloatIv.setImageResource(MResource.getIdByName(getContext(),"drawable","wancms_fload_point"));
        } else {
            if(mFloatIv != null)
                mFloatIv.setImageResource(MResource.getIdByName(getContext(),"drawable","wancms_fload"));
        }
    }

    /**
     * 更新悬浮窗在屏幕中的位置
     */
    private void updateViewPosition() {
        //更新浮动窗口位置参数
        mParams.x = (int) (xInScreen - xInView);
        // Subtracting the grab offset keeps the same point of the view under the finger. For
        // example, a finger at raw x 500 that grabbed the view at x 20 puts the window at x 480.
        mParams.y = (int) (yInScreen - yInView);
        Log.e(TAG, "x  " + mParams.x + "   y  " + mParams.y);
        //手指移动的时候更新小悬浮窗的位置
        windowManager.updateViewLayout(this, mParams);
    }

    public int dp2px(float dipValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds the result to the nearest pixel; for example, 10dp at density 3 gives
        // 30.
        return (int) (dipValue * scale + 0.5f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isAnchoring)   //自动锚定窗口，不处理点击事件
            return true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //获取相对View的坐标，即以此View左上角为原点
                xInView = event.getX();
                yInView = event.getY();
                xDownInScreen = event.getRawX();
                yDownInScreen = event.getRawY();
                xInScreen = event.getRawX();
                yInScreen = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                xInScreen = event.getRawX();
                yInScreen = event.getRawY();
                // 手指移动的时候更新小悬浮窗的位置
                updateViewPosition();
                break;
            case MotionEvent.ACTION_UP:
                //如果手指离开屏幕时，移动距离不超过触摸阈值，则视为点击事件
                if (Math.abs(xDownInScreen - xInScreen) <= ViewConfiguration.get(getContext()).getScaledTouchSlop() &&
                        Math.abs(yDownInScreen - yInScreen) <= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    if(type == 0){
                        Intent intent = new Intent(getContext(),  FloatWebActivity.class);
                        // NEW_TASK is required because the view's context may not be an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                    }else {
                        Intent intent = new Intent(getContext(),  FloatRedPacketActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                    }

                } else {
                    //锚定到侧边
                    anchorToSide();
                }
                break;
        }
        // Returning true for every event keeps this view receiving the rest of the gesture.
        return true;
    }

    public void setIsShowing(boolean isShowing) {
        this.isShowing = isShowing;
    }

    /**
     * These must be the same params the view was added to the WindowManager with, so that
     * updateViewLayout moves this window.
     */
    public void setParams(WindowManager.LayoutParams mParams) {
        this.mParams = mParams;
    }
}
