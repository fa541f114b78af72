/*
 * Before each test sets up the application, the static, non-final fields of the listed classes are
 * reset by reflection, so singletons from an earlier test are not reused. long and int fields get
 * 0 and every other field gets null.
 */
package com.melmevia.gamehall;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Each test starts the app as a new process would: Robolectric keeps one class loader for many
 * tests, so the static state of the app's singletons is cleared before MainApplication is created.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {
    /**
     * The classes are listed by name so that they load through the test's class loader. The list
     * includes Tencent's SDK class.
     */
    private static final String[] CLASSES = {
            "com.melmevia.gamehall.utils.AppUtils",
            "com.melmevia.gamehall.utils.DownloadUtil",
            "com.melmevia.gamehall.utils.Html5Package",
            "com.melmevia.gamehall.utils.Html5Downloader",
            "com.melmevia.gamehall.utils.JsBridge",
            "com.melmevia.gamehall.utils.SdkConfig",
            "com.melmevia.gamehall.utils.SpStore",
            "com.melmevia.gamehall.share.SocialManager",
            "com.melmevia.gamehall.listener.DebouncedClickListener",
            "com.melmevia.gamehall.activity.SandboxActivity",
            "com.tencent.tauth.Tencent",
    };

    @Override
    public void onSetupApplicationState() {
        // The thread's context class loader is used, so the classes reset are the ones that the
        // test code sees.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            for (String name : CLASSES) {
                // The true argument initializes each class first, so its static initializer runs
                // before its fields are overwritten, not after.
                for (Field field : Class.forName(name, true, loader).getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    // Final fields, such as AppUtils.TAG, keep their values.
                    if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                        field.setAccessible(true);
                        Object initial = null;
                        if (field.getType() == long.class) {
                            initial = 0L;
                        } else if (field.getType() == int.class) {
                            initial = 0;
                        }
                        field.set(null, initial);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            // A missing class or a failed field access stops setup, rather than letting the test
            // run on stale state.
            throw new IllegalStateException(e);
        }
    }
}
