package com.melsanor.qbank.testing;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

import io.objectbox.BoxStore;

/**
 * Runs inside the test's sandbox after each test (AppTestRunner): what a new process would start
 * without. Robolectric gives each test a new Application, data directory and preferences, but keeps
 * the statics of the app's classes for the next test in the same sandbox.
 */
public final class AppState {
    /**
     * Static fields that hold a context, a login or a screen of the previous test: set to null, or
     * emptied for a map or collection. Names, so that classes not in the build yet are skipped.
     */
    private static final String[] STATICS = {
            "com.welbefen.lib.rx.network.HeaderInterceptor#token",
            "com.melsanor.qbank.utils.SessionManager#instance",
            "com.melsanor.qbank.utils.SessionManager#loginInfo",
            "com.melsanor.qbank.utils.FileUploadManager#instance",
            "com.melsanor.qbank.constant.QbankConstants#observableCache",
            "com.melsanor.qbank.MainActivity#currentTabController",
            "com.melsanor.qbank.fragment.QBankFragment#instance",
            "com.melsanor.qbank.fragment.QBankFragment#handler",
            "com.melsanor.qbank.fragment.QBankFragment#campingImageView",
            "com.melsanor.qbank.presenter.RegisterPresenter#mobile",
            "com.melsanor.qbank.presenter.RegisterPresenter#smsCode",
            "com.melsanor.qbank.presenter.RegisterPresenter#password",
            "com.welbefen.sdk.util.device.DeviceIdRegistry#instance",
            "com.welbefen.lib.ui.dialog.ToastUtil#toast",
            "com.welbefen.lib.ui.dialog.ToastUtil#durationToast",
            "skin.support.SkinCompatManager#instance",
            "com.umeng.message.PushAgent#instance",
            "com.umeng.message.UTrack#instance",
            "com.umeng.socialize.UMShareAPI#instance",
            "com.lzy.imagepicker.ImagePicker#instance",
    };

    private AppState() {
    }

    /** Screens of the running test that are not destroyed yet (filled from the test's start on). */
    private static final java.util.List<android.app.Activity> LIVE = new java.util.ArrayList<>();

    /** Runs inside the test's sandbox before each test: notes each screen the test creates. */
    public static void track() {
        LIVE.clear();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(android.app.Activity a, android.os.Bundle b) { LIVE.add(a); }
            @Override public void onActivityDestroyed(android.app.Activity a) { LIVE.remove(a); }
            @Override public void onActivityStarted(android.app.Activity a) { }
            @Override public void onActivityResumed(android.app.Activity a) { }
            @Override public void onActivityPaused(android.app.Activity a) { }
            @Override public void onActivityStopped(android.app.Activity a) { }
            @Override public void onActivitySaveInstanceState(android.app.Activity a, android.os.Bundle b) { }
        });
    }

    @SuppressWarnings("deprecation") // the field, unlike getApplication(), creates no Application
    public static void reset() throws ReflectiveOperationException {
        // screens the test left open end as a process end would end them: their timers and bus
        // subscriptions must not act in the next test, under its session
        for (android.app.Activity activity : new java.util.ArrayList<>(LIVE)) {
            try {
                androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
            } catch (RuntimeException alreadyTornDown) {
                // a screen that finished half-built has nothing more to release
            }
        }
        LIVE.clear();
        closeBoxStore(RuntimeEnvironment.application);
        for (String entry : STATICS) {
            String[] name = entry.split("#");
            Class<?> type;
            try {
                type = Class.forName(name[0], false, AppState.class.getClassLoader());
            } catch (ClassNotFoundException notInBuild) {
                continue;
            }
            clear(type.getDeclaredField(name[1]), null);
        }
        // the one OkHttp client and the Retrofits hold the previous test's Application and cache dir
        Class<?> factory = Class.forName("com.welbefen.lib.rx.network.ApiServiceFactory", true, AppState.class.getClassLoader());
        Object instance = factory.getEnumConstants()[0];
        clear(factory.getDeclaredField("client"), instance);
        clear(factory.getDeclaredField("retrofits"), instance);
        // the previous test's screens' bus subscriptions stay on the old subject
        Object bus = com.kw.rxbus.RxBus.getDefault();
        Field subject = bus.getClass().getDeclaredField("bus");
        subject.setAccessible(true);
        subject.set(bus, io.reactivex.subjects.PublishSubject.create().toSerialized());
    }

    /** The application's BoxStore (CustomApplication.boxStore), closed so its files and handles go. */
    private static void closeBoxStore(Application application) throws IllegalAccessException {
        if (application == null) {
            return;
        }
        for (Class<?> c = application.getClass(); c != Application.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getType() == BoxStore.class && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    synchronized (application) {
                        BoxStore store = (BoxStore) field.get(application);
                        if (store != null) {
                            store.close();
                        }
                    }
                }
            }
        }
    }

    private static void clear(Field field, Object owner) throws IllegalAccessException {
        field.setAccessible(true);
        Object value = field.get(owner);
        if (value instanceof Map) {
            ((Map<?, ?>) value).clear();
        } else if (value instanceof Collection) {
            ((Collection<?>) value).clear();
        } else if (value != null && !field.getType().isPrimitive()) {
            field.set(owner, null);
        }
    }
}
