package com.melsanor.qbank.testing;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.lang.reflect.Method;

/**
 * Runner for the app's tests (@RunWith(AppTestRunner.class)).
 * - Starts the server stand-in before any test and sets qbank.server to its url (TestEnv.server()).
 * - Loads io.objectbox (but for io.objectbox.rx), the stubserver package and TestEnv from the JVM's own
 *   class loader instead of each Robolectric sandbox's: a JNI library binds to one class loader, so only
 *   then does the one ObjectBox native library serve every sandbox; and every sandbox sees the same
 *   server. io.objectbox.rx (RxQuery) stays in the sandbox, since it hands out the sandbox's RxJava types.
 * - After each test, AppState.reset() (run inside the sandbox) closes the app's BoxStore and clears
 *   the app's static singletons, since Robolectric keeps a sandbox's statics from test to test.
 */
public class AppTestRunner extends RobolectricTestRunner {
    /** io.objectbox's packages and top-level class names (prefixes), all but rx. */
    private static final String[] OBJECTBOX = {"annotation.", "config.", "converter.", "exception.",
            "flatbuffers.", "ideasonly.", "internal.", "model.", "query.", "reactive.", "relation.", "sync.",
            "tree.", "Box", "Cursor", "DebugFlags", "EntityInfo", "Factory", "InternalAccess", "KeyValueCursor",
            "ModelBuilder", "ObjectClassPublisher", "Property", "Transaction", "TxCallback"};

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        TestEnv.server();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration.Builder builder =
                new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
        for (String name : OBJECTBOX) {
            builder.doNotAcquirePackage("io.objectbox." + name);
        }
        return builder
                .doNotAcquirePackage("stubserver")
                // Robolectric reuses a sandbox whose InstrumentationConfiguration equals this one, and
                // equals() ignores packagesToNotAcquire but compares classesToNotAcquire: naming classes
                // keeps these tests out of a default sandbox that already acquired io.objectbox.
                .doNotAcquireClass("io.objectbox.BoxStore")
                .doNotAcquireClass(TestEnv.class.getName())
                .build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        super.beforeTest(sandbox, method, bootstrappedMethod);
        ClassLoader loader = bootstrappedMethod.getDeclaringClass().getClassLoader();
        Class.forName(AppState.class.getName(), true, loader).getMethod("track").invoke(null);
    }

    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        try {
            ClassLoader sandbox = bootstrappedMethod.getDeclaringClass().getClassLoader();
            Class.forName(AppState.class.getName(), true, sandbox).getMethod("reset").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("resetting app state failed", e);
        } finally {
            super.afterTest(method, bootstrappedMethod);
        }
    }
}
