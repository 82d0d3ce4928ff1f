/*
 * Drives a BubblesView from the GLSurfaceView render thread. The first surface-size change
 * triggers setupGL once, and every frame runs update then draw.
 */
package com.lanneto.bubblesview;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class BubblesViewRenderer implements GLSurfaceView.Renderer {

	BubblesView bubblesView;
	boolean intialized;
	
	public BubblesViewRenderer(Context context, BubblesView bubblesView) { 
		this.bubblesView = bubblesView;
	}

	@Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) { 
		//initialization happens in onSurfaceChanged, do nothing
	}
	
	@Override
	public void onDrawFrame(GL10 unused) {
		bubblesView.update();
		bubblesView.draw();
	}
	
	@Override
    public void onSurfaceChanged(GL10 unused, int width, int height) { 
		// The flag keeps later size changes, such as rotation, from rebuilding the world and
		// reloading resources.
		if (!intialized) {
			bubblesView.setupGL();
			intialized = true;
		}
	}
}
