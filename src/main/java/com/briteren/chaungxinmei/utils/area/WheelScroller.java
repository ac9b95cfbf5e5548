package com.briteren.chaungxinmei.utils.area;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 自定义监听器：
 * 滚轮转盘的手势监听器
 */
public class WheelScroller {

	/**
	 * The finish message, which clearMessages also removes.
	 */
	public static final int MSG_FINISH = 1;
	/** Scrolling duration */
	private static final int DEFAULT_DURATION = 400;

	/** Scrolling listener */
	private ScrollListener listener;
	/** Context */
	private Context context;
	/** Scroller */
	private Scroller scroller;

	/** Current last scrolling position */
	private int lastY;
	/** Flag if scrolling is currently in progress */
	private boolean isScrolling;
	private final int MSG_SCROLL;
	private float lastTouchY;

	// Messages

	/** Gesture detector */
	private GestureDetector gestureDetector;

	/**
	 * 自定义手势识别器
	 */
	private SimpleOnGestureListener gestureListener = new SimpleOnGestureListener() {

		// 监听手指在轮盘上的滑动
		// onScroll : e1表示开始手指触发事件，e2表示结束时触摸日志；distanceX，y表示当前轴距离
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// Consuming the drag is enough here, because drag movement is reported from
			// ACTION_MOVE in onTouchEvent.
			return true;
		}
	
		// 在松手后将由惯性继续滑动
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// The handler reports lastY - currY, so lastY must restart at 0 with the scroller. Y
			// is unbounded, so a fling never stops at an edge.
			lastY = 0;
			scroller.fling(0, lastY, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
			scheduleMessage(MSG_SCROLL);
			return true;
		}
	};

	/**
	 * 滚轮的初始化工作
	 * @param context
	 * @param listener
	 */
	public WheelScroller(Context context, ScrollListener listener) {
		MSG_SCROLL = 0;
		/**
		 * 初始化方法中对 手势类，滚轮滚动类，定义监听类  进行创建、初始化赋值
		 */
		// 关闭手势对象的长按事件
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
		this.listener = listener;
		this.context = context;
	}

	public void setInterpolator(Interpolator interpolator) {
		// Swapping the interpolator drops any scroll still running, because the old Scroller is
		// discarded.
		scroller.forceFinished(true);
		scroller = new Scroller(context, interpolator);
	}

	/**
	 * Deltas reach the listener as lastY - currY, so the total has the opposite sign. For example,
	 * startScroll(100, 0) runs for 400 ms and delivers deltas that sum to -100.
	 */
	public void startScroll(int distance, int time) {
		scroller.forceFinished(true);
		// 重置最后的Y值
		lastY = 0;
		// 时间为0时使用默认时长
		scroller.startScroll(0, 0, 0, distance, time != 0 ? time : DEFAULT_DURATION);
		scheduleMessage(MSG_SCROLL);
		notifyScrollStarted();
	}

	public void stopScrolling() {
		scroller.forceFinished(true);
	}

	/**
	 * 对滚轮手势的监听
	 */
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 记录按下时的y坐标
				lastTouchY = event.getY();
				// 关闭scroller的滚动器，清空消息发生器
				scroller.forceFinished(true);
				clearMessages();
				break;

			case MotionEvent.ACTION_MOVE:
				// 手指在手机中移动了一定距离，将作出响应
				// 手指的当前位置Y坐标和上一个记录的Y坐标的差值
				int distanceY = (int) (event.getY() - lastTouchY);
				if (distanceY != 0) {
					// 通过接口参数将Y值传以达到动画效果
					notifyScrollStarted();
					listener.onScroll(distanceY);
					// 上一个记录的Y坐标 -- 对应当前坐标
					lastTouchY = event.getY();
				}
				break;
		}
	
		// 手势未处理的抬起事件 -- 结束滚动
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			finishScrolling();
		}
		return true;
	}

	/**
	 * Set next message to queue. Clears queue before.
	 * 
	 * @param message
	 *            The message to be sent
	 */
	private void scheduleMessage(int message) {
		// At most one scroll or finish message is pending at a time.
		clearMessages();
		handler.sendEmptyMessage(message);
	}

	/**
	 * Clears messages from queue
	 */
	private void clearMessages() {
		handler.removeMessages(MSG_SCROLL);
		handler.removeMessages(MSG_FINISH);
	}

	/**
	 * Handles message
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Each message advances the scroller and reposts the same message until it is finished. A
		// finished MSG_SCROLL starts justification. The finish message then ends with
		// notifyScrollEnded.
		public void handleMessage(Message msg) {

			scroller.computeScrollOffset();

			// 得到当前滚动的Y坐标
			int currY = scroller.getCurrY();
			// 和上次记录的Y坐标进行对比
			int delta = lastY - currY;
			// 记录最后停留的Y坐标
			lastY = currY;

			// 有位移时通知监听器
			if (delta != 0) {
				listener.onScroll(delta);
			}

			// scrolling is not finished when it comes to final Y
			// so, finish it manually
			if (Math.abs(currY - scroller.getFinalY()) < 1) {
				scroller.getFinalY();
				scroller.forceFinished(true);
			}
			
			if (!scroller.isFinished()) { // not yet finished
				handler.sendEmptyMessage(msg.what);
			} else if (msg.what == MSG_SCROLL) {
				// 调整滑动
				finishScrolling();
			} else {
				// 通知滚动结束
				notifyScrollEnded();
			}

		}
	};

	/**
	 * 调整滑动
	 */
	private void finishScrolling() {
		listener.onJustify();
		// 发送一个空消息
		scheduleMessage(MSG_FINISH);
	}

	// Yeild scrolling completion notification upstream.
	void notifyScrollEnded() {
		// The isScrolling flag makes onStarted and onFinished fire once per scroll, however many
		// deltas arrive.
		if (isScrolling) {
			listener.onFinished();
			isScrolling = false;
		}
	}

	private void notifyScrollStarted() {
		if (!isScrolling) {
			isScrolling = true;
			listener.onStarted();
		}
	}

	/**
	 * Scrolling listener interface.
	 * 
	 */
	public interface ScrollListener {
		void onStarted();

		void onScroll(int delta);
		
		void onFinished();

		void onJustify();
	}

}
