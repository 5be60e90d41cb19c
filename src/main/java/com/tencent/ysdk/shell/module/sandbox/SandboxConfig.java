package com.tencent.ysdk.shell.module.sandbox;

import com.tencent.ysdk.shell.framework.config.Config;

public class SandboxConfig {
    /**
     * True when the settings say the game runs in the sandbox (YSDK_SANDBOX_ENV=true).
     */
    public static boolean isSandboxEnv() {
        return Boolean.parseBoolean(Config.readConfig("YSDK_SANDBOX_ENV", "false"));
    }
}
