// Stand-in for cocos2d-android's CCLabel: loads its font from the assets as "<font>.ttf" and keeps its
// text. Nothing is drawn.
package org.cocos2d.nodes;

import android.graphics.Typeface;

import org.cocos2d.types.ccColor3B;

public class CCLabel extends CCNode {
	private final Typeface typeface;
	private String string;

	private CCLabel(String text, String font, float size) {
		typeface = Typeface.createFromAsset(CCDirector.sharedDirector().getActivity().getAssets(), font + ".ttf");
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

	/** The colour belongs to the drawing, which this stand-in leaves out. */
	public void setColor(ccColor3B color) {
	}
}
