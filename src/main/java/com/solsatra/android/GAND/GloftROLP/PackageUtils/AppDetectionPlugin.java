package com.solsatra.android.GAND.GloftROLP.PackageUtils;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.solsatra.android.GAND.GloftROLP.PackageUtils.plugins.ActivityPlugin;

import com.solsatra.android.GAND.GloftROLP.AppDetection;

public class AppDetectionPlugin implements ActivityPlugin 
{
    
	public AppDetectionPlugin()
	{
	}

    @Override
    public void onPause() 
    {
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
    }

    @Override
    public void init(Activity mainActivity, ViewGroup mainLayout) 
    {
    	AppDetection.init(mainActivity);
    }

	@Override
	public void onStop() 
	{
	}
    
    
}
