/*
 * Acts as the process-wide hub of the app. On startup it loads Config, starts analytics,
 * interstitials and PropertyManager, creates local folders, and fetches in the background a remote
 * config that can block navigation or turn on a banner. Screens register through
 * setCurrentActivity, which runs the consent flow once per process before starting mobile ads.
 * Navigation runs gotoPage, then preloadPage, then definitelyGotoPage, and each step may run a
 * page event first. The last step either starts the section's activity or has the current activity
 * load the page. Other methods resolve @-style references to app properties, element properties or
 * files under localPath.
 */
package com.garnoto.interpretar.biblia;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDexApplication;

import com.ralrorio.baseproject.app.AnalyticsManager;
import com.ralrorio.baseproject.app.Config;
import com.ralrorio.baseproject.app.Event;
import com.ralrorio.baseproject.app.Page;
import com.ralrorio.baseproject.app.data.PropertyManager;
import com.ralrorio.baseproject.app.monetization.ads.InterstitialManager;
import com.ralrorio.baseproject.gui.activities.BaseActivity;
import com.ralrorio.baseproject.gui.activities.Main_wrapperActivity;
import com.ralrorio.baseproject.util.Util;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class CustomApplication extends MultiDexApplication {

    public static final String TAG = "CUSTOM-APPLICATION";
    /**
     * Starts true, so navigation works until the remote config answers. When the config's
     * state.enabled is false, preloadPage shows CodoozerRedLight instead of any page.
     */
    private boolean hasRunPermission = true;
    /**
     * Set from the remote config's ads.enabled and defaults to false. After each update the
     * current activity is asked to recheck its banner.
     */
    public boolean mustShowDoyoBanner = false;


    /**
     * Assigned in onCreate. Later code here uses it as the Context for intents and for the content
     * resolver.
     */
    public static CustomApplication instance;
    /**
     * Absolute path of the internal files dir, set by setLocalFolders. It is the root for the
     * cache, data and temp folders and for file references.
     */
    public String localPath;

    /**
     * The activity last passed to setCurrentActivity. It is null before any activity registers and
     * after restart.
     */
    public BaseActivity currentActivity;
    /**
     * Static, so the consent flow in setCurrentActivity runs only for the first activity
     * registered in the process.
     */
    private static boolean activityHasLoaded;

    /**
     * Set by definitelyGotoPage before it starts a new activity. The intent carries only a
     * loadPage flag, not the page itself.
     */
    public Page nextPage;
    /**
     * One-shot flag set by shouldFinishCurrentSection. It forces the current activity to finish on
     * the next section change and is cleared at that point.
     */
    private boolean shouldFinishExitingSection = false;

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first, so the static instance is usable by every later step of startup.
        instance = this;

        // A missing or invalid config is fatal: the message is toasted and the process is killed
        // at once.
        try {
            Config.init(this);

        } catch (Config.NoConfigFoundException e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            android.os.Process.killProcess(android.os.Process.myPid());

        } catch (Config.InvalidConfigException e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        AnalyticsManager.init(this);

        // Runs in the background. Until the response arrives, hasRunPermission stays true and
        // mustShowDoyoBanner stays false.
        checkCodoozerPermission("https://config.example/api/accounts/33251/config?package_name="+getApplicationContext().getPackageName());

        InterstitialManager.init(this);
        // Sets localPath, which onTerminate and the file reference methods build on.
        setLocalFolders();

        PropertyManager.init();
    }

    /**
     * Starts MainActivity in a fresh task that clears the old one, then finishes the current
     * activity's affinity group. currentActivity must be non-null here because it is dereferenced.
     */
    public void restart() {
        Intent i = new Intent(this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        currentActivity.finishAffinity();
        currentActivity = null;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Only the temp folder is wiped; cache and data are kept.
        File dir = new File(localPath + "/temp");
        Util.deleteRecursive(dir);
    }

    public void gotoReference(String ref) {
        switch (ref) {
            case "@app.wifi.settings":
                Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                // NEW_TASK is needed because the intent is started from the application context,
                // not from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return;
        }
    }

    /**
     * If the current page has an onexit event, it runs first, and preloading continues whether
     * that event succeeds or fails. With no event, or no current fragment, preloading starts at
     * once.
     */
    public void gotoPage(final Page page) {
        if (currentActivity != null && currentActivity.currentFragment != null) {
            Page currentFragmentPage = currentActivity.currentFragment.page;
            final Event ev = currentFragmentPage == null ? null : currentFragmentPage.getEvent("onexit", currentActivity, this);

            if (ev != null) {
                ev.execute(new Event.EventListener() {
                    @Override
                    public void onSuccess() {
                        preloadPage(page);
                    }

                    @Override
                    public void onFailed() {
                        preloadPage(page);
                    }
                });

                // Returns so the page is not preloaded twice; preloading continues from the
                // listener.
                return;
            }
        }

        preloadPage(page);
    }

    /**
     * Skips the onexit step. When the remote config has disabled the app, it closes the current
     * screen and opens CodoozerRedLight in place of the page. Otherwise it runs the page's
     * onpreload event. A successful event may still block loading through
     * shouldPreventPageLoading, while a failed event lets the page load.
     */
    public void preloadPage(final Page page) {

        if (!hasRunPermission) {
            System.out.println("Check permission preload " + hasRunPermission);
            if (currentActivity != null) currentActivity.finish();
            Intent intent1 = new Intent(this, CodoozerRedLight.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent1);
            return;
        }
        final Event event = page.getEvent("onpreload", currentActivity, this);

        if (event != null) {
            event.execute(new Event.EventListener() {
                @Override
                public void onSuccess() {
                    if (!event.shouldPreventPageLoading()) {
                        definitelyGotoPage(page);
                    }

                }

                @Override
                public void onFailed() {
                    definitelyGotoPage(page);
                }
            });

        } else {
            definitelyGotoPage(page);
        }
    }

    /**
     * Maps the page's section to an activity class, picks intent flags, and either starts that
     * activity or loads the page in the current one. main_wrapper is the only known section; any
     * other section is logged and dropped.
     */
    private void definitelyGotoPage(Page pNextPage) {
        try {
            String nextSection = pNextPage.getSection();

            Class currentActivityClass = currentActivity == null ? null : currentActivity.getClass();

            Class nextActivityClass = null;
            int flagsIntent = Intent.FLAG_ACTIVITY_NEW_TASK;

            if (nextSection.equals("main_wrapper")) {
                nextActivityClass = Main_wrapperActivity.class;
            } else {
                throw new Page.InvalidPageConfigurationException("Unknown section " + nextSection);
            }

            // Bring an already running task of the target activity back instead of stacking a new one
            ActivityManager am = (ActivityManager) getBaseContext().getSystemService(ACTIVITY_SERVICE);
            // Example: if a running task's base activity is Main_wrapperActivity, the new intent
            // clears that task and opens without animation. With no such task, plain NEW_TASK is
            // used.
            @SuppressWarnings("deprecation") List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(Integer.MAX_VALUE);
            for (ActivityManager.RunningTaskInfo task : taskInfo) {
                if (nextActivityClass.getCanonicalName().equalsIgnoreCase(task.baseActivity.getClassName())) {
                    flagsIntent = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION;
                    break;
                }

            }

            // Stored before the new activity starts, so the page is already set when that activity
            // is created.
            nextPage = pNextPage;

            // Compares class identity. A null current activity always counts as different, so a
            // new activity is started.
            if (currentActivityClass != nextActivityClass) {

                // The old activity is finished only if shouldFinishCurrentSection was called, or
                // if its stack size is zero or less. Otherwise it is left running.
                if (currentActivity != null && (shouldFinishExitingSection || currentActivity.getStackSize() <= 0)) {
                    shouldFinishExitingSection = false;
                    currentActivity.finish();
                }

                Intent intent = new Intent(instance, nextActivityClass);
                intent.setFlags(flagsIntent);
                intent.putExtra("loadPage", true);
                startActivity(intent);
                return;
            }

            currentActivity.loadPage(pNextPage);

        } catch (Page.InvalidPageConfigurationException e) {
            // Reached for an unknown section; apart from this log, the navigation simply does not
            // happen.
            Log.d(TAG, "Incorrect page format");
        }
    }

    public void showModal(JSONObject parameters, Event.EventCaller eventCaller) {
        if (currentActivity != null) {
            currentActivity.showModal(parameters, eventCaller);
        }
    }

    public void goBack() {
        if (currentActivity != null) {
            // When the activity has no back step of its own (goBack returns false), the activity
            // itself is closed.
            if (!currentActivity.goBack()) {
                currentActivity.finish();
            }
        }
    }

    public void refresh(String section) {
        if (currentActivity != null) {
            currentActivity.refresh(section);
        }
    }

    public void setElementProperty(String pReference, Object property) {
        if (pReference.startsWith("@wrapper") || pReference.startsWith("@section") || pReference.startsWith("@element")) {
            if (currentActivity != null) {
                currentActivity.setElementProperty(pReference, property);
            }
        } else if (pReference.startsWith("@app")) {

        }
    }

    /**
     * Element references go to the current activity, which answers through the listener. In every
     * other case, including a null reference or no current activity, the listener gets null at
     * once.
     */
    public void getElementProperty(final String pReference, final PropertyManager.PropertyListener listener, final String propertyName) {

        if (pReference != null && (pReference.startsWith("@section") || pReference.startsWith("@wrapper") || pReference.startsWith("@element"))) {
            if (currentActivity != null) {
                currentActivity.getElementProperty(pReference, listener, propertyName);
                return;
            }
        }

        listener.onPropertyReady(propertyName, null);
    }

    public void getAppProperty(String pReference, PropertyManager.PropertyListener listener, String propertyName) {

        String[] referenceParts = pReference.split("\\.");

        switch (referenceParts[1]) {
            case "admob_device_id":
                // The value is the uppercased MD5 hex of the device's ANDROID_ID.
                listener.onPropertyReady(propertyName, Util.md5(Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID)).toUpperCase());
                break;
            case "version":
                PackageInfo pInfo = null;
                try {
                    pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    if (referenceParts.length == 3 && referenceParts[2].equals("number")) {
                        listener.onPropertyReady(propertyName, pInfo.versionCode);
                    } else {
                        listener.onPropertyReady(propertyName, pInfo.versionName);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case "uuid":
                listener.onPropertyReady(propertyName, UUID.randomUUID().toString());
                break;
            case "os":
                // @app.os.version gives the SDK level as a number; any other os reference gives
                // the string android.
                if (referenceParts.length > 2 && referenceParts[2].equals("version"))
                    listener.onPropertyReady(propertyName, PropertyManager.instance.processModifiers(Build.VERSION.SDK_INT, referenceParts, 3));
                else
                    listener.onPropertyReady(propertyName, PropertyManager.instance.processModifiers("android", referenceParts, 3));
                break;
            case "time":
                String timeFormat = "yyyy-MM-dd HH:mm:ss";
                if (referenceParts.length > 2) {
                    // Dropping the first 10 characters removes @app.time. from the raw reference.
                    // So @app.time.HH:mm gives the pattern HH:mm, and dots inside a pattern
                    // survive because the split parts are not used.
                    timeFormat = pReference.substring(10);
                }
                SimpleDateFormat sdf = new SimpleDateFormat(timeFormat, Locale.getDefault());
                listener.onPropertyReady(propertyName, sdf.format(new Date()));
                break;
            case "timestamp":
                // Milliseconds since the epoch.
                listener.onPropertyReady(propertyName, System.currentTimeMillis());
                break;

            case "lang":
                // iso3 gives the three-letter language, region the country, iso the language code,
                // and anything else the display name. For example, @app.lang.iso on an en_US
                // locale gives en.
                if (referenceParts.length > 2 && referenceParts[2].equals("iso3")) {
                    listener.onPropertyReady(propertyName, PropertyManager.instance.processModifiers(Locale.getDefault().getISO3Language(), referenceParts, 3));

                } else if (referenceParts.length > 2 && referenceParts[2].equals("region")) {
                    listener.onPropertyReady(propertyName, PropertyManager.instance.processModifiers(Locale.getDefault().getCountry(), referenceParts, 3));

                } else if (referenceParts.length > 2 && referenceParts[2].equals("iso")) {
                    listener.onPropertyReady(propertyName, PropertyManager.instance.processModifiers(Locale.getDefault().getLanguage().split("_")[0], referenceParts, 3));

                } else {
                    listener.onPropertyReady(propertyName, PropertyManager.instance.processModifiers(Locale.getDefault().getDisplayLanguage(), referenceParts, 3));

                }
                break;
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Arms the one-shot flag that the next section change in definitelyGotoPage reads.
     */
    public void shouldFinishCurrentSection() {
        shouldFinishExitingSection = true;
    }

    /**
     * Resolves the url through PropertyManager first, so a reference can stand for the address,
     * then opens the result with ACTION_VIEW. Any exception while building or starting the intent,
     * including a null value, is ignored.
     */
    public void openBrowser(String url) {
        if (url != null) {
            PropertyManager.get(url, this, new PropertyManager.PropertyListener() {
                @Override
                public void onPropertyReady(String name, Object value) {
                    try{
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse(value.toString()));
                        startActivity(intent);

                    } catch (Exception ignored) { }
                }
            },"browser");
        }
    }

    /**
     * Creates cache, data and temp directly under the files dir if they are missing. A
     * single-level mkdir is enough because the parent already exists.
     */
    private void setLocalFolders() {
        localPath = getFilesDir().getAbsolutePath();

        File cacheDir = new File(localPath + "/cache");
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }

        File dataDir = new File(localPath + "/data");
        if (!dataDir.exists()) {
            dataDir.mkdir();
        }

        File tempDir = new File(localPath + "/temp");
        if (!tempDir.exists()) {
            tempDir.mkdir();
        }
    }

    /**
     * Drops the first six characters of the reference and treats the rest as a path under
     * localPath. For example, a/b/c.txt creates folders a and a/b if missing, then returns a file
     * URI for c.txt only if it exists, else null.
     */
    public Uri uriFromFile(String pReference) {
        String folderPath = localPath;

        String[] refParts = pReference.substring(6).split("/");

        for (int i=0; i< refParts.length -1; i++) {
            File folder = new File(folderPath, refParts[i]);
            // Missing folders are created even when the file turns out not to exist.
            if (!folder.exists()) folder.mkdir();
            folderPath += "/" + refParts[i];
        }

        File file = new File(folderPath, refParts[refParts.length -1]);
        if (file.exists()) return Uri.fromFile(file);
        else return null;
    }

    /**
     * Resolves the same path as uriFromFile. A null value deletes the file, a Uri or a string
     * starting with content is copied in through the content resolver, and any other value does
     * nothing. Errors are printed and swallowed.
     */
    public void saveToFile(String pReference, Object value) {

        String folderPath = localPath;

        String[] refParts = pReference.substring(6).split("/");

        for (int i=0; i< refParts.length -1; i++) {
            File folder = new File(folderPath, refParts[i]);
            if (!folder.exists()) folder.mkdir();
            folderPath += "/" + refParts[i];
        }


        File file = new File(folderPath, refParts[refParts.length -1]);

        InputStream is;
        try {

            if (value == null) {
                if (file.exists()) {
                    file.delete();
                }
                is = null;
            } else if (value instanceof Uri) {
                ParcelFileDescriptor parcelFileDescriptor = instance.getContentResolver().openFileDescriptor((Uri) value, "r");
                is = new ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor);
            } else if (value.toString().startsWith("content")) {
                ParcelFileDescriptor parcelFileDescriptor = instance.getContentResolver().openFileDescriptor(Uri.parse(value.toString()), "r");
                is = new ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor);
            } else {
                is = null;
            }

            if (is != null) Util.copy(is, file);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private ConsentInformation consentInformation;
    /**
     * Makes MobileAds.initialize run only once, although both the consent callback and the direct
     * check in setCurrentActivity can call it.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

    /**
     * On the first registration in the process, requests a consent info update and shows the
     * consent form if required. Ads start right away when consent from an earlier session allows
     * it, or else after the form closes with consent allowing ads. The activity is recorded in
     * every case.
     */
    public void setCurrentActivity(BaseActivity activity) {

        if(!activityHasLoaded) {
            // Set to true to be a "child-directed" treatment request.
            ConsentRequestParameters params = new ConsentRequestParameters
                    .Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build();

            consentInformation = UserMessagingPlatform.getConsentInformation(this);
            consentInformation.requestConsentInfoUpdate(
                    activity,
                    params,
                    () -> {
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                activity,
                                loadAndShowError -> {
                                    if (loadAndShowError != null) {
                                        // Consent gathering failed.
                                        Log.w(TAG, String.format("%s: %s",
                                                loadAndShowError.getErrorCode(),
                                                loadAndShowError.getMessage()));
                                    }

                                    // Consent has been gathered.
                                    if (consentInformation.canRequestAds()) {
                                        initializeMobileAdsSdk();
                                    }
                                }
                        );
                    },
                    requestConsentError -> {
                        // Consent gathering failed.
                        Log.w(TAG, String.format("%s: %s",
                                requestConsentError.getErrorCode(),
                                requestConsentError.getMessage()));
                    });

            // Check if you can initialize the Google Mobile Ads SDK in parallel
            // while checking for new consent information. Consent obtained in
            // the previous session can be used to request ads.
            if (consentInformation.canRequestAds()) {
                initializeMobileAdsSdk();
            }
        }

        this.currentActivity = activity;
        activityHasLoaded = true;
    }


    // Fetches the remote config that can disable the app or enable the banner
    public void checkCodoozerPermission(String url) {
        // A new client is made for each call, and the request is queued so onCreate does not wait
        // for it.
        OkHttpClient client = new OkHttpClient();
        System.out.println("Check permission: "+url);

        Request request = new Request.Builder()
                .url(url)
                .build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            // A failed request leaves the defaults in place, so navigation stays enabled.
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {

                // Non-2xx responses are ignored in the same way.
                if (response.isSuccessful()) {
                    String jsonData = null;
                    try {
                        if (response.body() != null) {
                            jsonData = response.body().string();
                            System.out.println("Check premission result json: " + jsonData);

                            JSONObject Jobject = new JSONObject(jsonData);

                            JSONObject configJObject = Jobject.optJSONObject("config");

                            if (configJObject != null) {

                                JSONObject stateJObject = configJObject.optJSONObject("state");
                                if (stateJObject != null) {
                                    // A missing enabled key keeps true. For example, a state of
                                    // {"enabled":false} makes later preloadPage calls redirect.
                                    hasRunPermission = stateJObject.optBoolean("enabled", true);
                                    System.out.println("Check premission hasRunPermission: " + hasRunPermission);
                                }

                                JSONObject adsJObject = configJObject.optJSONObject("ads");
                                if(adsJObject != null) {
                                    // A missing key means no banner.
                                    mustShowDoyoBanner = adsJObject.optBoolean("enabled", false);
                                }
                            }

                            // Lets the screen already shown react to the new banner flag; this
                            // callback runs on an OkHttp worker thread.
                            if(currentActivity != null){
                                currentActivity.checkFreebiesBannerVisibility();
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }
        });
    }

    private void initializeMobileAdsSdk() {
        // getAndSet returns the old value, so only the first caller sees false and goes on.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

        MobileAds.initialize(this);

    }
}
