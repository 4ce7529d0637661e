// Stand-in for skin-support's SkinCompatManager (skin.support, not served by any registry): not the
// library itself, but a small replacement written from this app's calls, which use it as the
// night-mode switch. It keeps the current skin name (saved, so it survives a restart), tells the
// loader listener, and re-skins the SkinCompatSupportable views of the open skinnable screens.
package skin.support;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import skin.support.annotation.Skinable;
import skin.support.app.SkinLayoutInflater;
import skin.support.widget.SkinCompatSupportable;

public class SkinCompatManager {
    public static final int SKIN_LOADER_STRATEGY_NONE = -1;
    public static final int SKIN_LOADER_STRATEGY_ASSETS = 0;
    public static final int SKIN_LOADER_STRATEGY_BUILD_IN = 1;

    private static final String PREFS = "meta-data";
    private static final String KEY_NAME = "skin-name";
    private static final String KEY_STRATEGY = "skin-strategy";

    private static SkinCompatManager instance;

    private final Context appContext;
    private final List<Activity> activities = new ArrayList<>();
    private boolean skinAllActivityEnable = true;
    private String curSkinName = "";

    /** Called when a skin starts loading, has been applied, or could not be loaded. */
    public interface SkinLoaderListener {
        void onStart();

        void onSuccess();

        void onFailed(String errMsg);
    }

    private SkinCompatManager(Application application) {
        appContext = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    /** Sets the manager up for the whole app (it watches the app's screens itself). */
    public static synchronized SkinCompatManager withoutActivity(Application application) {
        if (instance == null) {
            instance = new SkinCompatManager(application);
        }
        return instance;
    }

    public static SkinCompatManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("SkinCompatManager.withoutActivity(Application) has not been called");
        }
        return instance;
    }

    /** Accepted; see SkinLayoutInflater. */
    public SkinCompatManager addInflater(SkinLayoutInflater inflater) {
        return this;
    }

    /** The status bar keeps the theme's colour here; the switch is accepted. */
    public SkinCompatManager setSkinStatusBarColorEnable(boolean enable) {
        return this;
    }

    /** The window background keeps the theme's drawable here; the switch is accepted. */
    public SkinCompatManager setSkinWindowBackgroundEnable(boolean enable) {
        return this;
    }

    /** With false, only screens marked @Skinable are re-skinned. */
    public SkinCompatManager setSkinAllActivityEnable(boolean enable) {
        skinAllActivityEnable = enable;
        return this;
    }

    /** Empty for the default (day) look, else the loaded skin's name. */
    public String getCurSkinName() {
        return curSkinName;
    }

    /** Loads the skin saved by the last loadSkin call, if any. */
    public void loadSkin() {
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        loadSkin(prefs.getString(KEY_NAME, ""), null, prefs.getInt(KEY_STRATEGY, SKIN_LOADER_STRATEGY_NONE));
    }

    /**
     * Switches to the named built-in skin (strategy 1), or back to the default look (strategy -1,
     * the name is ignored). Runs on the main thread; the listener hears onStart, then onSuccess
     * once the screens are re-skinned, or onFailed for a skin this app cannot load (a skin package
     * file, strategy 0).
     */
    public void loadSkin(final String skinName, final SkinLoaderListener listener, final int strategy) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart();
                }
                if (strategy != SKIN_LOADER_STRATEGY_NONE && strategy != SKIN_LOADER_STRATEGY_BUILD_IN) {
                    if (listener != null) {
                        listener.onFailed("skin strategy " + strategy + " is not available");
                    }
                    return;
                }
                curSkinName = strategy == SKIN_LOADER_STRATEGY_NONE || skinName == null ? "" : skinName;
                appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                        .putString(KEY_NAME, curSkinName).putInt(KEY_STRATEGY, strategy).apply();
                for (Activity activity : new ArrayList<>(activities)) {
                    if (skinAllActivityEnable || activity.getClass().isAnnotationPresent(Skinable.class)) {
                        applySkin(activity.getWindow().getDecorView());
                    }
                }
                if (listener != null) {
                    listener.onSuccess();
                }
            }
        });
    }

    private static void applySkin(View view) {
        if (view instanceof SkinCompatSupportable) {
            ((SkinCompatSupportable) view).applySkin();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applySkin(group.getChildAt(i));
            }
        }
    }
}
