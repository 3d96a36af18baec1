// Stand-in for cocos2d-android's ccColor3B: an RGB colour, each part 0..255.
package org.cocos2d.types;

public class ccColor3B {
	public int r;
	public int g;
	public int b;

	public ccColor3B(int r, int g, int b) {
		this.r = r;
		this.g = g;
		this.b = b;
	}
}
