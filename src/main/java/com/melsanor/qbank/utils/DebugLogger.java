/*
 * Prints an object to standard output for debugging. A null object prints the remark followed by
 * "null". Any other object is serialized to pretty-printed JSON with Gson, prefixed with the
 * remark and class name, and a marker is put at the start of every line.
 */
package com.melsanor.qbank.utils;

import java.lang.reflect.Field;

/** Log打印类 */
public class DebugLogger {
    public static void log(String remark, Object obj) {
        if (obj == null) {
            System.out.println("====[MyLocat][" + remark + "]: " + obj);
        } else {
            Class<?> clazz = obj.getClass();
            Field[] fields = clazz.getDeclaredFields();
            String objJson = "";
            try {
                objJson += "\n==== {";
                for (Field field : fields) {
                    field.setAccessible(true);
                    objJson += "\n====    " + field.getName() + ": " + field.get(obj) + ",";
                }
                objJson += "\n==== }";
            } catch (IllegalAccessException e) {
                objJson += e;
                e.printStackTrace();
            }

            objJson = new com.google.gson.GsonBuilder().setPrettyPrinting().create().toJson(obj);
            objJson = ("[MyLocat][" + remark + "]: "+ clazz.getName() + ": " + objJson)
                    .replaceAll("^|\\n", "\n====# ");
            System.out.println(objJson);
        }
    }

    public static void log(Object obj) {
        // An empty remark prints as "[MyLocat][]".
        log("", obj);
    }
}
