/*
 * An Application subclass that holds one Context, stored by setContext and returned by getContext.
 */
package com.cyvelia.speedup;

import android.app.Application;
import android.content.Context;

public class SpeedUP extends Application {
    private Context context;

    public void setContext(Context c) {
        this.context = c;
    }

    public Context getContext() {
        return this.context;
    }
}
