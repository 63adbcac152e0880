package com.almevio.module.edit.utils;

import android.content.res.Resources;

/**
 * Looks up resources by name in the Resources of a pack, whose ids are not in the app's R.
 */
public class ResourceUtils {

    public static int getIdentifier(Resources resources, String name, String type, String pkg) {
        return resources.getIdentifier(name, type, pkg);
    }

    public static String[] getStringArray(Resources resources, String name, String pkg) {
        return resources.getStringArray(getIdentifier(resources, name, "array", pkg));
    }

    public static float getDimension(Resources resources, String name, String pkg) {
        return resources.getDimension(getIdentifier(resources, name, "dimen", pkg));
    }
}
