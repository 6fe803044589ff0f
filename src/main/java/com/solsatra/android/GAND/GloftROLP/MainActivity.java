/*
 * Hosts a native game on a SurfaceView. onCreate loads the native library and builds the layout,
 * then setupGame creates the input and lifecycle helpers and initializes native code. The ready
 * flag then lets lifecycle, focus, input, surface and activity-result callbacks reach those
 * helpers. Pause and resume can come from lifecycle calls or from window focus changes, and paused
 * and focusLost keep the delegate from being paused or resumed twice. Finishing kills the process,
 * optionally scheduling a relaunch first, and a QA setting can add a billing test panel whose
 * listener classes call back into the methods at the end.
 */
package com.solsatra.android.GAND.GloftROLP;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.buongiorno.wrapper.StartActivity;
import com.buongiorno.wrapper.SuperStartActivity;
import com.buongiorno.wrapper.billing.BillingHelper;
import com.buongiorno.wrapper.billing.SkuDetail;
import com.buongiorno.wrapper.util.Utils;
import com.solsatra.android.GAND.GloftROLP.GLUtils.CutoutHelper;
import com.solsatra.android.GAND.GloftROLP.GLUtils.LowProfileListener;
import com.solsatra.android.GAND.GloftROLP.GLUtils.SUtils;
import com.solsatra.android.GAND.GloftROLP.GLUtils.TopLayer;
import com.solsatra.android.GAND.GloftROLP.PackageUtils.JNIBridge;
import com.solsatra.android.GAND.GloftROLP.PackageUtils.UtilsBatteryStateReceiver;
import com.solsatra.android.GAND.GloftROLP.PackageUtils.UtilsNetworkStateReceiver;
import com.solsatra.android.GAND.GloftROLP.PackageUtils.delegate.ActivityLifecycleDelegate;
import com.solsatra.android.GAND.GloftROLP.PackageUtils.delegate.InputEventHandler;

import java.util.ArrayList;

public class MainActivity extends SuperStartActivity implements SurfaceHolder.Callback {	
	public Intent savedIntent;
	/**
	 * Static receivers registered in every onResume and unregistered in every onPause, so the
	 * registration count stays balanced.
	 */
	private static UtilsNetworkStateReceiver networkReceiver = new UtilsNetworkStateReceiver();
	private static UtilsBatteryStateReceiver batteryReceiver = new UtilsBatteryStateReceiver();
	/**
	 * Set by finishWithRestart and read once by restartOrExit when the activity finishes.
	 */
	private boolean restartRequested = false;	
	/**
	 * False until setupLayout completes and again once finishing begins. Callbacks that reach the
	 * helpers or native code check it first.
	 */
	private boolean ready;
	private boolean paused = false;
	/**
	 * True only when the current pause came from a window focus loss, so only a focus gain, not
	 * onResume, resumes it through onWindowFocusChanged.
	 */
	private boolean focusLost = false;
	private RelativeLayout rootLayout = null;
	private SurfaceView surfaceView = null;
	private InputEventHandler inputHandler = null;
	private ActivityLifecycleDelegate lifecycleDelegate = null;
	/**
	 * Set at the start of onCreate, so getActivityContext returns null before the first creation.
	 */
	public static MainActivity instance = null;
	public CutoutHelper cutoutHelper = null;

	public static Activity getActivityContext(){
		return instance;
	}
	
	private void setupGame() {
		// The helpers are created before native init, and rootLayout must already exist because
		// the lifecycle delegate is given it.
		initHelpers();
		initNative();
		LowProfileListener.ActivateImmersiveMode(this);
	}
	
	private void initHelpers() {
		inputHandler = new InputEventHandler();
		lifecycleDelegate = new ActivityLifecycleDelegate();
		lifecycleDelegate.init(this, rootLayout);
	}
	
	private void initNative() {
		JNIBridge.NativeInit();
	}
		
	//GL APP
	@Override
	protected void onPause(){		
		super.onPause();
		// Pausing only when not already paused prevents a second onPause on the delegate. Clearing
		// focusLost hands the resume to onResume instead of the focus path.
		if(ready && !paused) {
			paused = true;
			focusLost = false;
			lifecycleDelegate.onPause();
		}
		// When finishing, ready drops first so later callbacks skip the helpers, and the process
		// is then ended.
		if(isFinishing()) {
			ready = false;
			restartOrExit();
		}
		unregisterReceiver(networkReceiver);
		unregisterReceiver(batteryReceiver);
	}

