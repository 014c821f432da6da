package com.example.samplesep2p_appsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

// The GL view of a recording played from the camera's SD card (VideoPlayBackActivity): draws the I420 frames
// like TouchedViewGL, without its gestures (no PTZ and no tap listeners during playback).
public class TouchedViewPlayBackGL extends TouchedViewGL
{
	public TouchedViewPlayBackGL(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		return false;
	}
}
