/*
 * Briefly switches mobile data off and back on when it is the active link. reset() checks airplane
 * mode, Wi-Fi and the data state, switches data off and registers the phone-state listener. The
 * listener then turns data back on once the connection drops, and stops listening after it
 * reconnects, with mStep tracking progress. Switching goes through hidden telephony or
 * connectivity methods reached by reflection, chosen by platform version. The listener is
 * registered only by reset(), so the callbacks act only on the state that reset() set.
 */
package com.cyvelia.speedup;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;

public class ResetDataNetwork {
    /**
     * Set by reset(): true when data was connected and is being switched off, which picks the
     * branch the listener takes.
     */
    private boolean isDataEnabled;
    /**
     * Starts at -1 until reset() runs. It is 0 while data is being switched off, 1 after it is
     * switched back on, and 2 once it has reconnected.
     */
    private int mStep = -1;
    PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            // Leaving service aborts the restart by stopping the listener. Data that was
            // switched off and not yet back on is switched on first.
            if (serviceState.getState() != ServiceState.STATE_IN_SERVICE) {
                if (mStep == 0) {
                    toggleDataNetwork(true);
                }
                unregister();
            }
        }

        @Override
        public void onDataConnectionStateChanged(int state) {
            // DATA_UNKNOWN carries no usable state, so it is ignored at every step.
            if (state != TelephonyManager.DATA_UNKNOWN) {
                if (isDataEnabled) {
                    if (mStep != 0) {
                        // Data is connected again after being re-enabled, so the cycle is
                        // complete and listening stops.
                        if (mStep == 1 && state == TelephonyManager.DATA_CONNECTED) {
                            unregister();
                            mStep++;
                        }
                    } else if (state == TelephonyManager.DATA_DISCONNECTED) {
                        // Data went down: turn it back on
                        toggleDataNetwork(true);
                        mStep++;
                    }
                } else if (mStep == 0 && state == TelephonyManager.DATA_CONNECTED) {
                    // When data is not marked as switched off, a connected report at step 0 only
                    // ends listening and advances the step.
                    unregister();
                    mStep++;
                }
            }
        }
    };
    /**
     * Any message turns mobile data on, whatever its contents.
     */
    Handler resetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            toggleDataNetwork(true);
        }
    };
    private Context mContext;
    private ConnectivityManager mCm;
    private TelephonyManager mTm;

    /**
     * If a system service lookup throws, both managers are left null.
     */
    public ResetDataNetwork(Context context) {
        try {
            this.mContext = context;
            this.mCm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            this.mTm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        } catch (Exception e) {
            this.mTm = null;
            this.mCm = null;
        }
    }

    /**
     * LISTEN_NONE stops all callbacks to this listener.
     */
    private void unregister() {
        this.mTm.listen(this.listener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * Returns true only when the hidden ITelephony call completed; any reflection or remote
     * failure is swallowed and yields false. It acts on the default APN type.
     */
    boolean switchState(boolean enable) {
        boolean bRes = false;
        try {
            if (this.mTm != null) {
                Class<? extends TelephonyManager> cTelMan = this.mTm.getClass();
                Method getITelephony = cTelMan.getDeclaredMethod("getITelephony");
                getITelephony.setAccessible(true);
                ITelephony oTelephony = (ITelephony) getITelephony.invoke(this.mTm);
                if (enable) {
                    oTelephony.enableApnType("default");
                } else {
                    oTelephony.disableApnType("default");
                }
                bRes = true;
            }
        } catch (Exception e) {
        }
        return bRes;
    }

    /**
     * Calls the hidden setMobileDataEnabled through reflection. Failures are silently ignored, so
     * callers cannot tell whether data changed.
     */
    private void setMobileDataEnabled(boolean enable) {
        try {
            Method setMobileDataEnabled = this.mCm.getClass().getMethod("setMobileDataEnabled", boolean.class);
            setMobileDataEnabled.setAccessible(true);
            setMobileDataEnabled.invoke(this.mCm, enable);
        } catch (Exception e) {
        }
    }

    private void toggleDataNetwork(boolean enable) {
        // API level 8 and below use the APN switch; newer levels use the ConnectivityManager
        // method.
        if (Build.VERSION.SDK_INT <= 8) {
            switchState(enable);
        } else {
            setMobileDataEnabled(enable);
        }
    }

    public boolean isAirplaneModeOn(Context context) {
        // A missing setting defaults to 0, which reads as off.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    public void reset() {
        // The step is set to 0 before the checks, so a run that does nothing still leaves the
        // counter at 0.
        this.mStep = 0;
        // Nothing happens in airplane mode, when Wi-Fi is active, or when mobile data
        // is not connected.
        if (!isAirplaneModeOn(this.mContext)) {
            NetworkInfo networkinfo = this.mCm.getActiveNetworkInfo();
            if (networkinfo == null || networkinfo.getType() != ConnectivityManager.TYPE_WIFI) {
                if (this.mTm.getDataState() == TelephonyManager.DATA_CONNECTED) {
                    this.isDataEnabled = true;
                    // Listen for service state and data connection state changes
                    this.mTm.listen(this.listener, PhoneStateListener.LISTEN_SERVICE_STATE
                            | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
                    // isDataEnabled was just set true, so this switches data off; the listener
                    // turns it back on.
                    toggleDataNetwork(!this.isDataEnabled);
                    return;
                }
                // On a non-Wi-Fi link with data not connected, there is nothing to cycle.
                this.isDataEnabled = false;
            }
        }
    }

    /**
     * Unlike the other switches, failures here reach the caller as exceptions.
     */
    public void TelephonyAidl(boolean dataconnectivity) throws Exception {
        TelephonyManager tm = (TelephonyManager) this.mContext.getSystemService(Context.TELEPHONY_SERVICE);
        Class<?> c = Class.forName(tm.getClass().getName());
        Method m = c.getDeclaredMethod("getITelephony");
        m.setAccessible(true);
        ITelephony telephonyService = (ITelephony) m.invoke(tm);
        if (dataconnectivity) {
            telephonyService.enableDataConnectivity();
        } else {
            telephonyService.disableDataConnectivity();
        }
    }
}
