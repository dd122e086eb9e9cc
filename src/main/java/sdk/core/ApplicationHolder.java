/*
 * Keeps the single Application the SDK uses, created lazily with double-checked locking. The first
 * non-null setApplication stores it and initializes PreferenceStore with it; getApplication throws
 * NullPointerException until then.
 */
package sdk.core;

import android.app.Application;

import java.util.Objects;

import util.PreferenceStore;

public class ApplicationHolder {
    private static volatile ApplicationHolder instance;
    private  Application application;

    public static ApplicationHolder getInstance(){
        if (instance == null){
            synchronized (ApplicationHolder.class){
                if (instance == null){
                    instance = new ApplicationHolder();
                }
            }
        }
        return instance;
    }

    public Application getApplication() {
        return  Objects.requireNonNull(application, "application not inject, mApplication is null");
    }

    private  void initDependencies(Application application) {
        PreferenceStore.init(application);
    }

    public void setApplication(Application application) {
        // Later calls are ignored once an application is held, so PreferenceStore is initialized
        // only for the first one.
        if (this.application == null) {
            this.application = application;
            initDependencies(application);
        }
    }
}
