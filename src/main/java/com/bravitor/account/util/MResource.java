/*
 * Looks up a resource id by type and name in the context's package, giving 0 when none exists.
 */
package com.bravitor.account.util;

import android.content.Context;

/**
 * 按名称查找应用包中的资源id
 */
public class MResource {

    public static int getIdByName(Context context, String className, String name) {
        return context.getResources().getIdentifier(name, className, context.getPackageName());
    }
}
