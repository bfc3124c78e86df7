/*
 * Application class that sets up shared app services. It lazily creates the one Analytics instance
 * that Analytics.from reaches. In attachBaseContext it installs MultiDex and starts an
 * asynchronous update of the security provider, then logs success or failure through the listener
 * callbacks. onCreate turns off KLog, initialises the utility singletons with this context and
 * configures the global image loader.
 */
package org.fenvotra.shabbattimes.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import org.fenvotra.shabbattimes.util.CommonsCore;
import org.fenvotra.shabbattimes.util.FontUtil;
import org.fenvotra.shabbattimes.util.KLog;
import org.fenvotra.shabbattimes.util.RuntimeData;

public class App extends Application implements Analytics.Provider, ProviderInstaller.ProviderInstallListener {
    /**
     * The field is volatile so a thread that reads it without the lock sees a fully built
     * Analytics.
     */
    protected volatile Analytics mAnalytics;

    @Override
    public Analytics getAnalytics() {
        // The field is read once into a local, so the fast path touches the volatile field only a
        // single time.
        Analytics analytics = mAnalytics;
        if (analytics == null) {
            synchronized (this) {
                // This is checked again inside the lock, so two threads that both saw null still
                // create only one instance.
                analytics = mAnalytics;
                if (analytics == null) {
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                    mAnalytics = analytics = new Analytics(firebaseAnalytics);
                }
            }
        }
        return analytics;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        KLog.setEnabled(false);
        CommonsCore.init(this);
        RuntimeData.init(this);
        FontUtil.init(this);

        initImageLoader(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before onCreate and before classes from secondary dex
        // files are loaded.
        MultiDex.install(this);
        Log.d("App", "About to install provider for TLS 1.2");
        // The install runs asynchronously, so startup is not blocked; the outcome arrives in
        // onProviderInstalled or onProviderInstallFailed.
        ProviderInstaller.installIfNeededAsync(base, this);
    }

    /**
     * This must run before ImageLoader.getInstance() is used to load images, since it initialises
     * that global singleton.
     */
    public static void initImageLoader(Context context) {

        // By default images are cached on disk and in memory, rotated by their EXIF data, and the
        // target view is cleared before loading.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .build();

        // Up to 30% of the app memory is used for the memory cache, with three worker threads in
        // first-in-first-out order and disk files named by MD5.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .memoryCacheSizePercentage(30)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .threadPoolSize(3)
                .defaultDisplayImageOptions(options)
                .build();

        ImageLoader.getInstance().init(config);
    }


    @Override
    public void onProviderInstalled() {
        Log.d("App", "Install provider for TLS 1.2 Success");
    }

    @Override
    public void onProviderInstallFailed(int i, Intent intent) {
        // A failure is only logged, so the app keeps running with the existing provider.
        Log.d("App", "Install provider for TLS 1.2 Failure");
    }
}
