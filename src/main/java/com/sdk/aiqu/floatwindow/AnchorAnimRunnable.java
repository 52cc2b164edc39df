/*
 * Animates the floating ball toward the screen edge one frame at a time on the view's own message
 * queue. Each run places the ball along a straight line from where it was on the first run. It
 * reposts itself every 16 ms until the duration has passed. On the last frame it clears
 * isAnchoring so touches are handled again.
 */
package com.sdk.aiqu.floatwindow;

import com.sdk.aiqu.WancmsSDKManager;

/**
 * 悬浮球拖动后贴边：在 duration 毫秒内把悬浮球匀速移动 xDistance、yDistance，到位后悬浮球再接受触摸
 */
public class AnchorAnimRunnable implements Runnable {
	private final int duration;
	private final int xDistance;
	private final int yDistance;
	private final long startTime;
	/**
	 * Integer.MIN_VALUE marks that the start point has not been read yet. The first run copies the
	 * current x and y, so later frames add to a fixed origin and do not compound.
	 */
	private int startX = Integer.MIN_VALUE;
	private int startY;

	public AnchorAnimRunnable(int duration, int xDistance, int yDistance, long startTime) {
		this.duration = duration;
		this.xDistance = xDistance;
		this.yDistance = yDistance;
		this.startTime = startTime;
	}

	@Override
	public void run() {
		FloatView floatView = WancmsSDKManager.floatView;
		// With no floating view or no layout params the animation stops here and posts no further
		// frame.
		if (floatView == null || floatView.mParams == null) {
			return;
		}
		if (startX == Integer.MIN_VALUE) {
			startX = floatView.mParams.x;
			startY = floatView.mParams.y;
		}
		long passed = System.currentTimeMillis() - startTime;
		// Linear progress clamped to 1. Example: duration 200, xDistance 100, 50 ms passed gives
		// rate 0.25 and x = startX + 25. A zero or negative duration jumps straight to the end.
		float rate = duration <= 0 || passed >= duration ? 1f : (float) passed / duration;
		floatView.mParams.x = startX + (int) (xDistance * rate);
		floatView.mParams.y = startY + (int) (yDistance * rate);
		// The position is changed only in the params while the view is detached; updateViewLayout
		// applies it only once the view is in the window.
		if (floatView.getParent() != null) {
			floatView.windowManager.updateViewLayout(floatView, floatView.mParams);
		}
		if (rate < 1f) {
			// About one frame at 60 fps. The same object is reposted, so its start point carries
			// over.
			floatView.postDelayed(this, 16);
		} else {
			floatView.isAnchoring = false;
		}
	}
}
