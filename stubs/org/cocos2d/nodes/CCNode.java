// Stand-in for cocos2d-android's CCNode: keeps the node tree (children by z, parent, tag), position,
// scale, visibility and content size, and schedules its selectors through the director. Nothing is drawn.
package org.cocos2d.nodes;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCNode {
	private final List<CCNode> children = new ArrayList<CCNode>();
	private CCNode parent;
	private int zOrder;
	private int tag;
	private CGPoint position = CGPoint.make(0, 0);
	private float scaleX = 1;
	private float scaleY = 1;
	private boolean visible = true;
	private CGSize contentSize = CGSize.make(0, 0);

	public void addChild(CCNode child) {
		addChild(child, 0);
	}

	/** Children stay sorted by z; among equal z, the one added last comes last (on top). */
	public void addChild(CCNode child, int z) {
		int index = children.size();
		while (index > 0 && children.get(index - 1).zOrder > z) {
			index--;
		}
		child.zOrder = z;
		child.parent = this;
		children.add(index, child);
	}

	public void removeFromParentAndCleanup(boolean cleanup) {
		// Neither onExit nor cleanup runs here; cocos2d-android calls onExit on a running child
		// and, when cleanup is true, stops its actions and scheduled selectors.
		if (parent != null) {
			parent.children.remove(this);
			parent = null;
		}
	}

	public void removeAllChildren(boolean cleanup) {
		for (CCNode child : children) {
			child.parent = null;
		}
		children.clear();
	}

	/** Called by the director when this node's scene is replaced or ended. */
	public void onExit() {
		for (CCNode child : new ArrayList<CCNode>(children)) {
			child.onExit();
		}
	}

	/** Calls the public method selector(float dt) every interval seconds on the main looper. */
	public void schedule(String selector, float interval) {
		CCDirector.sharedDirector().schedule(this, selector, interval);
	}

	public void unschedule(String selector) {
		CCDirector.sharedDirector().unschedule(this, selector);
	}

	public List<CCNode> getChildren() {
		return children;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public int getTag() {
		return tag;
	}

	public void setPosition(CGPoint position) {
		this.position = position;
	}

	public CGPoint getPosition() {
		return position;
	}

	public void setScale(float scale) {
		scaleX = scale;
		scaleY = scale;
	}

	public void setScaleX(float scale) {
		scaleX = scale;
	}

	public void setScaleY(float scale) {
		scaleY = scale;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean getVisible() {
		return visible;
	}

	public CGSize getContentSize() {
		return contentSize;
	}

	protected void setContentSize(CGSize size) {
		contentSize = size;
	}
}
