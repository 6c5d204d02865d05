/*
 * Resolves SDK resource ids by reflection on the nested R classes; for example getId("btn_pay")
 * reads the static int btn_pay of R$id. A missing class or field is logged through YDLogger.user
 * and gives 0.
 */
package com.bravitor.account.util;

/**
 * 按名称查找SDK的资源id，经由 com.bravitor.account.R
 */
public class ResUtils {

    public static int getId(String name) {
        return getResId("id", name);
    }

    public static int getLayout(String name) {
        return getResId("layout", name);
    }

    public static int getDrawable(String name) {
        return getResId("drawable", name);
    }

    private static int getResId(String type, String name) {
        try {
            return Class.forName("com.bravitor.account.R$" + type).getField(name).getInt(null);
        } catch (Exception e) {
            YDLogger.user("resource not found: " + type + "/" + name);
            return 0;
        }
    }
}
