package com.solsatra.android.GAND.GloftROLP.PackageUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.ViewGroup;

import com.solsatra.android.GAND.GloftROLP.PackageUtils.plugins.ActivityPlugin;

import com.solsatra.android.GAND.GloftROLP.FrameworkApplication;

public class AudioListenerPlugin implements ActivityPlugin 
{
    private AudioManager audioManager = null;
    private AudioFocusListener focusListener = null;
    private boolean focusAcquired = false;

    @Override
    public void onPause() 
    {
    	if(focusAcquired)
    	{
    		focusAcquired = false;
            audioManager.abandonAudioFocus(focusListener);
    	}
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        return false;
    }

    @Override
    public void onResume() 
    {        
    }

    @Override
    public void onDestroy() 
    {
    	// Called before each native resume (see ActivityPlugin), so focus is asked for again there.
    	if(audioManager.isMusicActive())
    	{
    		JNIBridge.NativeUserMusicIsPlaying(true);
    	}
    	else
    	{
    		focusAcquired = true;
    		
    		JNIBridge.NativeUserMusicIsPlaying(false);
    		audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    	}        
    }

    @Override
    public void init(Activity mainActivity, ViewGroup mainLayout) 
    {
        audioManager = (AudioManager) FrameworkApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
        focusListener = new AudioFocusListener();
    }

	@Override
	public void onStop() {}
}
