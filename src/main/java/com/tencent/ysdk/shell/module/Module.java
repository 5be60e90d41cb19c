package com.tencent.ysdk.shell.module;

import android.app.Activity;

/**
 * A part of the SDK that ModuleManager holds under a name.
 */
public abstract class Module {
    /**
     * Called by each start of the SDK with the game's Activity that started it.
     */
    public abstract void init(Activity activity);
}
