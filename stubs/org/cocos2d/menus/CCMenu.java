// Stand-in for cocos2d-android's CCMenu: a layer holding menu items; the director hands it touches.
package org.cocos2d.menus;

import org.cocos2d.layers.CCLayer;

public class CCMenu extends CCLayer {
	public static CCMenu menu(CCMenuItemImage... items) {
		CCMenu menu = new CCMenu();
		for (CCMenuItemImage item : items) {
			menu.addChild(item);
		}
		return menu;
	}
}
