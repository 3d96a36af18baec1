// Stand-in for cocos2d-android's CCLabel: loads its font from the assets as "<font>.ttf" and keeps its
// text and colour. Nothing is drawn.
package org.cocos2d.nodes;

import android.graphics.Typeface;

import org.cocos2d.types.ccColor3B;

public class CCLabel extends CCNode {
	private final Typeface typeface;
	private final float fontSize;
	private String string;
	private ccColor3B color;

	private CCLabel(String text, String font, float size) {
		typeface = Typeface.createFromAsset(CCDirector.sharedDirector().getActivity().getAssets(), font + ".ttf");
		fontSize = size;
		string = text;
	}

	public static CCLabel makeLabel(String text, String font, float size) {
		return new CCLabel(text, font, size);
	}

	public void setString(String text) {
		string = text;
	}

	public String getString() {
		return string;
	}

	public void setColor(ccColor3B color) {
		this.color = color;
	}
}
