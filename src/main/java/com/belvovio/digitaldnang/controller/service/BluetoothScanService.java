/*
 * Android bound and started service that runs a repeating Bluetooth LE scan for devices named with
 * the DigitalDNA Key prefix, tracks which stay in range, and alerts the user when the saved device
 * advertises an iBeacon matching a stored region. onStartCommand and the in-app broadcast receiver
 * drive startScan and stopScan, which hand off to scanLeDevice. Results arrive in mLeScanCallback,
 * which fills tempDevices, while a Timer sweep compares tempDevices with devices to report lost
 * devices and then restarts the scan. Matching results go to ScanProcessor on a background thread,
 * which checks monitoredRegions and uses detectedRegions so each region alerts once until that
 * list is cleared. The static bondedDevice and player are shared across instances.
 */
package com.belvovio.digitaldnang.controller.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.RequiresPermission;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.belvovio.ble.BTReaderNG;
import com.belvovio.bms.bit4crash.Bit4Crash;
import com.belvovio.bms.bit4locationmanager.Bit4LocationManager;
import com.belvovio.bms.core.tasks.OnSuccessListener;
import com.belvovio.digitaldnang.DigitalDNAApplication;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.controller.utils.MelodyPlayer;
import com.belvovio.digitaldnang.model.BluetoothDeviceInfo;
import com.belvovio.digitaldnang.model.DeviceLocation;
import com.belvovio.digitaldnang.model.beacon.IBeacon;
import com.belvovio.digitaldnang.model.beacon.Region;
import com.belvovio.digitaldnang.view.HomeActivity;
import com.belvovio.utils.Hex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

import dagger.hilt.android.AndroidEntryPoint;

@AndroidEntryPoint
public class BluetoothScanService extends Hilt_BluetoothScanService {
  private final static String TAG = BluetoothScanService.class.getName();
  /**
   * Delay in milliseconds before the first presence sweep. With SCAN_PERIOD_DURATION as the repeat
   * interval, sweeps run 10 s, 25 s, 40 s and so on after a scan starts.
   */
  private final static Integer SCAN_DURATION = 10000;
  private final static Integer SCAN_PERIOD_DURATION = 15000;
  /**
   * Channel for the find-me alert notification, created right before each alert is posted on
   * Android O and later.
   */
  private final static String NOTIFICATION_CHANNEL_ID = "beacon_notification_channel";

  @Inject
  Bit4Crash crashService;
  @Inject
  Bit4LocationManager locationService;
  /**
   * Platform device of the saved key once it has been seen. Static so getBondedDevice works
   * without a bound instance, and reset to null whenever any tracked device is reported lost.
   */
  private static BluetoothDevice bondedDevice;
  /**
   * Regions that already raised an alert. A region alerts again only after startScan,
   * notifyPhoneFound or updateMonitoredRegions clears this list. It is locked on itself because
   * ScanProcessor touches it from a background thread.
   */
  private final List<Region> detectedRegions = new ArrayList<>();
  private BluetoothAdapter btAdapter;

  private final IBinder mBinder = new LocalBinder();
  private boolean scanning = false;
  private BroadcastReceiver broadcastReceiver;
  /**
   * Devices seen during the previous sweep period. Only the timer sweep reads and rewrites it,
   * while holding the tempDevices lock.
   */
  private List<BluetoothDeviceInfo> devices;
  /**
   * Devices seen since the last sweep, filled by mLeScanCallback. Also serves as the lock object
   * for both device lists.
   */
  private List<BluetoothDeviceInfo> tempDevices;
  /**
   * Regions that beacons are matched against: either empty, or the single region built from saved
   * beacon info.
   */
  private List<Region> monitoredRegions;
  /**
   * Latest start id, passed to stopSelf in onDestroy.
   */
  private int startId = 0;
  /**
   * Melody currently sounding for a find-me alert. It is static, so stopPlayer from any instance
   * silences it.
   */
  private static MelodyPlayer player;
  /**
   * Fires the periodic sweep. scanLeDevice cancels and replaces it on every call.
   */
  private Timer scanTimer;
  /**
   * Time of the last stored location, starting at instance creation. Location fetches are
   * throttled to at most one per 5000 ms after it.
   */
  private final Date lastLocationUpdateTime = new Date();

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    return mBinder;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Log.i(TAG, "onStartCommand");
    Log.i(TAG, "Intent is null " + ((intent == null) ? "YES" : "NO"));
    Log.i(TAG, "startId = " + startId);

