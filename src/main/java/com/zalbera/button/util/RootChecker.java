/*
 * Two static probes for device modification: one looks for the Xposed framework jar and reads its
 * version through reflection, and the other runs "which su". Both swallow errors and report
 * absence, as null or false, instead of throwing.
 */
package com.zalbera.button.util;

import android.content.Context;

import dalvik.system.DexClassLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public final class RootChecker {
    public static Integer getXposedVersion(Context ctx) {
        try {
            File file = new File("/system/framework/XposedBridge.jar");
            if (file.exists()) {
                File dex = ctx.getDir("dex", Context.MODE_PRIVATE);
                // The optimized dex goes into the app's private "dex" directory.
                DexClassLoader cl = new DexClassLoader(file.getPath(), dex.getPath(), null, ClassLoader.getSystemClassLoader());
                Class<?> xposedHelper = cl.loadClass("de.robv.android.xposed.XposedBridge");
                Method getXVersion = xposedHelper.getDeclaredMethod("getXposedVersion");
                if (!getXVersion.isAccessible()) {
                    getXVersion.setAccessible(true);
                }
                // The method is invoked with a null target, as a static call, and the result is
                // cast to Integer; any reflection failure falls through to the null return.
                return (Integer) getXVersion.invoke(null);
            }
        } catch (Exception e) {
            // do nothing
        }
        return null;
    }

    public static boolean hasSuBinary() {
        Process process = null;
        try {
            String[] command = { "/system/xbin/which", "su" };
            process = Runtime.getRuntime().exec(command);
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Any line of output counts as found; when which prints nothing, readLine returns null
            // at the end of the stream.
            return in.readLine() != null;
        } catch (Throwable t) {
            return false;
        } finally {
            if (process != null) {
                // Destroying the process in finally ends the child process on every return path.
                process.destroy();
            }
        }
    }
}
