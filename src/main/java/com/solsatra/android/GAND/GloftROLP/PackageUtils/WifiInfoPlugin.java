/*
 * Periodically scans for wifi networks and sends native code a JSON result with a status code.
 * EnableWifiScanner schedules scanTask on one background thread every scanIntervalSeconds; each
 * run, while enabled and not paused, rechecks the wifi service, wifi state and location
 * permission, then either starts a scan or reports what it can. With permission, a registered
 * broadcast receiver hears that scan results are ready and queues resultTask on the same thread,
 * which merges connected and scanned wifi info. All state is static and shared by the lifecycle
 * callbacks, the scheduler thread and the receiver, and init must run first because every path
 * reads activity.
 */
package com.solsatra.android.GAND.GloftROLP.PackageUtils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsatra.android.GAND.GloftROLP.PackageUtils.plugins.ActivityPlugin;

public class WifiInfoPlugin implements ActivityPlugin
{
   /**
    * Set by init; every system-service lookup and receiver registration goes through it.
    */
   private static Activity activity;

   private static WifiManager wifiManager = null;
   private static ScanResultReceiver scanReceiver = null;
   /**
    * One worker thread runs both the periodic scanTask and the receiver's resultTask, so the two
    * never overlap.
    */
   private static ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
   /**
    * Non-null while the periodic task is scheduled; EnableWifiScanner checks it to avoid
    * scheduling twice.
    */
   private static ScheduledFuture scanFuture = null;

   private static long scanIntervalSeconds = 60;
   /**
    * Holds one of the codes listed at GetWifiScannerStatus and is sent with every result.
    */
   private static int scannerStatus = -1;

   /**
    * Scans run only while enabled is true and paused is false. onResume sets paused
    * false and onStop sets it true.
    */
   private static volatile boolean enabled = false;
   private static volatile boolean paused = true;
   /**
    * Keeps the receiver from being registered twice or unregistered when it is not registered.
    */
   private static volatile boolean receiverRegistered = false;

   /// Appends the SSID and BSSID of the connected wifi, if any
   static public void AppendCurrentWifiInfo( JSONObject result, WifiInfo wifiInfo)
   {
      try {
         // Any exception, such as a null activity, wifiInfo or network info, is swallowed; result
         // is only written at the end, so it stays unchanged.
         ConnectivityManager conManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
         NetworkInfo wifiNetwork = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

         JSONObject json = new JSONObject();
         boolean success = wifiNetwork.isConnected();

         if (!wifiInfo.getSSID().isEmpty() && success)
         {
            json.put("SSID", wifiInfo.getSSID());
            success = true;
         }

         if (!wifiInfo.getBSSID().isEmpty() && success)
         {
            json.put("BSSID", wifiInfo.getBSSID());
            success = true;
         }

         // success always equals the connection state, so a connected wifi with empty SSID and
         // BSSID still adds an empty connected_wifi object, and a disconnected one adds nothing.
         if(success) {
            result.put("connected_wifi", json);
         }
      } catch (Exception e)
      {
      }
   }

