/*
 * Reads Android system properties by reflection on the hidden android.os.SystemProperties class.
 * The singleton's constructor looks up the static get(String) method once and keeps it in a static
 * field; getProperty then invokes it and turns every failure into an empty string.
 */
package ixtaza.geek.com.ixtaza.device;

import android.util.Log;

import java.lang.reflect.Method;

public class SystemPropertyReader {
    private static final String TAG = "d";

    private static SystemPropertyReader instance;
    private static Method propMethod;

    private SystemPropertyReader() {
        Class<?> spClz = loadClassByName("android.os.SystemProperties");
        propMethod = findGetMethod(spClz);
    }

    /**
     * Tries Class.forName, then the system class loader; if both fail it logs and returns null.
     */
    private Class loadClassByName(String name) {
        Class<?> clazz = null;
        try {
            clazz = Class.forName(name);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, e.getMessage());
            try {
                clazz = ClassLoader.getSystemClassLoader().loadClass(name);
            } catch (ClassNotFoundException e1) {
                Log.e(TAG, e1.getMessage());
            }
        }
        return clazz;
    }

    public static SystemPropertyReader getInstance() {
        if (instance == null) {
            synchronized (SystemPropertyReader.class) {
                if (instance == null) {
                    instance = new SystemPropertyReader();
                }
            }
        }
        return instance;
    }

    /**
     * Null when the class is null or has no public get(String); the error is logged.
     */
    private Method findGetMethod(Class clazz) {
        Method getMethod = null;
        try {
            getMethod = clazz != null ? clazz.getMethod("get", String.class) : null;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return getMethod;
    }

    public final String getProperty(String propName) {
        if (propName == null) {
            return "";
        }
        try {
            // The looked-up method is static, so it is invoked with a null receiver.
            Object value = propMethod != null ? propMethod.invoke(null, propName) : null;
            if (value != null) {
                return ((String) value).trim();
            }
            return "";
        } catch (Exception e) {
            return "";
        }
    }

}
