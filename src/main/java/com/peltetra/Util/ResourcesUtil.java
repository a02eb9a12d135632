/*
 * Looks up a string resource id by name in the app's own package; getIdentifier returns 0 when no
 * such string exists.
 */
package com.peltetra.Util;

import android.content.Context;

/**
 * 按名称查找应用资源id
 */
public class ResourcesUtil {

    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
