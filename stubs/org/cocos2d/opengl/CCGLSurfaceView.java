// Stand-in for cocos2d-android's CCGLSurfaceView: a plain View that draws nothing (the renderer is
// not rebuilt) and hands each finished touch to the director in cocos2d points, from the bottom-left.
package org.cocos2d.opengl;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import org.cocos2d.nodes.CCDirector;

public class CCGLSurfaceView extends View {
	public CCGLSurfaceView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			CCDirector.sharedDirector().touchesEnded(event.getX(), getHeight() - event.getY());
		}
		return true;
	}
}
