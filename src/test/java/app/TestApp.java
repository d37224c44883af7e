/*
 * Prepares each test's application before MyApplication.onCreate runs. It refills the remote
 * config defaults, points AdConfig at the StubServer, and replaces the arch, WorkManager, Picasso
 * and view-model-factory singletons, so a test does not inherit them from the one before. The
 * static server and config map are shared with AppTestCase, whose setConfig adds keys to the same
 * map after this method has run.
 */
package app;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.arch.core.executor.DefaultTaskExecutor;
import androidx.lifecycle.ViewModelProvider;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.SynchronousExecutor;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.picasso.Picasso;

import feed.reader.app.MyApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubs.StubServer;

/**
 * The app as the tests and the start run it: remote config holds the stub server's defaults JSON,
 * the YouTube Data API settings point at that server, work runs synchronously, and Picasso is
 * set up as its provider would be (Robolectric starts no content provider).
 */
public class TestApp extends MyApplication {
    /**
     * Created on the first onCreate in this class loader and reused by every later test, so only
     * one server exists across tests.
     */
    public static StubServer server;
    public static final Map<String, Object> config = new HashMap<>();

    @Override
    public void onCreate() {
        try {
            if (server == null) server = new StubServer(new File("stubs/data"));
            // Clearing at each application start drops the keys an earlier test added with
            // setConfig. A test's own setConfig calls come after this point, so they survive.
            config.clear();
            config.put("default_feeds_json", server.defaultFeedsJson());
            config.put("is_show_feed_categories", true);
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(config);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Assigned after the try block, so a failure above stops startup with
        // IllegalStateException before these fields are read.
        AdConfig.youtubeApiUrl = server.url("youtube/v3/");
        AdConfig.youtubeApiKey = server.youtube.optString("key");
        // one background thread for each test's app: database and paging work run in order
        ExecutorService diskIo = Executors.newSingleThreadExecutor();
        // Only disk IO is redirected. Main-thread posting stays with DefaultTaskExecutor, so
        // results still come back through the main looper that AppTestCase steps.
        ArchTaskExecutor.getInstance().setDelegate(new DefaultTaskExecutor() {
            @Override
            public void executeOnDiskIO(Runnable runnable) {
                diskIo.execute(runnable);
            }
        });
        SynchronousExecutor executor = new SynchronousExecutor();
        Configuration configuration = new Configuration.Builder().setExecutor(executor).setTaskExecutor(executor).build();
        // setDelegate makes this instance the one WorkManager hands out. With the
        // SynchronousExecutor, enqueued work runs on the calling thread.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(this, configuration, new WorkManagerTaskExecutor(executor), true));
        try {
            // setSingletonInstance throws IllegalStateException once a singleton already exists,
            // and the catch below relies on that.
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException alreadySet) {
            // one Picasso serves every test of this class loader
        }
        try {
            // a process has one application; in tests each app gets its own view model factory
            Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            factory.setAccessible(true);
            factory.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Runs last, so MyApplication's own setup already sees the replaced executors,
        // WorkManager, config defaults and AdConfig values.
        super.onCreate();
    }
}
