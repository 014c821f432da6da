package com.example.samplesep2p_appsdk;

import android.content.Context;
import android.util.AttributeSet;

/** Shows a played-back SD-card recording the way TouchedViewGL shows live video; taps do nothing here. */
public class TouchedViewPlayBackGL extends TouchedViewGL implements TouchedViewGL.ITouchViewGL,
		TouchedViewGL.ITouchViewGLDoubleClick {
	public TouchedViewPlayBackGL(Context context, AttributeSet attrs) {
		super(context, attrs);
		setiTouchView(this);
		setiTouchViewGLDoubleClick(this);
	}

	public void touchviewglDown() {
	}

	public void touchviewgldouble(TouchedViewGL view) {
	}
}