	@Override
	protected void onResume(){		
		super.onResume();
		// The delegate is resumed on every onResume once ready, including the first one right
		// after onCreate, not only after a matching pause.
		if(ready) {
			paused = false;
			lifecycleDelegate.onResume();
		}
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		registerReceiver(batteryReceiver, UtilsBatteryStateReceiver.getIntentFilter());
	}
	
	/**
	 * A requested restart schedules the same launch intent about 900 ms of wall-clock time ahead,
	 * with new-task and clear-task flags, before the process ends.
	 */
	private void restartOrExit() {
		// schedule a restart of the app when restartRequested is true
		if (restartRequested) {
			AlarmManager mgr = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
			PendingIntent intent = PendingIntent.getActivity(this, 0, new Intent(getIntent()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK), PendingIntent.FLAG_IMMUTABLE);
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 900, intent);
		}
		// kill the process
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1) {
			Utils.kill(android.os.Process.myPid());
			return;
		}
		Utils.exit(0);
	}
	
	//GL Messages
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that arrive before setup finishes or after finishing starts are dropped.
		if(ready) {
			lifecycleDelegate.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// Get window's size
		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		final int w = dm.widthPixels;
		final int h = dm.heightPixels;		
		// First lock the orientation 
		lockLandscape(true);				
		ready = false;		
			
		// From API 28, content may extend into the short-edge display cutout area.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);
		}

		// Load the Game Library
		System.loadLibrary("Game");	
		// Finally open the setup layout and  start the game
		setupLayout();
	}	

	private static class OrientationClickListener implements View.OnClickListener {
	    private Activity activity;

	    public OrientationClickListener(Activity activity) {
	        this.activity = activity;
	    }

	    @Override
	    public void onClick(View v) {
	        int orientation;
	    	    int viewId = v.getId();
	        if (viewId == R.string.GP_DENIED_CN) {
            		orientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED;
	        } else if (viewId == R.string.GP_DENIED_DE) {
	            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
	        } else if (viewId == R.string.GP_DENIED_EN) {
	            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
	        } else if (viewId == R.string.GP_DENIED_ES) {
	            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	        } else if (viewId == R.string.GP_DENIED_ES_LATAM) {
	            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
	        } else if (viewId == R.string.GP_DENIED_FR) {
	            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
	        } else if (viewId == R.string.GP_DENIED_IT) {
	            orientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
	        } else {
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
	        activity.setRequestedOrientation(orientation);
	    }
	}
	
	private void setupLayout(){
		// Background layout
		rootLayout = new RelativeLayout(this);
		// the GL Surface
		surfaceView = new SurfaceView(this);
		// This activity receives the surface callbacks, and they forward to native code only once
		// ready is true.
		surfaceView.setEnabled(true);
		surfaceView.setFocusable(true);
		surfaceView.setFocusableInTouchMode(true);
		SurfaceHolder sh = surfaceView.getHolder();
		sh.addCallback(this);
		
		rootLayout.addView(surfaceView);		
		// The billing panel is added only when the override setting BILLING_TEST reads exactly
		// "1". Any other value or a missing setting leaves it out.
		if ("1".equals(SUtils.getOverriddenSetting("/sdcard/Android/data/com.solsatra.android.GAND.GloftROLP/files/qaTestingConfigs.txt", "BILLING_TEST"))) addBillingPanel();
		setContentView(rootLayout);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			// cutoutHelper is replaced on every insets dispatch and stays null until the first
			// one, or always on releases before API 28.
			rootLayout.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
				@Override
				public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
					cutoutHelper = new CutoutHelper(insets.getDisplayCutout());
					return insets;
				}
			});
		}

		TopLayer.SetContainer(rootLayout);
		FrameworkApplication.getContext(this);
		
		// Finally setup the game
		setupGame();
		// Set last, so every setup step has finished before callbacks start reaching the helpers.
		ready = true;
	}
	
	//Thread Safe Utils
	public void finishWithRestart(boolean requestRestart) {
		// The flag is written on the calling thread, then finish runs on the UI thread. onPause
		// later sees isFinishing and acts on the flag in restartOrExit.
		restartRequested = requestRestart;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				finish();
			};
		});		
	}
	
	public void moveToBackground() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {			
				moveTaskToBack(true);
			}
		});
	}
	
	public void setKeepScreenOnAsync(final boolean keepOn)
	{
		// Posted to the UI thread because surfaceView may only be changed there, which lets native
		// or worker threads call this.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				applyKeepScreenOn(keepOn);				
			}
		});
	}
	
	private void applyKeepScreenOn(boolean keepOn) {
		surfaceView.setKeepScreenOn(keepOn);
	}
	
	public void lockLandscape(boolean landscape) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// hide navigation bar/softkeys
		if (hasFocus) {
			LowProfileListener.ActivateImmersiveMode(this);
		}
		// Example: focus loss sets paused and focusLost. A following onPause skips the delegate,
		// and onResume resumes it and clears paused, so a later focus gain does nothing. If
		// onPause comes first instead, focusLost stays false and only onResume resumes.
		if(hasFocus && paused && focusLost) {
			paused = false;
			focusLost = false;
			lifecycleDelegate.onResume();
		} else if(!hasFocus && ready && !paused) {			
			paused = true;
			focusLost = true;
			lifecycleDelegate.onPause();
		}
	}
	
	//Input Events here..
	
	@Override
	public boolean onGenericMotionEvent(MotionEvent ev) {
		if(ready) {
			if(inputHandler.handleGenericMotion(ev)) {
				return true;
			}
		}
		return super.onGenericMotionEvent(ev);		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Runs for every key press, even before setup is ready.
		LowProfileListener.onKeyDown(this, keyCode);
		if(ready) {
			if(inputHandler.handleKeyDown(keyCode, event)) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(ready) {
			if(inputHandler.handleKeyUp(keyCode, event)) {
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(ready) {
			// Events the handler does not claim, or any event before ready, go to the default
			// handling.
			if(inputHandler.handleTouch(event)) {
				return true;
			}
		}
		return super.onTouchEvent(event);		
	}

	
	//Surface Events
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {		
		if(ready) {
			// Passes the current surface and its size to native code on every change. Destruction
			// passes a null surface with 0×0 in the same call.
			JNIBridge.NativeSurfaceChanged(holder.getSurface(), width, height);		
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {		
		if(ready) {
			JNIBridge.NativeSurfaceChanged(null,0,0);
		}
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Forwarded whether or not setup has finished.
		JNIBridge.NotifyTrimMemory(level);
	}

	//Billing test panel
	public SkuDetail selectedSkuDetails = null;

	private void addBillingPanel() {
		// Inflated against rootLayout for its layout params but attached only at the end. The same
		// ListView is shared by the details, consume and purchases listeners.
		View panel = getLayoutInflater().inflate(R.layout.billing_panel, rootLayout, false);
		ListView listView = panel.findViewById(R.id.billing_list);
		panel.findViewById(R.id.billing_auth).setOnClickListener(new AuthClickListener(this));
		panel.findViewById(R.id.billing_sku_details).setOnClickListener(new SkuDetailsClickListener(this, listView));
		panel.findViewById(R.id.billing_buy).setOnClickListener(new BuyClickListener(this));
		panel.findViewById(R.id.billing_consume).setOnClickListener(new ConsumePurchaseClickListener(this, listView));
		panel.findViewById(R.id.billing_purchases).setOnClickListener(new RetrievePurchasesClickListener(this, listView));
		panel.findViewById(R.id.billing_manage_subs).setOnClickListener(new ManageSubsClickListener(this));
		rootLayout.addView(panel);
	}

	// The three fetching calls run off the UI thread and post the list refresh to it.
	public void retriveSkuDetails(String packageName, ListView listView) {
		runOnUiThread(new ListRefreshRunnable(this, listView, BillingHelper.getSkuDetails(packageName)));
	}

	public void retrievePurchases(String packageName, ListView listView) {
		runOnUiThread(new ListRefreshRunnable(this, listView, BillingHelper.getPurchases(packageName)));
	}

	public void consumePurchase(String packageName, String title, String productId, ListView listView) {
		// Consuming runs before the purchases are fetched again, so the refreshed list reflects
		// the consumption.
		BillingHelper.consumePurchase(packageName, productId);
		runOnUiThread(new ListRefreshRunnable(this, listView, BillingHelper.getPurchases(packageName)));
	}

	public void refreshLvContent(ListView listView, ArrayList items) {
		// Each refresh installs a new single-choice adapter and a new item listener, replacing the
		// previous list contents.
		listView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, items));
		listView.setOnItemClickListener(new SkuItemClickListener(this));
	}

	/**
	 * Opens the store's subscription page for this app's own package name in a viewing activity.
	 */
	public void manageSubs() {
		StartActivity.startActivity(this, new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/account/subscriptions?package=" + getPackageName())));
	}
}
