package com.torlavio.sdk.utils;

import android.content.Context;

public class ResourceHelper {
    /**
     * The id of a resource named as "R.type.name" in the app's package; 0 when there is none.
     */
    public static int getIdentifier(Context context, String name) {
        String[] parts = name.split("\\.");
        if (parts.length != 3) {
            return 0;
        }
        return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
    }
}
