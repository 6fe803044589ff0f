/*
 * Creates plugin classes by name through reflection, keeps them in registration order, and passes
 * the activity's result and lifecycle callbacks on to them. initPlugins must run before any
 * dispatch, since each dispatch only walks registered plugins. plugins and pluginNames grow
 * together in registerPlugin, so index i of each refers to the same plugin.
 */
package com.solsatra.android.GAND.GloftROLP.PackageUtils.plugins;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * PluginManager class for managing plugins. 
 *
 */
public class PluginManager {
    
		
	// List of active plugins
	private ArrayList<ActivityPlugin> plugins = null;
	private ArrayList<String> pluginNames =  null;
	

    public PluginManager() {
        if (plugins == null) {
            plugins = new ArrayList<ActivityPlugin>();
            pluginNames =  new ArrayList<String>();
        }
    }
    
   
	
    /**
     * Loads, registers and initializes the plugins with the given class names.
     * @param pActivity
     */
    private void loadPlugins(Activity pActivity, ViewGroup pRoot, String[] classNames) {
    	
    	for(int i=0;i<classNames.length;i++){
    		
    		Class<?> pluginClass = null;
    		String className = classNames[i];
    		ActivityPlugin plugin = null;
    		
    		try {
				// If Class.forName fails, the system class loader is tried; a name neither loader
				// finds is skipped and the loop goes on.
				pluginClass = Class.forName(className);
				
			} catch (ClassNotFoundException e1) {
				e1.printStackTrace();
			}
    				                  
			if (pluginClass == null) {
				try {
					pluginClass = ClassLoader.getSystemClassLoader().loadClass(className);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
					continue;
				}
			}
			
			Object pluginObj = null;
			try {
				// Needs an accessible no-argument constructor; any failure here skips this plugin.
				pluginObj = pluginClass.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}                   
			                    
			// Objects that don't implement ActivityPlugin are dropped without init.
			if (pluginObj instanceof ActivityPlugin) {
			    plugin = (ActivityPlugin)pluginObj;
			    
			
			    // Registration comes before init; if this class name is already registered,
			    // registerPlugin ignores the instance, yet init still runs on it and it gets no
			    // later callbacks.
			    this.registerPlugin(plugin);
			    plugin.init(pActivity,pRoot);
			}
			
    	}
    	  	
    }
    
    /**
     * Iterates over the registered plugin names without checking anything.
     */
    private void verifyPlugins(){
    	
    	for(int i=0;i<pluginNames.size();i++){
    		
    		
    	}
    }
    
    /**
     * Initialize core plugins, then optional plugins
     * @param pActivity
     */
    public void initPlugins(Activity pActivity,ViewGroup pRoot) {
    	
    	this.loadPlugins(pActivity,pRoot,CorePluginList.classNames);
    	this.loadPlugins(pActivity,pRoot,OptionalPluginList.classNames);

    	this.verifyPlugins();
    }
    	
    /**
     * Register a plugin
     * @param plugin
     */
    public void registerPlugin(ActivityPlugin plugin) {
       
     	String pluginClass = plugin.getClass().getName();
    	
    	// Duplicates are judged by class name, so the first instance registered for a class wins.
    	if(!pluginNames.contains(pluginClass)) {
    		plugins.add(plugin);
    		pluginNames.add(pluginClass);
    	}
    }
   
  
    public boolean dispatchActivityResult(int requestCode, int resultCode, Intent intent) {
    	
    	boolean ret = false;
        // The first plugin, in registration order, that returns true claims the result: with three
        // plugins where the second returns true, the third is never asked and true is returned; if
        // none claims it, false is returned.
        for (int i = 0; i < plugins.size(); i++) {
            ActivityPlugin plugin = plugins.get(i);
            if (plugin.onActivityResult(requestCode, resultCode, intent)) {
            	ret = true;
            	break;
            }
        }
        
        return ret;
    }
    
    public void pausePlugins(){
    	// None of the lifecycle loops catches exceptions, so a throwing plugin stops the walk and
    	// later plugins miss the call.
    	for (int i=0;i<plugins.size();i++){
    		ActivityPlugin plugin = plugins.get(i);
    		plugin.onPause();
    	}
    }
    
    public void resumePlugins(){
    	for (int i=0;i<plugins.size();i++){
    		ActivityPlugin plugin = plugins.get(i);
    		plugin.onResume();
    	}
    }
    
    public void stopPlugins(){
    	for (int i=0;i<plugins.size();i++){
    		ActivityPlugin plugin = plugins.get(i);
    		plugin.onStop();
    	}
    }
    
    public void destroyPlugins(){
    	for (int i=0;i<plugins.size();i++){
    		ActivityPlugin plugin = plugins.get(i);
    		plugin.onDestroy();
    	}
    }

    

    
}
