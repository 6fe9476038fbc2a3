package com.brivinex.eke.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennonix.lib.manager.HttpConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.server.StandInServers;

/**
 * Robolectric as the app's host: does what Android would do for the app between its own calls — runs the
 * services it starts, opens the activities it starts, lets time pass for its handlers, and waits for the
 * server stand-ins' answers. The stand-ins run once per test JVM; the setting points the app at them.
 */
public final class AppHost {

    /**
     * Started once per JVM and shared by every AppHost.
     */
    private static StandInServers servers;

    // the app of an earlier test may still have threads that touch the bus: clear it just before this app starts
    private final Application app = newProcessApplication();
    private final Map<String, Service> services = new HashMap<>();
    private Activity current;
    /**
     * The head of the deque is the top activity: push and peek work there.
     */
    private final java.util.Deque<Opened> task = new java.util.ArrayDeque<>();
    /**
     * One counter for every service, so start ids rise across services: 1, 2, 3 and so on.
     */
    private int startId;
    /**
     * getLastRequestedPermission keeps returning the same request; remembering it keeps it from
     * being answered again on each step.
     */
    private org.robolectric.shadows.ShadowActivity.PermissionsRequest answered;

    public static synchronized StandInServers servers() {
        // Synchronized so concurrent callers start the servers only once.
        if (servers == null) {
            try {
                servers = StandInServers.start(0, 0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        // The properties are set on every call, not only at the first start.
        System.setProperty(HttpConfig.SERVER_PROPERTY, servers.baseUrl());
        System.setProperty(HttpConfig.IM_SERVER_PROPERTY, "127.0.0.1:" + servers.im.port());
        return servers;
    }

    public AppHost() {
        servers();
        if (Boolean.getBoolean("host.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;   // the app's log, when asked for
        }
        // the user grants what the app asks for
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.RECORD_AUDIO);
        // the phone is on vibrate: the app plays no sounds (the scanner's beep needs file descriptors this JVM
        // does not open to Robolectric)
        ((android.media.AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE))
                .setRingerMode(android.media.AudioManager.RINGER_MODE_VIBRATE);
        // the phone's gallery, which the media store lists
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(android.provider.MediaStore.AUTHORITY,
                new Gallery());
        // a client binding the app's own service gets that service's binder (the web pages' WebviewService)
        for (Class<? extends Service> bound : java.util.Collections.<Class<? extends Service>>singletonList(
                com.brivinex.eke.activity.service.WebviewService.class)) {
            // Built here, once, and kept in services: a startService of the same class reaches
            // this instance too.
            Intent intent = new Intent(app, bound);
            Service service = Robolectric.buildService(bound, intent).create().get();
            services.put(bound.getName(), service);
            // onBind is called once here, so every bind to this intent gets the same binder.
            Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                    service.onBind(intent));
        }
    }

    /**
     * What a new process of the app starts without: Robolectric keeps static state between tests, so each test
     * that starts the app clears it first (call from @Before, with the application created lazily).
     */
    private static Application newProcessApplication() {
        // the earlier apps' heartbeat timers still run and make a bus with EventBus.getDefault(), which takes this
        // lock: holding it until the new app has installed its own bus keeps them from getting in between
        synchronized (org.greenrobot.eventbus.EventBus.class) {
            return clearedApplication();
        }
    }

    private static Application clearedApplication() {
        try {
            // The static field is looked up by name; if EventBus has none by that name, setup
            // fails with IllegalStateException.
            java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            org.greenrobot.eventbus.EventBus current = (org.greenrobot.eventbus.EventBus) bus.get(null);
            // a bus the app has not subscribed to yet was made by a leftover thread, not by this test's app
            if (current != null && !current.hasSubscriberForEvent(com.fennonix.lib.manager.mq.HttpRequestEventMessage.class)) {
                // With no bus yet, or a bus that already has that subscriber, nothing is cleared
                // here.
                newProcess();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // one phone, one external storage, mounted: the app's paths (AppConstants, built once per JVM) stay where its
        // FileProvider looks, in every test
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                java.nio.file.Paths.get(com.fennonix.lib.manager.app.AppConstants.EXTERNAL_STORAGE_PATH));
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        // a late task of the earlier app may have made the preferences again since newProcess, bound to its own files
        // (and its saved log-in): the new process reads its own
        org.robolectric.util.ReflectionHelpers.setStaticField(com.fennonix.lib.manager.common.utils.PreferenceUtils.class,
                "sPrefs", new com.fennonix.lib.manager.security.SecurePreferences2(app));
        org.robolectric.util.ReflectionHelpers.setStaticField(com.fennonix.lib.manager.common.utils.PreferenceHelper.class,
                "instance", new com.fennonix.lib.manager.security.SecurePreferences(app));
        return app;
    }

    public static void newProcess() {
        // the earlier app's process ends: its heartbeat timer stops with it
        com.brivinex.eke.activity.app.GuideAppLike earlier = com.brivinex.eke.activity.app.GuideAppLike.getInstance();
        if (earlier != null) {
            org.robolectric.util.ReflectionHelpers.callInstanceMethod(earlier, "stoptWatchTimer");
        }
        // and so do its HTTP requests: an answer still on its way (a late log-in) must not reach the next app
        Object requests = org.robolectric.util.ReflectionHelpers.getStaticField(
                com.fennonix.lib.manager.http.RequestManager.class, "instance");
        if (requests != null) {
            com.android.volley.RequestQueue queue = org.robolectric.util.ReflectionHelpers.getField(requests, "requestQueue");
            // The filter accepts every request; a cancelled Volley request delivers no response.
            queue.cancelAll((com.android.volley.RequestQueue.RequestFilter) request -> true);
        }
        endImClient();
        try {
            java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            // With the field null, the next EventBus.getDefault() builds a new bus.
            bus.set(null, null);
            java.lang.reflect.Field broadcasts = android.support.v4.content.LocalBroadcastManager.class
                    .getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
            // the HTTP queue (its cache dir and delivery belong to the app of an earlier test), the cached
            // preferences (the earlier app's files: its saved log-in would start the next test logged in) and the
            // gallery's cache (the earlier app's media store)
            Object[][] singletons = {{com.fennonix.lib.manager.http.RequestManager.class, "instance"},
                    {com.fennonix.lib.manager.common.utils.PreferenceUtils.class, "sPrefs"},
                    {com.fennonix.lib.manager.common.utils.PreferenceHelper.class, "instance"},
                    {com.brivinex.eke.activity.common.util.ImageCache.class, "instance"}};
            // Each pair is a class and the name of its static field; a missing field fails setup
            // with IllegalStateException.
            for (Object[] singleton : singletons) {
                java.lang.reflect.Field field = ((Class<?>) singleton[0]).getDeclaredField((String) singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The earlier app's IM client ends with its process: its link closes, and once the link's handler has made its
     * last look-up of the client (which makes a new one, bound to the earlier app), the next app starts without one.
     */
    private static void endImClient() {
        com.fennonix.lib.manager.im.NettyClient client = org.robolectric.util.ReflectionHelpers.getStaticField(
                com.fennonix.lib.manager.im.NettyClient.class, "instance");
        if (client == null) {
            return;
        }
        io.netty.channel.Channel link = org.robolectric.util.ReflectionHelpers.getField(client, "mChannel");
        // Read before release() so the wait below watches this link whatever release() does to the
        // field.
        client.release();
        // Polls every 10 ms, for at most 5 s of real time, until the link leaves its event loop;
        // after 5 s it goes on regardless.
        for (long end = System.currentTimeMillis() + 5000; link != null && link.isRegistered()
                && System.currentTimeMillis() < end; ) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // On interrupt the flag is kept and the instance is left as it is.
                return;
            }
        }
        // Cleared after the wait, so a client made in the handler's last look-up is dropped too.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.fennonix.lib.manager.im.NettyClient.class, "instance", null);
    }

    /** The phone's photos: a few in its camera folder (DCIM/Camera), listed by the media store as a phone lists them. */
    private static final class Gallery extends android.content.ContentProvider {
        private final List<java.io.File> photos = new ArrayList<>();

        Gallery() {
            java.io.File camera = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(
                    android.os.Environment.DIRECTORY_DCIM), "Camera");
            camera.mkdirs();
            for (int i = 1; i <= 3; i++) {
                java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(640, 480,
                        java.awt.image.BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics2D g = image.createGraphics();
                // The red part is 70, 140 and 210 for i from 1 to 3; a fourth photo would give 280
                // and Color would throw.
                g.setColor(new java.awt.Color(70 * i, 140, 200));
                g.fillRect(0, 0, 640, 480);
                g.dispose();
                // Names differ by i; ImageIO overwrites files an earlier Gallery left.
                java.io.File photo = new java.io.File(camera, "IMG_2024060" + i + "_1030" + i + ".jpg");
                try {
                    javax.imageio.ImageIO.write(image, "jpg", photo);
                } catch (java.io.IOException e) {
                    throw new IllegalStateException(e);
                }
                photos.add(photo);
            }
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args,
                                             String sortOrder) {
            android.database.MatrixCursor rows = new android.database.MatrixCursor(projection);
            // A path containing "thumbnails" returns an empty cursor with the requested columns.
            for (int i = 0; !uri.getPath().contains("thumbnails") && i < photos.size(); i++) {   // no thumbnails made
                Map<String, Object> photo = new HashMap<>();
                // Ids start at 1 and follow list order, so the id insert returns (the new size) is
                // the new row's id.
                photo.put("_id", i + 1);
                photo.put("_data", photos.get(i).getPath());
                // Photos in one folder share a bucket id; an inserted photo from another folder
                // gets another id but still shows "Camera".
                photo.put("bucket_id", photos.get(i).getParent().hashCode());
                photo.put("bucket_display_name", "Camera");
                Object[] row = new Object[projection.length];
                // Requested columns not in the map come back null.
                for (int c = 0; c < projection.length; c++) {
                    row[c] = photo.get(projection[c]);
                }
                rows.addRow(row);
            }
            return rows;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return "image/jpeg";
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            photos.add(new java.io.File(values.getAsString("_data")));   // a picture the app saved joins the gallery
            return android.content.ContentUris.withAppendedId(uri, photos.size());
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    public <T extends Activity> T launch(Class<T> type) {
        return launch(new Intent(app, type));
    }

    public <T extends Activity> T launch(Intent intent) {
        // -1 means no result is expected: closeFinished hands a result back only for a request
        // code of 0 or more.
        return launch(intent, -1);
    }

    /** Opens the activity on top of the task (the one under it pauses and stops, as on a device). */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T launch(Intent intent, int requestCode) {
        try {
            // The intent needs an explicit component whose class is on the test classpath.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // Only the top activity is paused and stopped, and only once; the flag keeps it from
            // being stopped again.
            if (!task.isEmpty() && !task.peek().stopped) {
                task.peek().controller.pause().stop();
                task.peek().stopped = true;
            }
            ActivityController<T> controller = Robolectric.buildActivity(type, intent);
            task.push(new Opened(controller, intent, requestCode));
            // setup takes the new activity through create, start, post-create, resume and visible.
            current = controller.setup().get();
            return (T) current;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An activity of the task: how it was opened, whether it is stopped under another one. */
    private static final class Opened {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        boolean stopped;

        Opened(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /**
     * Finished activities leave the task; when the top one leaves, the one under it gets its result (when it
     * started it for one) and comes back to the front.
     */
    private void closeFinished() {
        boolean topLeft = false;
        // The walk runs from top to bottom, so finished activities under the top leave too,
        // without handing on a result.
        for (java.util.Iterator<Opened> it = task.iterator(); it.hasNext(); ) {
            Opened opened = it.next();
            Activity activity = opened.controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            boolean top = opened == task.peek();
            it.remove();
            if (top) {
                topLeft = true;
                // After the removal the peek is the activity directly beneath, which gets the
                // result.
                if (!task.isEmpty() && opened.requestCode >= 0) {
                    org.robolectric.shadows.ShadowActivity finished = Shadows.shadowOf(activity);
                    Shadows.shadowOf(task.peek().controller.get()).receiveResult(opened.intent,
                            finished.getResultCode(), finished.getResultIntent());
                }
            }
            // Activities under the top were stopped when covered; only a running one is paused and
            // stopped before destroy.
            if (!opened.stopped) {
                opened.controller.pause().stop();
            }
            opened.controller.destroy();
        }
        if (topLeft && !task.isEmpty()) {
            Opened back = task.peek();
            // A stopped activity comes back through restart and resume, as on a device.
            if (back.stopped) {
                back.controller.restart().resume();
                back.stopped = false;
            }
            current = back.controller.get();
        }
    }

    /**
     * The program's start as a user goes through it: the launcher, the sign-in screen, a log-in with the given
     * account; returns the screen the log-in opened (null when it opened none within a minute: a slow machine).
     */
    public Activity signIn(String user, String password) {
        launch(com.brivinex.eke.activity.controller.SplashActivity.class);
        System.out.println("screen: " + describe());
        // Real time: a splash that shows other screens first still passes once the sign-in button
        // appears.
        if (!waitUntil(() -> current.findViewById(com.cyvemex.activity.R.id.sign_in_button) != null,
                Duration.ofSeconds(60))) {
            return null;
        }
        Activity signIn = current;
        System.out.println("screen: " + describe());
        ((TextView) signIn.findViewById(com.cyvemex.activity.R.id.username_edit_text)).setText(user);
        ((TextView) signIn.findViewById(com.cyvemex.activity.R.id.password_edit_text)).setText(password);
        signIn.findViewById(com.cyvemex.activity.R.id.sign_in_button).performClick();
        // Any other activity becoming current counts as the log-in's screen.
        return waitUntil(() -> current != signIn, Duration.ofSeconds(60)) ? current : null;
    }

    public Activity current() {
        return current;
    }

    /** One step of the host: started services run, started activities open, 50 ms of the app's time pass. */
    public void step() {
        // Advances the main looper's clock by 50 ms and runs the tasks that become due.
        ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent service;
        while ((service = Shadows.shadowOf(app).getNextStartedService()) != null) {
            runService(service);
        }
        // One started activity per step; others stay queued for later steps.
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        org.robolectric.shadows.ShadowActivity.IntentForResult forResult = current == null ? null
                : Shadows.shadowOf(current).getNextStartedActivityForResult();
        if (next != null && next.getComponent() != null) {
            // The request code is used only when the for-result entry is the very same Intent
            // object; the entry is taken from the list either way.
            launch(next, forResult != null && forResult.intent == next ? forResult.requestCode : -1);
        }
        // After the launch: an activity that starts another and finishes in the same step is no
        // longer the top, so it passes no result on.
        closeFinished();
        answerInstallPermission();
        // Runs what the launches and closes posted for now.
        ShadowLooper.idleMainLooper();
    }

    /** The user allows the app to install packages when it asks (an update is offered at the splash). */
    private void answerInstallPermission() {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = current == null ? null
                : Shadows.shadowOf(current).getLastRequestedPermission();
        // Compared by reference with the request already answered.
        if (asked == null || asked == answered || !java.util.Arrays.asList(asked.requestedPermissions)
                .contains(android.Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
            return;
        }
        answered = asked;
        // Set before the callback, so the activity's own check of install permission sees it
        // granted.
        Shadows.shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        int[] results = new int[asked.requestedPermissions.length];   // all granted (0)
        current.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    }

    private void runService(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            return;
        }
        Service service = services.get(component.getClassName());
        try {
            if (service == null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
                // Built on first start and kept, so later starts reach the same instance.
                service = Robolectric.buildService(type, intent).create().get();
                services.put(component.getClassName(), service);
            }
            service.onStartCommand(intent, 0, ++startId);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Steps the host until the condition holds; false when it did not within the time given (real time). */
    public boolean waitUntil(BooleanSupplier condition, Duration timeout) {
        // The deadline is real time; each round advances app time by 50 ms and sleeps 20 ms, so
        // the two clocks drift apart.
        long end = System.currentTimeMillis() + timeout.toMillis();
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // One last check after the deadline.
        return condition.getAsBoolean();
    }

    public boolean waitForActivity(Class<? extends Activity> type, Duration timeout) {
        // False while there is no current activity.
        return waitUntil(() -> type.isInstance(current), timeout);
    }

    /** What the current screen shows: its class, its visible fragments and the texts on it. */
    public String describe() {
        StringBuilder out = new StringBuilder(current == null ? "(no screen)" : current.getClass().getSimpleName());
        if (current instanceof FragmentActivity) {
            // getFragments may hold null entries; they are skipped.
            for (Fragment fragment : ((FragmentActivity) current).getSupportFragmentManager().getFragments()) {
                if (fragment != null && fragment.isVisible()) {
                    out.append(" > ").append(fragment.getClass().getSimpleName());
                }
            }
        }
        if (current != null) {
            out.append(" ").append(texts(current.getWindow().getDecorView()));
        }
        if (dialog() != null) {
            out.append(" | dialog ").append(texts(dialog().getWindow().getDecorView()));
        }
        return out.toString();
    }

    /** The showing dialog on top of the screen, or null. */
    public static android.app.Dialog dialog() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // getLatestDialog returns the last dialog even after it was dismissed; only a showing one
        // counts.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * What a user's tap on the text does: the first visible view showing it (in the showing dialog when there is
     * one, else on the screen) is clicked; a row of a list is clicked through its list. False when none shows it
     * within ten seconds.
     */
    public boolean click(String text) {
        // a user waits for the text to show
        return clickNow(text) || waitUntil(() -> clickNow(text), Duration.ofSeconds(10));
    }

    private boolean clickNow(String text) {
        android.app.Dialog dialog = dialog();
        // A showing dialog hides the screen: only its views are searched. Needs a current activity
        // when no dialog shows.
        return click(dialog != null ? dialog.getWindow().getDecorView() : current.getWindow().getDecorView(), text);
    }

    /** The same tap, on the text inside the given view only (one page of a pager, one fragment). */
    public boolean click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            // Text not shown as a view: list rows, including those not laid out, are searched
            // through their adapters.
            return clickListItem(root, text);
        }
        // Walks up to the nearest ancestor that has a click listener or is a row of an
        // AdapterView; the loop ends at the root, whose parent is no View.
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                return true;
            }
            if (v.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return true;
            }
        }
        // No such ancestor: the text view itself is clicked, and true is returned whatever
        // performClick gives.
        view.performClick();
        return true;
    }

    /** The row of a list (ListView, GridView, RecyclerView) on the screen that shows the text, or null. */
    public View row(String text) {
        View view = find(current.getWindow().getDecorView(), text);
        // Unlike click, rows of a RecyclerView count here.
        for (View v = view; v != null && v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof android.widget.AdapterView
                    || v.getParent() instanceof android.support.v7.widget.RecyclerView) {
                return v;
            }
        }
        return null;
    }

    /** A tap on the view with the id: in the showing dialog when it has one, else on the screen. */
    public boolean click(int id) {
        android.app.Dialog dialog = dialog();
        // The dialog is tried first, the screen when the dialog lacks the id.
        View view = dialog != null ? dialog.findViewById(id) : null;
        if (view == null) {
            view = current.findViewById(id);
        }
        return view != null && view.performClick();
    }

    /** A tap on the bottom tab at the index of the home screen (its TabLayout tab_layout); the app's time passes. */
    public void tab(int index) {
        ((android.support.design.widget.TabLayout) current.findViewById(com.cyvemex.activity.R.id.tab_layout))
                .getTabAt(index).select();
        step();
    }

    /** The fragment of the type in the current screen (its view holds the ids of that page), or null. */
    @SuppressWarnings("unchecked")
    public <T extends Fragment> T fragment(Class<T> type) {
        // current must be a FragmentActivity; the first fragment of the type is returned.
        for (Fragment f : ((FragmentActivity) current).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        return null;
    }

    /**
     * A tap on the view with the id inside the list row (or other parent) that shows the text: the nearest
     * ancestor of the text that holds such a view. False when no such view shows.
     */
    public boolean clickIn(String text, int id) {
        android.app.Dialog dialog = dialog();
        View view = find(dialog != null ? dialog.getWindow().getDecorView() : current.getWindow().getDecorView(), text);
        // findViewById also searches the ancestor's other branches, so the view found may sit
        // beside the text or elsewhere under that ancestor.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            View target = v.findViewById(id);
            if (target != null && target.getVisibility() == View.VISIBLE) {
                // Counts as a tap once a visible view is found, whatever performClick returns.
                return target.performClick() || true;
            }
        }
        return false;
    }

    /**
     * A tap on the row of the list or grid with the id (or inside the view with the id) whose view shows the text,
     * also when the row is out of sight (a small screen lays out only the first rows); false when no row shows it
     * within ten seconds.
     */
    public boolean clickItem(int listId, String text) {
        // a user waits for the row to show (a menu the server sends arrives after the screen)
        return clickItemNow(listId, text) || waitUntil(() -> clickItemNow(listId, text), Duration.ofSeconds(10));
    }

    private boolean clickItemNow(int listId, String text) {
        android.widget.AdapterView<?> list = adapterView(current.findViewById(listId));
        android.widget.Adapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Every row is made anew with no convertView, so rows out of sight are found; the view
            // clicked is not attached to the list.
            View row = adapter.getView(i, null, list);
            if (find(row, text) != null) {
                return list.performItemClick(row, i, adapter.getItemId(i)) || true;
            }
        }
        return false;
    }

    /** A tap on the view with the id inside the row (seen or not) of the list with the id that shows the text. */
    public boolean clickInItem(int listId, String text, int id) {
        return clickInItem(current.findViewById(listId), text, id);
    }

    /** A tap on the view with the id inside the row (seen or not) of the list (or the first one inside the view). */
    public static boolean clickInItem(View listOrParent, String text, int id) {
        android.widget.AdapterView<?> list = adapterView(listOrParent);
        android.widget.Adapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // The row must show the text and hold the id; the first such row is used.
            if (find(row, text) != null && row.findViewById(id) != null) {
                return row.findViewById(id).performClick() || true;
            }
        }
        return false;
    }

    /** The texts of every row of the list, grid or recycler with the id (or inside the view with the id), seen or not. */
    public List<String> rowTexts(int listId) {
        return rowTexts(current.findViewById(listId));
    }

    /** The texts of every row of the list or grid (or the first one inside the view), seen or not. */
    public static List<String> rowTexts(View listOrParent) {
        List<String> texts = new ArrayList<>();
        android.widget.AdapterView<?> list = adapterView(listOrParent);
        android.widget.Adapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            collect(adapter.getView(i, null, list), texts);
        }
        // Recycler rows are read only when no AdapterView was found.
        android.support.v7.widget.RecyclerView recycler = list == null ? recyclerView(listOrParent) : null;
        @SuppressWarnings("unchecked")
        android.support.v7.widget.RecyclerView.Adapter<android.support.v7.widget.RecyclerView.ViewHolder> items =
                recycler == null ? null : recycler.getAdapter();
        for (int i = 0; items != null && i < items.getItemCount(); i++) {
            // A holder is created and bound for each position outside layout, so rows out of sight
            // are read.
            android.support.v7.widget.RecyclerView.ViewHolder holder = items.createViewHolder(recycler, items.getItemViewType(i));
            items.bindViewHolder(holder, i);
            collect(holder.itemView, texts);
        }
        return texts;
    }

    private static android.support.v7.widget.RecyclerView recyclerView(View view) {
        if (view instanceof android.support.v7.widget.RecyclerView) {
            return (android.support.v7.widget.RecyclerView) view;
        }
        // Depth first, in child order: the first match wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.support.v7.widget.RecyclerView found = recyclerView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static android.widget.AdapterView<?> adapterView(View view) {
        if (view instanceof android.widget.AdapterView) {
            return (android.widget.AdapterView<?>) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.widget.AdapterView<?> found = adapterView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Steps the host until no dialog shows (a loading dialog went away); false when one still shows. */
    public boolean waitForNoDialog() {
        // 20 s of real time.
        return waitUntil(() -> dialog() == null, Duration.ofSeconds(20));
    }

    /** A tap on the view with the id inside the list row that shows the text (a row's check box, its button). */
    public boolean clickInRow(String rowText, int id) {
        for (View v = find(current.getWindow().getDecorView(), rowText); v != null && v.getParent() instanceof View;
                v = (View) v.getParent()) {
            if (v.getParent() instanceof android.widget.AdapterView) {
                View target = v.findViewById(id);
                // Only the row directly under an AdapterView is searched, and performClick's
                // result is returned.
                return target != null && target.performClick();
            }
        }
        return false;
    }

    /** A tap on a button (POSITIVE, NEGATIVE, NEUTRAL) of the showing material dialog. */
    public boolean tapDialogButton(com.afollestad.materialdialogs.DialogAction which) {
        android.app.Dialog dialog = dialog();
        return dialog instanceof com.afollestad.materialdialogs.MaterialDialog
                && ((com.afollestad.materialdialogs.MaterialDialog) dialog).getActionButton(which).performClick();
    }

    /** A row further down a list (the user scrolls to it): found in the list's adapter, then tapped. */
    private static boolean clickListItem(View view, String text) {
        // Hidden views and their subtrees are skipped; a plain view holds no list.
        if (view.getVisibility() != View.VISIBLE || !(view instanceof ViewGroup)) {
            return false;
        }
        if (view instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view;
            android.widget.Adapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, list);
                if (row != null && find(row, text) != null) {
                    // The list moves to the row before the click, as a user would scroll.
                    list.setSelection(i);
                    list.performItemClick(row, i, adapter.getItemId(i));
                    return true;
                }
            }
        }
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickListItem(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static View find(View view, String text) {
        // GONE and INVISIBLE views are skipped with their subtrees.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The whole text must match; a null text reads as "null".
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The web page at the address (as a web view loaded it) as the stand-in serves it. */
    public static String page(String url) {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            // "\\A" makes the whole body one token; an empty body throws NoSuchElementException.
            return new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What a page's form posts to the stand-in (its script's post()): the answer's envelope. */
    public static com.alibaba.fastjson.JSONObject post(String path, String form) {
        try {
            java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(servers().baseUrl() + path).openConnection();
            // Writing to the output stream makes the request a POST.
            conn.setDoOutput(true);
            conn.getOutputStream().write(form.getBytes("UTF-8"));
            return com.alibaba.fastjson.JSON.parseObject(new java.util.Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A tap on the page's button with the text: as its script does, the app's bridge handler the button names gets
     * the button's data (Robolectric runs no JavaScript); the data is returned.
     */
    public static com.alibaba.fastjson.JSONObject tapPageButton(android.webkit.WebView web, String html, String text) {
        // text goes into the pattern unquoted, so regex characters in it act as such; the data
        // object ends at the first '}', so it holds no nested braces.
        java.util.regex.Matcher call = java.util.regex.Pattern.compile("bridge\\(\"(\\w+)\",(\\{[^}]*\\})\\)'>" + text + "<").matcher(html);
        if (!call.find()) {
            throw new AssertionError(text + " not on " + html);
        }
        try {
            Object bridge = Shadows.shadowOf(web).getJavascriptInterface(com.fennonix.lib.manager.common.jsbridge.BridgeWebView.JS_INTERFACE_NAME);
            java.lang.reflect.Method callNative = bridge.getClass().getMethod("callNative", String.class, String.class, String.class);
            callNative.setAccessible(true);
            // The callback id is always "cb_1".
            callNative.invoke(bridge, call.group(1), call.group(2), "cb_1");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Returns the data as parsed from the page, not what the handler did with it.
        return com.alibaba.fastjson.JSON.parseObject(call.group(2));
    }

    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // The text wins; the hint, in brackets, is listed only for an empty text.
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                texts.add("[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
