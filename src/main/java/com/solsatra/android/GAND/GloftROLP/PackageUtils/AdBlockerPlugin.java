package com.solsatra.android.GAND.GloftROLP.PackageUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.ArrayMap;
import android.view.ViewGroup;

import com.solsatra.android.GAND.GloftROLP.PackageUtils.plugins.ActivityPlugin;
import android.webkit.WebView;

import com.solsatra.android.GAND.GloftROLP.GLUtils.SUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ProxySelector;

import org.apache.http.HttpHost;

public class AdBlockerPlugin implements ActivityPlugin 
{
    private ProxyBypassSelector proxySelector = null;

    private static Object getFieldValueSafely(Field field, Object obj)
    throws IllegalAccessException
    {
        boolean oldAccessibleValue = field.isAccessible();
        field.setAccessible(true);
        Object result = field.get(obj);
        field.setAccessible(oldAccessibleValue);
        return result;
    }
    
    
    public static String[] getProxyDetails()
    {
        String hostname = null;
        String port = null;
        String decription = null;

        try {
            hostname = System.getProperty("http.proxyHost");
            port = System.getProperty("http.proxyPort");
        } catch ( Exception e) {
        }

        if (hostname != null) {
            return new String[] { hostname, port, decription };
        }
        else return null;
    }
    
    public static boolean setProxyForWebview(WebView webview)
    {
       boolean proxySet = false;
       int sdkVersion = Build.VERSION.SDK_INT;
       if (sdkVersion <= Build.VERSION_CODES.HONEYCOMB_MR2) proxySet = setProxyUpToHC(webview, "", 0);
       else if (sdkVersion <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) proxySet = setProxyICS(webview, "", 0);
       else if (sdkVersion <= Build.VERSION_CODES.JELLY_BEAN_MR2) proxySet = setProxyJB(webview, "", 0);

       else proxySet = setProxyKKPlus(webview, "", 0, "android.app.Application");

       return proxySet;
    }
    
    

