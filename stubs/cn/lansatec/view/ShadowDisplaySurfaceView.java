/*
 * STAND-IN for the device's display: Robolectric's SurfaceView holder has no Surface, so this
 * shadow gives it a valid one. The view's own surface callbacks then open, preview and release
 * Robolectric's camera as on a device. Test and example code only.
 */
package cn.lansatec.view;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowDisplaySurfaceView extends ShadowSurfaceView {
	private final DisplayHolder holder = new DisplayHolder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Override
	public FakeSurfaceHolder getFakeSurfaceHolder() {
		return holder;
	}

	static class DisplayHolder extends FakeSurfaceHolder {
		private Surface surface;

		@Override
		public Surface getSurface() {
			if (surface == null) {
				surface = new Surface(new SurfaceTexture(0));
			}
			return surface;
		}
	}
}
