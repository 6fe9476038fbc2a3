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

    private static StandInServers servers;

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, Service> services = new HashMap<>();
    private Activity current;
    private int startId;

    public static synchronized StandInServers servers() {
        if (servers == null) {
            try {
                servers = StandInServers.start(0, 0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty(HttpConfig.SERVER_PROPERTY, servers.baseUrl());
        System.setProperty(HttpConfig.IM_SERVER_PROPERTY, "127.0.0.1:" + servers.im.port());
        return servers;
    }

    public AppHost() {
        servers();
    }

    public <T extends Activity> T launch(Class<T> type) {
        return launch(new Intent(app, type));
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            current = Robolectric.buildActivity(type, intent).setup().get();
            return (T) current;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity current() {
        return current;
    }

    /** One step of the host: started services run, started activities open, 50 ms of the app's time pass. */
    public void step() {
        ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent service;
        while ((service = Shadows.shadowOf(app).getNextStartedService()) != null) {
            runService(service);
        }
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            launch(next);
        }
        ShadowLooper.idleMainLooper();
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
        return condition.getAsBoolean();
    }

    public boolean waitForActivity(Class<? extends Activity> type, Duration timeout) {
        return waitUntil(() -> type.isInstance(current), timeout);
    }

    /** What the current screen shows: its class, its visible fragments and the texts on it. */
    public String describe() {
        StringBuilder out = new StringBuilder(current == null ? "(no screen)" : current.getClass().getSimpleName());
        if (current instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) current).getSupportFragmentManager().getFragments()) {
                if (fragment != null && fragment.isVisible()) {
                    out.append(" > ").append(fragment.getClass().getSimpleName());
                }
            }
        }
        if (current != null) {
            out.append(" ").append(texts(current.getWindow().getDecorView()));
        }
        return out.toString();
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
