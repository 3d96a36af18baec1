// Stand-in for cocos2d-android's CCMenuItemImage: a button sized from its normal image that, when
// activated, calls its target's public method named by the selector with itself as sender.
package org.cocos2d.menus;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;

public class CCMenuItemImage extends CCNode {
	private final CCSprite normalImage;
	private final CCSprite selectedImage;
	private final Object target;
	private final String selector;

	private CCMenuItemImage(String normal, String selected, Object target, String selector) {
		normalImage = CCSprite.sprite(normal);
		selectedImage = CCSprite.sprite(selected);
		this.target = target;
		this.selector = selector;
		setContentSize(normalImage.getContentSize());
	}

	public static CCMenuItemImage item(String normal, String selected, Object target, String selector) {
		return new CCMenuItemImage(normal, selected, target, selector);
	}

	public void activate() {
		try {
			target.getClass().getMethod(selector, Object.class).invoke(target, this);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(selector + " on " + target.getClass(), e);
		}
	}
}