    this.startId = startId;

    // The start id doubles as the foreground notification id.
    if (PreferencesManager.getToggleStatusFindMeYourSmartphone()) {
      startForeground(startId);
    }
    Context context = DigitalDNAApplication.getAppContext();
    if (context != null) {
      // Scanning starts only if coarse location was granted. Without it the service still starts
      // but stays idle.
      int hasLocationPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

      if (hasLocationPermission == PackageManager.PERMISSION_GRANTED) {
        startScan();
      }
    }

    // Returns sticky only when find-me is enabled, so the system restarts the service with a null
    // intent after killing it. Otherwise the service stays stopped.
    if (PreferencesManager.getToggleStatusFindMeYourSmartphone()) {
      return START_STICKY;
    } else {
      return START_NOT_STICKY;
    }
  }

  @Override
  public void onCreate() {
    Log.i(TAG, "onCreate");
    devices = new ArrayList<>();
    tempDevices = new ArrayList<>();
    monitoredRegions = new ArrayList<>();
    scanning = false;

    // Lets the app control the running service through broadcasts. Unknown or null actions are
    // ignored.
    broadcastReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (action != null) {
          switch (action) {
            case "start_scan_action":
              startScan();
              break;
            case "stop_scan_action":
              stopScan();
              break;
            case "notify_phone_found_action":
              notifyPhoneFound();
              break;
            case "update_regions_action":
              updateMonitoredRegions();
              break;
            case "stop_player_action":
              stopPlayer();
              break;
            case "service_start_foreground":
              // Here the notification id is fixed at 1001 rather than taken from a start id.
              startForeground(1001);
              break;
            case "service_stop_foreground":
              stopForeground(true);
              break;
            default:
              break;
          }
        }
      }
    };

    IntentFilter filter = new IntentFilter();
    filter.addAction("start_scan_action");
    filter.addAction("stop_scan_action");
    filter.addAction("notify_phone_found_action");
    filter.addAction("update_regions_action");
    filter.addAction("stop_player_action");
    filter.addAction("service_start_foreground");
    filter.addAction("service_stop_foreground");
    // The receiver is not exported, so only broadcasts from this app reach it.
    ContextCompat.registerReceiver(this, broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    super.onCreate();
  }

  @Override
  public void onDestroy() {
    if (broadcastReceiver != null) {
      unregisterReceiver(broadcastReceiver);
    }
    super.onDestroy();
    // Even when no scan is running, stopScan still cancels the sweep timer.
    stopScan();
    stopForeground(true);
    stopSelf(startId);
  }

  public class LocalBinder extends Binder {
    public BluetoothScanService getService() {
      // Return this instance so clients can call public methods
      return BluetoothScanService.this;
    }
  }

  /**
   * Returns the last matched saved device, or null before one is seen or after a sweep reports a
   * loss.
   */
  public static BluetoothDevice getBondedDevice() {
    return bondedDevice;
  }

  /**
   * Posts an ongoing, minimum-priority notification and promotes the service to the foreground
   * under the given id. Below Android O the channel id stays empty, which older platforms ignore.
   */
  private void startForeground(int startId) {
    String channelId = "";
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      channelId = createNotificationChannel("bluetooth_scanner_service", "Bluetooth Scanner Service");
    }

    Notification notification = new NotificationCompat.Builder(this, channelId)
      .setOngoing(true)
      .setSmallIcon(R.drawable.ic_stat_notify)
      .setPriority(NotificationCompat.PRIORITY_MIN)
      .setCategory(Notification.CATEGORY_SERVICE)
      .build();
    startForeground(startId, notification);
  }

  /**
   * Registers a channel with IMPORTANCE_NONE and returns its id for the builder. Creating a
   * channel that already exists does not duplicate it.
   */
  @RequiresApi(Build.VERSION_CODES.O)
  private String createNotificationChannel(String channelId, String channelName) {
    NotificationChannel chan = new NotificationChannel(channelId,
      channelName, NotificationManager.IMPORTANCE_NONE);
    chan.setLightColor(Color.BLUE);
    chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
    NotificationManager service = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
    service.createNotificationChannel(chan);
    return channelId;
  }

  private void startScan() {
    // The list is cleared before the scanning check, so a repeated start request re-arms region
    // alerts even while a scan is already running.
    synchronized (detectedRegions) {
      detectedRegions.clear();
    }
    if (scanning) {
      return;
    }
    Log.d(TAG, String.format("onStartJob %s", new Date().toString()));
    BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);

    // If the Bluetooth system service is unavailable nothing happens, and scanning stays false.
    if (bluetoothManager != null) {
      // Regions are reloaded from preferences on each real start, so changed beacon info takes
      // effect.
      updateMonitoredRegions();
      btAdapter = bluetoothManager.getAdapter();
      scanLeDevice(true);
    }
  }

  private void stopScan() {
    // When idle, only the timer is cancelled; scanLeDevice and the stop broadcast are skipped.
    if (!scanning) {
      if (scanTimer != null) {
        scanTimer.cancel();
      }
      return;
    }
    Log.d(TAG, String.format("stopScan %s", new Date().toString()));
    scanLeDevice(false);
    scanning = false;
  }

  private void stopPlayer() {
    if (player != null) {
      player.stop();
      player = null;
    }
  }

  private void notifyPhoneFound() {
    synchronized (detectedRegions) {
      detectedRegions.clear();
    }
  }

  private void updateMonitoredRegions() {
    synchronized (monitoredRegions) {
      monitoredRegions.clear();
      synchronized (detectedRegions) {
        detectedRegions.clear();
      }
      if (PreferencesManager.hasBeaconInfo()) {
        monitoredRegions.add(new Region("digitaldna",
          "B1741D00-D191-7A10-D9A0-000000000001",
          PreferencesManager.getDeviceMajor(),
          PreferencesManager.getDeviceMinor()));
      }
    }
  }

  // Walks the length-prefixed advertising sections to reach the flag byte of the third one
  private boolean parsePairingAdvertisementData(byte[] advertisingData) {

    // An empty record has no first length byte to read.
    if (advertisingData.length == 0) {
      return false;
    }

    // The first byte is the length of the first section, so the second section's length byte sits
    // just past it. Example: a first byte of 2 gives offset 3.
    int managerDataOffset = (advertisingData[0] & 0xFF) + 1;
    if (managerDataOffset >= advertisingData.length) {
      return false;
    }

    // Skips the second section the same way. Example: if byte 3 holds 4, the third section starts
    // at 3 + 5 = 8.
    int dataOffset = managerDataOffset + ((advertisingData[managerDataOffset] & 0xFF) + 1);
    if (dataOffset >= advertisingData.length) {
      return false;
    }

    // Adds the third section's length without the extra 1, which lands on its last byte. Example:
    // if byte 8 holds 3, the flag is read from byte 11. Each bounds check returns false instead of
    // reading past the array.
    int typeOffset = dataOffset + (advertisingData[dataOffset] & 0xFF);
    if (typeOffset >= advertisingData.length) {
      return false;
    }
    byte typeMask = 1;

    // Only bit 0 of that byte decides the paired state.
    return (advertisingData[typeOffset] & typeMask) == 1;
  }

  private void sendBroadcastMessage(String message) {
    sendBroadcastMessage(message, null);
  }

  /**
   * Sends an implicit broadcast with the given action, adding the device under the device_param
   * extra when one is passed.
   */
  private void sendBroadcastMessage(String message, BluetoothDeviceInfo dev) {
    Intent intent = new Intent();
    intent.setAction(message);
    if (dev != null) {
      intent.putExtra("device_param", dev);
    }
    sendBroadcast(intent);
  }

  @RequiresPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
  private void scanLeDevice(final boolean enable) {
    Log.d(TAG, "scanLeDevice " + enable);
    // Any earlier sweep timer is cancelled for both start and stop, so at most one sweep timer per
    // instance stays scheduled.
    if (scanTimer != null) {
      try {
        scanTimer.cancel();
      } catch (IllegalStateException e) {
        crashService.log(e);
        e.printStackTrace();
      }
    }

    // btAdapter must already have been set by startScan. A null scanner, such as when Bluetooth is
    // off, only logs and leaves scanning unchanged.
    final BluetoothLeScanner bluetoothLeScanner = btAdapter.getBluetoothLeScanner();

    if (bluetoothLeScanner != null) {
      if (enable) {
        Log.d(TAG, "startScan");
        // Each new scan starts with an empty seen list.
        synchronized (tempDevices) {
          tempDevices.clear();
        }
        scanTimer = new Timer();
        scanTimer.scheduleAtFixedRate(new TimerTask() {
          @Override
          public void run() {
            // Each sweep decides which previously seen devices went missing. Example: devices
            // holds A and B and tempDevices holds A and C. Removing tempDevices leaves B, which is
            // reported lost unless BTReaderNG still has a pending connection under its name, in
            // which case it is carried over. devices then becomes A and C, plus any kept B, and
            // tempDevices starts empty for the next period.
            synchronized (tempDevices) {
              devices.removeAll(tempDevices);
              for (BluetoothDeviceInfo dev : devices) {
                if (dev != null) {
                  Log.d(TAG, "Device not discovered " + dev.getName());
                  if (BTReaderNG.getPendingConnection(dev.getName()) != null) {
                    Log.d(TAG, String.format("Device %s not discovered because connected", dev.getName()));
                    tempDevices.add(dev);
                  } else {
                    // Any loss clears bondedDevice, whichever device was lost.
                    bondedDevice = null;
                    sendBroadcastMessage("device_lost_action", dev);
                  }
                }
              }
              devices.clear();
              devices.addAll(tempDevices);
              tempDevices.clear();
            }

            // The scan is stopped and started again on every sweep. When Bluetooth is disabled
            // this step is skipped and the sweep only updates the lists.
            if (btAdapter.isEnabled()) {
              try {
                bluetoothLeScanner.stopScan(mLeScanCallback);
              } catch (NullPointerException npe) {
                crashService.log(npe);
              }

              // With no saved device the filter list is empty, so the restarted scan reports every
              // advertiser. Otherwise results are limited to the saved device.
              List<ScanFilter> scanFilterList = new ArrayList<>();
              BluetoothDeviceInfo d = PreferencesManager.getCurrentDevice();
              if (d != null) {
                scanFilterList.add(buildScanFilter(d));
              }
              ScanSettings scanSettings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                .build();

              try {
                bluetoothLeScanner.startScan(scanFilterList, scanSettings, mLeScanCallback);
              } catch (IllegalStateException e) {
                crashService.log(e);
              }
            }
          }
        }, SCAN_DURATION, SCAN_PERIOD_DURATION);

        // Uses the same filter and settings as the sweep, for the first period before the timer
        // fires.
        List<ScanFilter> scanFilterList = new ArrayList<>();
        BluetoothDeviceInfo d = PreferencesManager.getCurrentDevice();
        if (d != null) {
          scanFilterList.add(buildScanFilter(d));
        }
        ScanSettings scanSettings = new ScanSettings.Builder()
          .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
          .build();

        bluetoothLeScanner.startScan(scanFilterList, scanSettings, mLeScanCallback);

        sendBroadcastMessage("start_scan_notification_action");

        // Set only after startScan returns without throwing. stopScan or onScanFailed clears it
        // again.
        scanning = true;
      } else {
        Log.d(TAG, "stopScan");
        try {
          bluetoothLeScanner.stopScan(mLeScanCallback);
        } catch (NullPointerException npe) {
          crashService.log(npe);
        }

        try {
          // Blocks the calling thread for half a second after stopping, before the stop
          // notification is broadcast. An interrupt is logged, not rethrown.
          Thread.sleep(500);
        } catch (InterruptedException e) {
          crashService.log(e);
          e.printStackTrace();
        }

        sendBroadcastMessage("stop_scan_notification_action");
      }
    } else {
      Log.e(TAG, "bluetoothLeScanner is NULL");
    }
  }

  /**
   * Filters by MAC address when the stored address has valid form, otherwise by the advertised
   * name.
   */
  private ScanFilter buildScanFilter(BluetoothDeviceInfo deviceInfo) {
    ScanFilter.Builder filterBuilder = new ScanFilter.Builder();

    if (BluetoothAdapter.checkBluetoothAddress(deviceInfo.getAddress())) {
      filterBuilder.setDeviceAddress(deviceInfo.getAddress());
    } else {
      filterBuilder.setDeviceName(deviceInfo.getName());
    }
    return filterBuilder.build();
  }

  /**
   * Handles single scan results; batch results get no processing.
   */
  private ScanCallback mLeScanCallback = new ScanCallback() {
    @RequiresPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
    @Override
    public void onScanResult(int callbackType, ScanResult result) {
      super.onScanResult(callbackType, result);

      ScanRecord scanRecord = result.getScanRecord();
      BluetoothDevice device = result.getDevice();
      String deviceName = device.getName();
      Integer rssi = result.getRssi();
      Boolean isPaired = false;

      // Results without advertisement data are ignored.
      if (scanRecord == null) {
        return;
      }
      // Raw-record logging is limited to addresses starting with 8C.
      if (device.getAddress().startsWith("8C")) {
        Log.d(TAG, String.format(Locale.getDefault(), "found device: %s (%s) RSSI=%d, scan Record=%s",
          device.getName(), device.getAddress(), rssi,
          Hex.encodeToString(scanRecord.getBytes())));
      }

      // Only devices whose name starts with DigitalDNA Key are tracked; all others are dropped.
      if (deviceName != null && deviceName.startsWith("DigitalDNA Key")) {
        try {
          // Records shorter than 31 bytes keep isPaired false. A null byte array is logged to the
          // crash service and does not stop the callback.
          if (scanRecord.getBytes().length >= 31) {
            isPaired = parsePairingAdvertisementData(scanRecord.getBytes());
          }
        } catch (NullPointerException npe) {
          crashService.log(npe);
          npe.printStackTrace();
        }

        Log.d(TAG, "DISCOVERED DEVICE (" + deviceName + "): " + isPaired);
        BluetoothDeviceInfo dev = new BluetoothDeviceInfo(device.getName(),
          device.getAddress(),
          rssi,
          isPaired);

        synchronized (tempDevices) {
          // Removing first replaces any entry equal to dev, so the list holds the newest copy
          // once.
          tempDevices.remove(dev);
          tempDevices.add(dev);
        }
        sendBroadcastMessage("device_discovered_action", dev);
        BluetoothDeviceInfo currentDevice = PreferencesManager.getCurrentDevice();
        // Location and find-me handling apply only to the device saved as current.
        if (currentDevice != null && currentDevice.equals(dev)) {
          // If we found the bonded device set the bonded device
          bondedDevice = device;
          // A location is fetched only when the in-app disclosure flag is false and at least 5000
          // ms have passed since the last stored fix. A null location leaves the timestamp
          // unchanged, so the next result tries again.
          if (!PreferencesManager.showInAppDisclosureLocationLastLocation() &&
            (new Date().getTime() >= (lastLocationUpdateTime.getTime() + 5000))) {
            try {
              locationService.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                  @Override
                  public void onSuccess(@Nullable Location location) {
                    if (location != null) {
                      PreferencesManager.setLastLocation(new DeviceLocation(location.getLatitude(),
                        location.getLongitude(),
                        new Date().getTime()));
                      Log.d(TAG,"Updating device position");
                      lastLocationUpdateTime.setTime(new Date().getTime());
                    }
                  }
                })
                .execute();
            } catch (SecurityException se) {
              crashService.log(se);
              se.printStackTrace();
            }
          }
          // Beacon parsing and alerting run off the callback thread, in one AsyncTask per matching
          // result.
          if (PreferencesManager.getToggleStatusFindMeYourSmartphone()) {
            ScanProcessor sp = new ScanProcessor();
            sp.execute(result);
          }
        }
      }
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
      super.onBatchScanResults(results);
    }

    @Override
    public void onScanFailed(int errorCode) {
      Log.d(TAG, "onScanFailed " + errorCode);
      super.onScanFailed(errorCode);
      // Clearing the flag lets a later startScan scan again. The sweep timer is not cancelled
      // here.
      scanning = false;
    }
  };

  /**
   * Parses one scan result as an iBeacon and raises the find-me alert when it matches a monitored
   * region that has not yet alerted.
   */
  private class ScanProcessor extends AsyncTask<ScanResult, Void, Void> {
    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Void doInBackground(ScanResult... devices) {
      ScanResult device = devices[0];
      IBeacon beacon;
      ScanRecord scanRecord = device.getScanRecord();
      if (scanRecord == null) {
        return null;
      }
      // Parse the iBeacon data from the ScanRecord bytes.
      beacon = IBeacon.fromScanData(scanRecord.getBytes(), device.getRssi());
      Date dates = new Date();
      // When fromScanData returns null, no matching or alerting is done.
      if (beacon != null) {
        Log.d(TAG, "iBeacon detected :" + beacon.getProximityUuid() + " " + beacon.getMajor()
          + " " + beacon.getMinor() + " accuracy: " + beacon.getAccuracy() + " proximity: " + beacon.getProximity());


        // Matching reads the shared region list under its lock inside matchingRegions.
        List<Region> matchedRegions = matchingRegions(beacon, monitoredRegions);
        Log.d(TAG, String.format(Locale.getDefault(), "Matched regions %d", matchedRegions.size()));
        synchronized (detectedRegions) {

          if (matchedRegions.size() > 0) {

            // If we obtained regions and they are not contained in the detected regions, perform actions
            if (!detectedRegions.containsAll(matchedRegions)) {
              Log.d(TAG, "Beacon detected");
              // Remove then add records every matched region as alerted without duplicates.
              detectedRegions.removeAll(matchedRegions);
              detectedRegions.addAll(matchedRegions);

              // Any melody still playing is stopped before the new one starts.
              stopPlayer();
              player = new MelodyPlayer();
              player.setMelody(PreferencesManager.getFindMeMelody());
              Log.d(TAG, "Playing melody");
              player.play(BluetoothScanService.this, true);

              NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
              if (nm != null) {
                String title = getString(R.string.findME);
                String message = String.format(Locale.getDefault(), getString(R.string.findMe_message), device.getDevice().getName());

                Intent serviceAlarmIntent = new Intent(getApplicationContext(), HomeActivity.class);
                serviceAlarmIntent.setAction("region_matched_action");
                serviceAlarmIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 0 with FLAG_IMMUTABLE. Tapping the notification opens HomeActivity
                // with region_matched_action, reusing an existing instance at the top.
                PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, serviceAlarmIntent, PendingIntent.FLAG_IMMUTABLE);
                Notification notification = new NotificationCompat.Builder(BluetoothScanService.this)
                  .setContentTitle(title)
                  .setContentText(message)
                  .setSmallIcon(R.drawable.ic_stat_notify)
                  .setAutoCancel(true)
                  .setContentIntent(contentIntent)
                  .setChannelId(NOTIFICATION_CHANNEL_ID)
                  .build();

                // Adds default sound and vibration on top of the builder settings.
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notification.flags |= Notification.FLAG_AUTO_CANCEL;

                // On Android O and later the channel must exist before notify, or the notification
                // is not shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                  NotificationChannel notificationChannel =
                    new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Notification channel", NotificationManager.IMPORTANCE_DEFAULT);
                  nm.createNotificationChannel(notificationChannel);
                }
                // Uses id 0, so each new alert replaces the previous one.
                nm.notify(0, notification);
              }
              sendBroadcastMessage("region_matched_action");
            }
          }
        }
      }
      return null;
    }

    @Override
    protected void onProgressUpdate(Void... voids) {
    }

    @Override
    protected void onPostExecute(Void aVoid) {
    }

    /**
     * Used to check if the scanned iBeacon is inside one or more of the monitored regions
     *
     * @param iBeacon          The scanned iBeacon
     * @param monitoredRegions The list of registered regions to check against
     * @return The list of matched regions
     */
    private synchronized List<Region> matchingRegions(IBeacon iBeacon, Collection<Region> monitoredRegions) {
      List<Region> matchedRegions = new ArrayList<>();

      // Locking the region list keeps updateMonitoredRegions from clearing it mid-iteration.
      synchronized (monitoredRegions) {
        for (Region region : monitoredRegions) {
          if (region.matchesIBeacon(iBeacon)) {
            matchedRegions.add(region);
          } else {
            Log.d(TAG, "This region does not match: " + region);
          }
        }
      }
      return matchedRegions;
    }
  }
}
