/*
 * Listens for USB broadcasts and writes what they carry to the log; it never acts on them. `init`
 * builds one receiver, registers it on the given context for five actions, then logs whether the
 * device declares the USB host and USB accessory features. Inside the receiver, the action picks
 * which extras are read: an accessory, a device, or the set of connection and function flags.
 */
package com.syterix.mylibbase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.syterix.mylibprintlog.Logger;

public class MyUSBManager {
	private static Logger Log = Logger.getLogger(MyUSBManager.class);
	
    /**
     * Name of extra for {@link #ACTION_USB_STATE}
     */
    public static final String USB_CONNECTED = "connected";
    /**
     * Extra names read from the `ACTION_USB_STATE` broadcast, each as a boolean.
     */
    public static final String USB_CONFIGURED = "configured";

    /**
     * Per-function extras in the USB state broadcast; each one is logged as true or false.
     */
    public static final String USB_FUNCTION_ADB = "adb";
    public static final String USB_FUNCTION_RNDIS = "rndis";
    public static final String USB_FUNCTION_MTP = "mtp";
    public static final String USB_FUNCTION_PTP = "ptp";
    public static final String USB_FUNCTION_AUDIO_SOURCE = "audio_source";
    public static final String USB_FUNCTION_MIDI = "midi";

    public static final String USB_DATA_UNLOCKED = "unlocked";

    /**
     * Added to the filter in `init` and matched by the receiver's last branch.
     */
    public static final String ACTION_USB_STATE ="android.hardware.usb.action.USB_STATE";

    /**
     * Each call registers one more receiver, so calling this twice logs every broadcast twice. The
     * feature checks run after registration and are only logged; they do not stop the receiver
     * from being registered.
     */
    public static void init(Context mContext){
        UsbManager mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.info("action : " + action);
                // Checked before the action branches, so the permission result is logged for any
                // of the five actions that carries it.
                if (intent.hasExtra(UsbManager.EXTRA_PERMISSION_GRANTED)) {
                    boolean permissionGranted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                    Log.info("permissionGranted : " + permissionGranted);
                }
                // Attach and detach share one branch per kind, because both carry the same extra:
                // an accessory here and a device in the next branch.
                if (UsbManager.ACTION_USB_ACCESSORY_ATTACHED.equals(action) || UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(action)) {
                    UsbAccessory accessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
                    Log.info(accessory.toString());
                }else if(UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action) || UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)){
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    Log.info(device.toString());
                }else if(ACTION_USB_STATE.equals(action)){
                    // A missing extra reads as false, so an absent flag and a false flag log the
                    // same.
                    boolean connected = intent.getBooleanExtra(USB_CONNECTED, false);
                    Log.info("connected : " + connected);
                    boolean configured = intent.getBooleanExtra(USB_CONFIGURED, false);
                    Log.info("configured : " + configured);
                    boolean function_adb = intent.getBooleanExtra(USB_FUNCTION_ADB, false);
                    Log.info("function_adb : " + function_adb);
                    boolean function_rndis = intent.getBooleanExtra(USB_FUNCTION_RNDIS, false);
                    Log.info("function_rndis : " + function_rndis);
                    boolean function_mtp = intent.getBooleanExtra(USB_FUNCTION_MTP, false);
                    Log.info("function_mtp : " + function_mtp);
                    boolean usb_function_ptp = intent.getBooleanExtra(USB_FUNCTION_PTP, false);
                    Log.info("usb_function_ptp : " + usb_function_ptp);
                    boolean function_audio_source = intent.getBooleanExtra(USB_FUNCTION_AUDIO_SOURCE, false);
                    Log.info("function_audio_source : " + function_audio_source);
                    boolean function_midi = intent.getBooleanExtra(USB_FUNCTION_MIDI, false);
                    Log.info("function_midi : " + function_midi);
                }
            }
        };

        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
        mIntentFilter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
        mIntentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        mIntentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        mIntentFilter.addAction(ACTION_USB_STATE);
        // Registered without a handler, so `onReceive` runs on the main thread of the context's
        // process.
        mContext.registerReceiver(mUsbReceiver, mIntentFilter);

        boolean hasUsbHost      = mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
        boolean hasUsbAccessory = mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_ACCESSORY);
        Log.info("hasUsbHost : " + hasUsbHost);
        Log.info("hasUsbAccessory : " + hasUsbAccessory);
    }
}