    /**
     * Set Proxy for ICS SDK.
     *
     * @param webview      web view to update
     * @param proxyAddress proxy IP
     * @param proxyPort    proxy port
     * 
     */
    public static boolean setProxyICS(WebView webview, String proxyAddress, int proxyPort)
    {
        try {
            Class jwcjb = Class.forName("android.webkit.JWebCoreJavaBridge");
            Class wv = Class.forName("android.webkit.WebView");
            Class wvc = Class.forName("android.webkit.WebViewCore");
            Class bf = Class.forName("android.webkit.BrowserFrame");
            Class pp = Class.forName("android.net.ProxyProperties");

            // Create parameter arguments
            Object proxyProperties = pp.getConstructor(
                        String.class,  int.class, String.class)
                    .newInstance(proxyAddress,//host
                                 proxyPort,//port
                                 null);//exclusion list

            // webViewcore
            Field wvcF = wv.getDeclaredField("mWebViewCore");
            Object webViewcore = getFieldValueSafely(wvcF, webview);

            // browser frame
            Field bfF = wvc.getDeclaredField("mBrowserFrame");
            Object browserFrame = getFieldValueSafely(bfF, webViewcore);

            // JWebCoreJavaBridge
            Field nibF = bf.getDeclaredField("sJavaBridge");
            Object ni = getFieldValueSafely(nibF, browserFrame);

            // Inject proxy properties to the network interface
            Method updateProxyM = jwcjb.getDeclaredMethod("updateProxy",
                    Class.forName("android.net.ProxyProperties"));
            updateProxyM.invoke(ni, proxyProperties);

            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    private static boolean setProxyJB(WebView webview, String proxyAddress, int proxyPort)
    {
        try {
            Class wvcl = Class.forName("android.webkit.WebViewClassic");
            Class wv = Class.forName("android.webkit.WebView");
            Class wviCh = Class.forName("android.webkit.WebViewCore");
            Class bf = Class.forName("android.webkit.BrowserFrame");
            Class jwcjb = Class.forName("android.webkit.JWebCoreJavaBridge");

            Object mWebView = wvcl.getDeclaredMethod("fromWebView", wv).invoke(null, webview);
            Field f = wvcl.getDeclaredField("mWebViewCore");
            Object mWebViewCore = getFieldValueSafely(f, mWebView);
            f = wviCh.getDeclaredField("mBrowserFrame");
            Object mBrowserFrame = getFieldValueSafely(f, mWebViewCore);
            f = bf.getDeclaredField("sJavaBridge");
            Object sJavaBridge = getFieldValueSafely(f, mBrowserFrame);

            Class ppclass = Class.forName("android.net.ProxyProperties");
            Constructor ppcont = ppclass.getConstructor(String.class, int.class, String.class);
            Method m = jwcjb.getDeclaredMethod("updateProxy", ppclass);
            m.invoke(sJavaBridge, ppcont.newInstance(proxyAddress, proxyPort, null));
            return true;
        } catch (Exception ex)
        {
        }
        return false;
    }
    
    @SuppressLint("NewApi")
    private static boolean setProxyKKPlus(WebView wv, String proxyAddress, int proxyPort, String actOnClass)
    {
    	Context context = SUtils.getApplicationContext();
        System.setProperty("http.proxyHost", proxyAddress);
        System.setProperty("http.proxyPort", proxyPort + "");
        System.setProperty("https.proxyHost", proxyAddress);
        System.setProperty("https.proxyPort", proxyPort + "");
        
        try
        {
	        java.lang.Class c = java.lang.Class.forName(actOnClass);
	        java.lang.reflect.Field loadedApkField = c.getField("mLoadedApk");
	        loadedApkField.setAccessible(true);
	        Object loadedApk = loadedApkField.get(context);
	        java.lang.reflect.Field receiversField = Class.forName("android.app.LoadedApk").getDeclaredField("mReceivers");
            receiversField.setAccessible(true);
	        ArrayMap receivers = (ArrayMap) receiversField.get(loadedApk);
	            for (Object receiverMap : receivers.values()) {
	                for (Object rec : ((ArrayMap) receiverMap).keySet()) {
	                    Class clazz = rec.getClass();
	                    if (clazz.getName().contains("ProxyChangeListener")) {
	                        Method onReceiveMethod = clazz.getDeclaredMethod("onReceive", Context.class, Intent.class);
	                        Intent intent = new Intent(android.net.Proxy.PROXY_CHANGE_ACTION);
	                        onReceiveMethod.invoke(rec, context, intent);
	                    }
	                }
	            }
	       return true;
        }
        catch(Exception ex)
        {
        	StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            String t = sw.toString();
        }
        
        return false;
    }

    /**
     * Set Proxy for pre- ICS sdk.
     *
     * @param webview      web view whose context is used
     * @param proxyAddress current proxy address
     * @param proxyPort    current proxy port
     * 
     */
    private static boolean setProxyUpToHC(WebView webview, String proxyAddress, int proxyPort)
    {
        HttpHost proxyServer = new HttpHost(proxyAddress, proxyPort);
        Field networkF = null;
        Field requestQueueF = null;

        try {
            Class networkC = Class.forName("android.webkit.Network");
            if (networkC == null) return false;
            Object newNetwork = networkC
                    .getMethod("getInstance", Context.class)
                    .invoke(networkC,  webview.getContext());
            if (newNetwork == null) return false;

            networkF = networkC.getDeclaredField("mRequestQueue");
            Object mRequestQueue = getFieldValueSafely(networkF, newNetwork);
            if (mRequestQueue == null) return false;

            requestQueueF = Class.forName("android.net.http.RequestQueue").getDeclaredField("mProxyHost");
            boolean oldAccessible = requestQueueF.isAccessible();

            try {
                requestQueueF.setAccessible(true);
                requestQueueF.set(mRequestQueue, proxyServer);
            } catch (Exception ex) {
            } finally {
                requestQueueF.setAccessible(oldAccessible);
            }

            return true;
        } catch (Exception ex) {
        }
        return false;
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
    	String[] proxyDetails = getProxyDetails();
        if(proxyDetails != null)
        {
        	if(this.proxySelector == null)
        	{
        		this.proxySelector = new ProxyBypassSelector(ProxySelector.getDefault());
	            ProxySelector.setDefault(this.proxySelector);
        	}
        }
    }

    @Override
    public void init(Activity mainActivity, ViewGroup mainLayout) 
    {
    	String[] proxyDetails = getProxyDetails();
        if(proxyDetails != null)
        {
        	if(this.proxySelector == null)
        	{
        		this.proxySelector = new ProxyBypassSelector(ProxySelector.getDefault());
	            ProxySelector.setDefault(this.proxySelector);
        	}
        }
    }

	@Override
	public void onStop() {}
}