   /// Appends the sorted list of scanned wifis
   static public void AppendScannedWifiInfo(JSONObject result, List<ScanResult> scanResults)
   {
      // sort results
      try {
         // Sorts the caller's list in place by SSID, then BSSID; if sorting throws, the list is
         // used in its current order.
         Collections.sort(scanResults, new Comparator<ScanResult>() {
            @Override
            public int compare(ScanResult lhs, ScanResult rhs) {
               int res = lhs.SSID.compareTo(rhs.SSID);
               if (res == 0)
                  res = lhs.BSSID.compareTo(rhs.BSSID);
               return res;
            }
         });
      }
      catch (Exception e)
      {}

      try
      {
         JSONArray wifisArr = new JSONArray();
         boolean hasAny = false;
         for (ScanResult scanResult : scanResults)
         {
            JSONObject json = new JSONObject();
            boolean success = false;
            // An entry is kept if any of SSID, BSSID or venue is non-empty; an entry with all
            // three empty is dropped.
            if (!scanResult.SSID.isEmpty())
            {
               json.put("SSID", scanResult.SSID);
               success = true;
            }

            if (!scanResult.BSSID.isEmpty())
            {
               json.put("BSSID", scanResult.BSSID);
               success = true;
            }

            // venueName exists only from API 23 (M), and a scan result may leave it null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
               String venueStr = scanResult.venueName == null ? "" : scanResult.venueName.toString();
               if(!venueStr.isEmpty()) {
                  json.put("Venue", venueStr);
                  success = true;
               }
            }

            if(success) {
               wifisArr.put(json);
               hasAny = true;
            }
         }

         if (hasAny) {
            result.accumulate("available_wifis", wifisArr);
         }
      }
      catch (Exception e)
      { }
   }

   static class ScanResultReceiver extends BroadcastReceiver
   {
      /**
       * Runs on the scheduler thread, reads the latest scan results and sends them with the
       * current status.
       */
      final Runnable resultTask = new Runnable()
      {
         public void run()
         {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            List<ScanResult> scanResults = wifiManager.getScanResults();

            JSONObject result = new JSONObject();
            AppendCurrentWifiInfo(result, wifiInfo);
            AppendScannedWifiInfo(result, scanResults);

            JNIBridge.SetWifiScannerResult(scannerStatus, result.toString());
         }
      };


      public void onReceive(Context c, Intent intent)
      {
         // Only queues the work, so gathering the results does not run on the thread that delivers
         // the broadcast.
         scheduler.submit(resultTask);
      }
   }


   /// Disable wifi scanner
   static public void DisableWifiScanner()
   {
      // cancel(true) stops later runs and may interrupt a run in progress.
      if (scanFuture != null)
      {
         scanFuture.cancel(true);
         scanFuture = null;
      }

      // Must come before enabled is cleared, because UnregisterScannerReceiver only acts while
      // enabled is true.
      UnregisterScannerReceiver();

      enabled = false;
      scannerStatus = -1;
      // Native code gets a final empty result with status -1.
      JNIBridge.SetWifiScannerResult(scannerStatus, "{}");
   }


   /// Enable wifi scanner
   static public void EnableWifiScanner()
   {
      enabled = true;
      // The first run starts with no delay; calling again while scheduled only sets enabled.
      if (scanFuture == null)
      {
         scanFuture = scheduler.scheduleAtFixedRate(scanTask, 0, scanIntervalSeconds, TimeUnit.SECONDS);
      }
   }

   /// Get wifi scanner status
   ///  -1 - scanner is disabled
   ///   0 - scanner is running
   ///   1 - no permission to start scanner
   ///   2 - wifi is not enabled
   ///   3 - wifi service is not available
   static public int GetWifiScannerStatus()
   {
      return scannerStatus;
   }


   // Setup wifi scanner components and check current status
   static private void InitializeWifiScanner()
   {
      // Checks run in order and the first failure sets the status: no service 3, wifi off 2, no
      // location permission 1, otherwise 0; an exception also gives 3.
      if(false == enabled)
      {
         scannerStatus = -1;
         return;
      }

      try {
         // The wifi manager is looked up once and cached.
         if (wifiManager == null) {
            wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
         }

         if (wifiManager == null) {
            scannerStatus = 3;
            return;
         }

         if (WifiManager.WIFI_STATE_ENABLED != wifiManager.getWifiState()) {
            scannerStatus = 2;
            return;
         }

         boolean hasPermission = PermissionPlugin.isLocationPermissionEnabled();
         if (!hasPermission) {
            scannerStatus = 1;
         } else {
            // A new receiver is created only while none is registered, so a registered one is
            // never replaced.
            if (!receiverRegistered) {
               scanReceiver = new ScanResultReceiver();
               RegisterScannerReceiver();
            }
            scannerStatus = 0;
         }
      }
      catch (Exception e)
      {
         scannerStatus = 3;
      }
   }


   /// Scan task to execute at regular intervalls
   static private final Runnable scanTask = new Runnable()
   {
      public void run()
      {
         // Skips the work while disabled or stopped, but the schedule keeps ticking and the next
         // run checks again.
         if(enabled && !paused) {
            InitializeWifiScanner();

            // Status 2 or 3 sends an empty result; status 1 falls through to the else branch,
            // where permission is checked again.
            if (2 == scannerStatus || 3 == scannerStatus) {
               JNIBridge.SetWifiScannerResult(scannerStatus, "{}");
            }
            else
            {
               if (PermissionPlugin.isLocationPermissionEnabled()) {
                  // The results arrive later through ScanResultReceiver, not from this call.
                  wifiManager.startScan();
               } else {
                  // Without location permission only the connected wifi is reported, with the
                  // status set just before.
                  WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                  JSONObject result = new JSONObject();
                  AppendCurrentWifiInfo(result, wifiInfo);
                  JNIBridge.SetWifiScannerResult(scannerStatus, result.toString());
               }
            }
         }
      }
   };

   static private void RegisterScannerReceiver()
   {
      // Needs a wifi manager and a receiver, and skips if one is already registered.
      if(enabled && wifiManager != null && scanReceiver != null && !receiverRegistered)
      {
         activity.registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
         receiverRegistered = true;
      }
   }

   static private void UnregisterScannerReceiver() {
      if(enabled && receiverRegistered && wifiManager != null && scanReceiver != null && receiverRegistered)
      {
         activity.unregisterReceiver(scanReceiver);
         receiverRegistered = false;
      }
   }

   @Override
   public void init( Activity act , ViewGroup layout )
   {
      // Assigns the static field, so the activity of the last instance initialized is shared by
      // the whole class.
      this.activity = act;
   }

   @Override
   public void onResume()
   {
      // Only clears the pause flag; the schedule is left running, so scanning resumes at the next
      // tick.
      paused = false;
   }

   @Override
   public boolean onActivityResult( final int requestCode, final int resultCode, final Intent data ) {
      return false;
   }

   @Override
   public void onPause() {
   }

   @Override
   public void onStop() {
      // onPause leaves scanning running; only onStop pauses it.
      paused = true;
   }

   @Override
   public void onDestroy() {
   }
}
