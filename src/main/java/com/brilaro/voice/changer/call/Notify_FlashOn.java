package com.brilaro.voice.changer.call;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.SystemClock;

import java.io.IOException;

/**
 * Blinks the torch: on for time_on ms, then off for time_off ms. repeat 0 loops until the process
 * ends. Otherwise it runs repeat cycles, e.g. 3 × (500 + 500) ms = 3 s, then marks itself
 * finished.
 */
public class Notify_FlashOn implements Runnable
{
	private Camera camera;
	private Parameters params;
	private boolean isFlashOn = false;
	private volatile boolean finished = false;
	private int repeat=0;
	private int time_off=200;
	public int time_on=200;
	
	public Notify_FlashOn(int timeon,int timeoff, int timesrepeat)
	{
		time_on=timeon;
		time_off=timeoff;
		repeat=timesrepeat;
	}
	
	/**
	 * True until stop() is called or a counted run ends, including before the thread has started.
	 */
	public boolean isRunning(){
		if(finished)
			return false;
		return true;
	}
	
	@Override
	public void run()
	{
		finished=false;
		if(repeat==0)
		{
			// Keeps looping while stopped so that start() can resume flashing
			while(true)
			{
				if(finished)
				{
					offFlash();
				}
				else if(!finished)
				{
					// Exceptions, such as Camera.open failing while the camera is busy, are
					// dropped and the next pass tries again.
					try {
						onFlash();
						SystemClock.sleep(time_on);
						offFlash();
						SystemClock.sleep(time_off);
					} catch (Exception e) {
					}
							
				}
			}			
		}
		else if(repeat!=0)
		{
			try {
				for(int i=0;i<repeat;i++)
				{
						onFlash();
						SystemClock.sleep(time_on);
						offFlash();
						SystemClock.sleep(time_off);
						
				}				
			} catch (Exception e) {
			}
			finished=true;

		}
	}

	public void set_repeat(int repeat)
	{
		this.repeat=repeat;
	}
	
	public void set_timeoff(int time_off)
	{
		this.time_off=time_off;
	}
	
	public void set_timeon(int time_on)
	{
		this.time_on=time_on;
	}
	
	public void stop()
	{
		this.finished=true;
	}
	

	
	public void start()
	{
		this.finished=false;
	}
	
	public void onFlash()
	{
			// The camera is opened on every flash and released by offFlash, so it is held for one
			// cycle at a time. If it refuses the torch, it is released here at once.
			camera = Camera.open();
			try {
				Parameters p = camera.getParameters();
				p.setFlashMode(Parameters.FLASH_MODE_TORCH);
				camera.setParameters(p);

				// Preview needs a surface to draw to. This texture gives it one without any visible
				// view.
				SurfaceTexture surfaceTexture = new SurfaceTexture(0);
				try
				{
					camera.setPreviewTexture(surfaceTexture);
				}
				catch (IOException e)
				{
				}

				camera.startPreview();
			} catch (RuntimeException e) {
				camera.release();
				camera = null;
				throw e;
			}
	}
	
	public void offFlash() {

		if (camera != null) {
			try {
				Parameters parameter = camera.getParameters();
				parameter.setFlashMode(Parameters.FLASH_MODE_OFF);
				camera.setParameters(parameter);
				camera.stopPreview();
			} finally {
				camera.release();
				camera = null;
			}
		}
	}
}
