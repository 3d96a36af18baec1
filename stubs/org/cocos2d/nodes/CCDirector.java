// Stand-in for cocos2d-android's CCDirector: one director that holds the view, its activity and the
// running scene, runs schedules on the main looper (held while paused) and hands touches to the visible
// menu item under them. Nothing is drawn: the renderer is not rebuilt.
package org.cocos2d.nodes;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenuItemImage;

public class CCDirector {
	private static CCDirector sharedDirector;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Timer> timers = new ArrayList<Timer>();
	private View view;
	private CCScene runningScene;
	private boolean paused;

	public static CCDirector sharedDirector() {
		if (sharedDirector == null) {
			sharedDirector = new CCDirector();
		}
		return sharedDirector;
	}

	public void attachInView(View view) {
		this.view = view;
	}

	public Activity getActivity() {
		return (Activity) view.getContext();
	}

	/** The frame counter and frame rate belong to the renderer, which this stand-in leaves out. */
	public void setDisplayFPS(boolean display) {
	}

	public void setAnimationInterval(double interval) {
	}

	public void runWithScene(CCScene scene) {
		replaceScene(scene);
	}

	public void replaceScene(CCScene scene) {
		if (runningScene != null) {
			runningScene.onExit();
		}
		// The scene swaps at once and gets no onEnter here, unlike cocos2d-android, which swaps on
		// the next frame and calls onEnter.
		runningScene = scene;
	}

	public CCScene getRunningScene() {
		return runningScene;
	}

	public void pause() {
		paused = true;
		for (Timer timer : timers) {
			handler.removeCallbacks(timer);
		}
	}

	public void resume() {
		if (paused) {
			paused = false;
			for (Timer timer : timers) {
				handler.postDelayed(timer, timer.millis);
			}
		}
	}

	public void end() {
		if (runningScene != null) {
			runningScene.onExit();
			runningScene = null;
		}
		for (Timer timer : timers) {
			handler.removeCallbacks(timer);
		}
		timers.clear();
	}

	void schedule(CCNode target, String selector, float interval) {
		try {
			Timer timer = new Timer(target, target.getClass().getMethod(selector, float.class), interval);
			timers.add(timer);
			if (!paused) {
				handler.postDelayed(timer, timer.millis);
			}
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException("no public " + selector + "(float) on " + target.getClass(), e);
		}
	}

	void unschedule(CCNode target, String selector) {
		for (Timer timer : new ArrayList<Timer>(timers)) {
			if (timer.target == target && timer.method.getName().equals(selector)) {
				timers.remove(timer);
				handler.removeCallbacks(timer);
			}
		}
	}

	/** A touch at (x, y) in points from the bottom-left activates the visible menu item under it. */
	public void touchesEnded(float x, float y) {
		if (runningScene != null) {
			touch(runningScene, x, y);
		}
	}

	/** (x, y) is relative to the node's parent; an item's position is its centre, others' their origin. */
	private boolean touch(CCNode node, float x, float y) {
		if (!node.getVisible()) {
			return false;
		}
		x -= node.getPosition().x;
		y -= node.getPosition().y;
		if (node instanceof CCMenuItemImage) {
			if (Math.abs(x) * 2 > node.getContentSize().width * node.getScaleX()
					|| Math.abs(y) * 2 > node.getContentSize().height * node.getScaleY()) {
				return false;
			}
			((CCMenuItemImage) node).activate();
			return true;
		}
		List<CCNode> children = node.getChildren();
		for (int i = children.size() - 1; i >= 0; i--) {
			if (touch(children.get(i), x, y)) {
				return true;
			}
		}
		return false;
	}

	private final class Timer implements Runnable {
		final CCNode target;
		final Method method;
		final long millis;

		Timer(CCNode target, Method method, float interval) {
			this.target = target;
			this.method = method;
			this.millis = (long) (interval * 1000);
		}

		@Override
		public void run() {
			// Posted again before the call, so an unschedule inside the call removes it.
			handler.postDelayed(this, millis);
			try {
				// dt is always the set interval here; cocos2d-android passes the time that
				// actually elapsed.
				method.invoke(target, millis / 1000f);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
