/*
 * Runs RootChecker's su-binary and Xposed checks on the test host and expects both to find
 * nothing.
 */
package com.zalbera.button.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class RootCheckerTest {
    // This host has neither /system/xbin/which nor XposedBridge.jar.
    @Test
    public void answersNoRootAndNoXposedHere() {
        assertFalse(RootChecker.hasSuBinary());
        // null stands for no Xposed version found.
        assertNull(RootChecker.getXposedVersion(RuntimeEnvironment.getApplication()));
    }
}
