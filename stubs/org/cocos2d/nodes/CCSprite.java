// Stand-in for cocos2d-android's CCSprite: opens its image from the assets of the director's activity
// and takes the image's pixel size as its content size. Nothing is drawn; a missing asset fails loudly.
package org.cocos2d.nodes;

import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.cocos2d.types.CGSize;

public class CCSprite extends CCNode {
	protected CCSprite(String path) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		try (InputStream in = CCDirector.sharedDirector().getActivity().getAssets().open(path)) {
			BitmapFactory.decodeStream(in, null, bounds);
		} catch (IOException e) {
			throw new IllegalArgumentException("cannot open asset " + path, e);
		}
		setContentSize(CGSize.make(bounds.outWidth, bounds.outHeight));
	}

	public static CCSprite sprite(String path) {
		return new CCSprite(path);
	}
}
