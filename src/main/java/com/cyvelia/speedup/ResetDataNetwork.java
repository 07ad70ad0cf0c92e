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

/**
 * Restarts mobile data in steps: it switches data off, waits for the connection to drop, switches
 * data back on, and waits until data is connected again.
 */
public class ResetDataNetwork {
    private boolean isDataEnabled;
    /**
     * The steps of the restart are 0 (waiting for the drop), 1 (waiting for reconnection) and 2
     * (done). The value is -1 before any reset.
     */
    private int mStep = -1;
    PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            // Leaving STATE_IN_SERVICE aborts the restart by stopping the listener. Data that was
            // switched off and not yet back on is switched on first.
            if (serviceState.getState() != 0) {
                if (ResetDataNetwork.this.mStep == 0) {
                    ResetDataNetwork.this.toggleDataNetwork(true);
                }
                ResetDataNetwork.this.unregister();
            }
        }

        @Override
        public void onDataConnectionStateChanged(int state) {
            if (state != -1) {
                if (ResetDataNetwork.this.isDataEnabled) {
                    if (ResetDataNetwork.this.mStep != 0) {
                        // Data is DATA_CONNECTED again after being re-enabled, so the cycle is
                        // complete and listening stops.
                        if (ResetDataNetwork.this.mStep == 1 && state == 2) {
                            ResetDataNetwork.this.unregister();
                            ResetDataNetwork resetDataNetwork = ResetDataNetwork.this;
                            resetDataNetwork.mStep = resetDataNetwork.mStep + 1;
                        }
                    } else if (state == 0) {
                        // Data went down: turn it back on
                        ResetDataNetwork.this.toggleDataNetwork(true);
                        ResetDataNetwork resetDataNetwork2 = ResetDataNetwork.this;
                        resetDataNetwork2.mStep = resetDataNetwork2.mStep + 1;
                    }
                } else if (ResetDataNetwork.this.mStep == 0 && state == 2) {
                    ResetDataNetwork.this.unregister();
                    ResetDataNetwork resetDataNetwork3 = ResetDataNetwork.this;
                    resetDataNetwork3.mStep = resetDataNetwork3.mStep + 1;
                }
            }
        }
    };
    /**
     * Any message re-enables mobile data, whatever it contains.
     */
    Handler resetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ResetDataNetwork.this.toggleDataNetwork(true);
        }
    };
    private Context mContext;
    private ConnectivityManager mCm;
    private TelephonyManager mTm;

    public ResetDataNetwork(Context context) {
        try {
            this.mContext = context;
            this.mCm = (ConnectivityManager) context.getSystemService("connectivity");
            this.mTm = (TelephonyManager) context.getSystemService("phone");
        } catch (Exception e) {
            this.mTm = null;
            this.mCm = null;
        }
    }

    private void unregister() {
        this.mTm.listen(this.listener, 0);
    }

    /**
     * Toggles the default APN through the hidden ITelephony binder. Every failure is swallowed, so
     * true means only that the call completed.
     */
    boolean switchState(boolean enable) {
        boolean bRes = false;
        TelephonyManager telMan = this.mTm;
        try {
            if (telMan != null) {
                Class<? extends TelephonyManager> cTelMan = this.mTm.getClass();
                Method getITelephony = cTelMan.getDeclaredMethod("getITelephony", new Class[0]);
                getITelephony.setAccessible(true);
                ITelephony oTelephony = (ITelephony) getITelephony.invoke(this.mTm, new Object[0]);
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
     * Calls a hidden ConnectivityManager method. Failures are ignored and nothing is reported.
     */
    private void setMobileDataEnabled(boolean flag) {
        try {
            Method setMobileDataEnabled = this.mCm.getClass().getMethod("setMobileDataEnabled", Boolean.TYPE);
            ConnectivityManager connectivitymanager = this.mCm;
            setMobileDataEnabled.setAccessible(true);
            setMobileDataEnabled.invoke(connectivitymanager, Boolean.valueOf(flag));
        } catch (Exception e) {
        }
    }

    private void toggleDataNetwork(boolean flag) {
        // API 8 and earlier use the APN switch. Later releases use setMobileDataEnabled.
        if (Build.VERSION.SDK_INT <= 8) {
            switchState(flag);
        } else {
            setMobileDataEnabled(flag);
        }
    }

    public boolean isAirplaneModeOn(Context context) {
        // A missing setting reads as 0, which counts as airplane mode off.
        int i = Settings.System.getInt(context.getContentResolver(), "airplane_mode_on", 0);
        return i != 0;
    }

    public void reset() {
        boolean z = true;
        this.mStep = 0;
        // Nothing happens in airplane mode, when Wi-Fi (TYPE_WIFI) is active, or when mobile data
        // is not connected.
        if (!isAirplaneModeOn(this.mContext)) {
            NetworkInfo networkinfo = this.mCm.getActiveNetworkInfo();
            if (networkinfo == null || networkinfo.getType() != 1) {
                if (this.mTm.getDataState() == 2) {
                    this.isDataEnabled = true;
                    // Listen for service state and data connection state changes
                    this.mTm.listen(this.listener, 65);
                    // isDataEnabled was just set to true, so this always switches data off. The
                    // listener switches it back on.
                    if (this.isDataEnabled) {
                        z = false;
                    }
                    toggleDataNetwork(z);
                    return;
                }
                this.isDataEnabled = false;
            }
        }
    }

    /**
     * Unlike switchState, any reflection or binder failure here reaches the caller.
     */
    public void TelephonyAidl(boolean dataconnectivity) throws Exception {
        TelephonyManager tm = (TelephonyManager) this.mContext.getSystemService("phone");
        Class<?> c = Class.forName(tm.getClass().getName());
        Method m = c.getDeclaredMethod("getITelephony", new Class[0]);
        m.setAccessible(true);
        ITelephony telephonyService = (ITelephony) m.invoke(tm, new Object[0]);
        if (dataconnectivity) {
            telephonyService.enableDataConnectivity();
        } else {
            telephonyService.disableDataConnectivity();
        }
    }
}
