package com.tencent.ysdk.shell.module;

import android.app.Activity;

import com.tencent.ysdk.shell.module.user.UserModule;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Holds the SDK's modules by name. It exists once the SDK has started.
 */
public class ModuleManager {
    private static volatile ModuleManager instance;
    private final Map<String, Module> modules = new LinkedHashMap<String, Module>();

    /**
     * Null until the SDK has started.
     */
    public static ModuleManager getInstance() {
        return instance;
    }

    /**
     * Creates the modules on the first start and hands each start to them. A later start keeps the
     * same module objects, as the APIs cache them.
     */
    public static synchronized void init(Activity activity) {
        if (instance == null) {
            ModuleManager manager = new ModuleManager();
            manager.modules.put("user", new UserModule());
            instance = manager;
        }
        for (Module module : instance.modules.values()) {
            module.init(activity);
        }
    }

    public Module getModuleByName(String name) {
        return modules.get(name);
    }

    public Set<String> getModuleNames() {
        return modules.keySet();
    }
}
