/*
 * Keeps one process-wide controller for the background Bluetooth scan service and talks to that
 * service through broadcasts. startService launches the service and stores its intent, and that
 * intent also serves as the flag that the service is running. startScan, stopScan,
 * notifyPhoneFound and updateMonitoredRegions return at once while it is null, so startService has
 * to run first. stopScan records the calling context as owner, and later non-forced startScan
 * calls from any other context are ignored. The crash reporter is looked up through Hilt only when
 * a start or stop fails.
 */
package com.belvovio.digitaldnang.controller.manager;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.belvovio.bms.bit4crash.Bit4Crash;
import com.belvovio.digitaldnang.DigitalDNAApplication;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.service.BluetoothScanService;
import com.belvovio.digitaldnang.controller.task.AsyncTaskResult;
import com.belvovio.digitaldnang.controller.task.CryptokiAsyncTask;
import com.belvovio.digitaldnang.controller.task.SimpleConnectionTask;
import com.belvovio.digitaldnang.di.modules.CrashHandlerEntryPoint;

import dagger.hilt.android.EntryPointAccessors;

/**
 *
 * Manages the background Bluetooth scan service on any component
 */
public class BluetoothServiceManager {

    private static final int SERVICE_BIND_TIMEOUT = 5000;

    /**
     * Created eagerly, so serviceIntent and owner are shared by every caller in the process.
     */
    private static BluetoothServiceManager instance = new BluetoothServiceManager();

    public static BluetoothServiceManager getInstance() {
        return instance;
    }

    /**
     * The context that last stopped the scan. While it is set, only that context may restart the
     * scan without force.
     */
    private Context owner = null;


    private Intent serviceIntent = null;




    private Bit4Crash crashService ;

    /**
     * Resolves Bit4Crash from the application component on first use. Later calls reuse the stored
     * instance.
     */
    private  void initCrashService( Context context)
    {
        if( crashService  == null )
        {
            crashService = EntryPointAccessors.fromApplication(context.getApplicationContext(), CrashHandlerEntryPoint.class).crashService();
        }
    }


    /**
     * Starts the service (no scanner start implied)
     *
     * @param context any context
     */
    public void  startService(final Context context) {


        if (serviceIntent == null) {
            try {
                // The intent is assigned before the start call and cleared again if the start
                // below throws.
                serviceIntent = new Intent(context, BluetoothScanService.class);
                // On Android O and later, the service is started in the foreground only when the
                // find-my-smartphone toggle is on. Otherwise, and on older versions, it is started
                // normally. A plain start from the background on O and later throws
                // IllegalStateException, which the catch below handles.
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O   && PreferencesManager.getToggleStatusFindMeYourSmartphone() )
                    context.startForegroundService(serviceIntent);
                else
                    context.startService(serviceIntent);


            } catch (IllegalStateException e) {
                // Clearing the intent lets a later call try again. It also keeps the scan commands
                // from being broadcast to a service that never started.
                serviceIntent = null;
                initCrashService( context );
                crashService.log( e );
                e.printStackTrace();
            }
        }

    }

    /**
     * Stops the service
     *
     * @param context any context
     */
    public void stopService( final Context context) {
        if (serviceIntent != null) {
            try {
                context.stopService(serviceIntent);
                // The intent is cleared only after stopService returns normally. If stopping
                // throws, the manager keeps treating the service as running.
                serviceIntent =  null ;
            } catch (Exception e ) {
                initCrashService( context );
                crashService.log( e );
                e.printStackTrace();
            }
        }

    }

    /**
     * Starts the scan for the given owner's context
     *
     * @param context - The context that request the start
     */
    public void startScan(Context context) {
        startScan(context, false);
    }

    /**
     * Starts the scan for the given owner's context
     *
     * @param context - The context that request the start
     * @param force - Force the scan start
     */
    public void startScan(Context context, boolean force) {
        // Example: context A calls stopScan, so owner becomes A. startScan(B) then returns
        // silently, while startScan(B, true) sends the command. Before any stop, owner is null and
        // any context may start the scan.
        if (!force && owner != null && !owner.equals(context))
            return;

        if (serviceIntent == null)
            return;

        Intent intent = new Intent();
        intent.setAction("start_scan_action");
        // The command carries nothing but its action string, so whatever receiver is registered
        // for that exact action performs the start.
        context.sendBroadcast(intent);
    }

    /**
     * Stops the scan for the given owner's context
     *
     * @param context - The context that request the stop
     */
    public void stopScan(Context context) {
        if (serviceIntent == null)
            return;

        Intent intent = new Intent();
        intent.setAction("stop_scan_action");
        context.sendBroadcast(intent);
        // Ownership is taken after the stop broadcast is sent, whether or not a scan was running.
        owner = context;
    }

    public void startScan() {
        // Uses the application context. If stopScan() without arguments was the last stop, that
        // context is the owner, and an activity's startScan(context) without force is ignored.
        startScan(DigitalDNAApplication.getAppContext());
    }


    public void stopScan() {
        stopScan(DigitalDNAApplication.getAppContext());
    }

    public void startForeground( Context context) {
        // Unlike the scan commands, the two foreground commands are broadcast even when
        // startService has not run.
        Intent intent = new Intent();
        intent.setAction("service_start_foreground");
        context.sendBroadcast(intent);
    }

    public void stopForeground( Context context) {
        Intent intent = new Intent();
        intent.setAction("service_stop_foreground");
        context.sendBroadcast(intent);

    }



    /**
     * Broadcasts stop_player_action first. When a bonded device is known, it then opens a silent
     * connection and sends notify_phone_found_action only after that task completes. Without a
     * bonded device, only the stop broadcast goes out.
     */
    public void notifyPhoneFound( final Activity context) {
        if (serviceIntent == null)
            return;
        else {
            Intent intent = new Intent();
            intent.setAction("stop_player_action");
            context.sendBroadcast(intent);
        }

        BluetoothDevice bluetoothDevice = BluetoothServiceManager.getInstance().getBondedDevice();
        if (bluetoothDevice != null) {
            SimpleConnectionTask task = new SimpleConnectionTask(context, context.getString(R.string.wait));
            task.setSilentMode(true);
            task.setTaskCompletedListener( new CryptokiAsyncTask.OnTaskCompletedListener()
            {
                @Override
                public void taskCompleted(AsyncTaskResult invocationResult) {
                    Intent intent = new Intent();
                    intent.setAction("notify_phone_found_action");
                    context.sendBroadcast(intent);
                }
            });
            task.execute(bluetoothDevice);
        }
    }

    public void updateMonitoredRegions(Context context) {
        if (serviceIntent == null)
            return;

        Intent intent = new Intent();
        intent.setAction("update_regions_action");
        context.sendBroadcast(intent);
    }

    public BluetoothDevice getBondedDevice() {
        return BluetoothScanService.getBondedDevice();
    }


}
