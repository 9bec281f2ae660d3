/*
 * Stand-in for the device's service manager, which Robolectric lacks: Robolectric only records
 * startService/bindService/stopService/unbindService and hands a null binder. This runs the
 * app's own services (found by class or by the manifest's action) as Android would, each step
 * posted to the main looper: onCreate, onStartCommand per start, onBind with the service's REAL
 * binder delivered to the ServiceConnection, onUnbind, and onDestroy once the service is neither
 * started (stopService, stopSelf) nor bound. It hooks the lists and the binder lookup of
 * Robolectric's ShadowInstrumentation, so Robolectric's own bookkeeping
 * (getNextStartedService(), ...) keeps working.
 */
package standin;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.MessageQueue;

import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ServiceStandIn {

    static final class Record {
        final ComponentName component;
        final Service service;
        boolean started;
        int lastStartId;
        final Set<ServiceConnection> connections = new LinkedHashSet<ServiceConnection>();
        final Map<Intent.FilterComparison, IBinder> binders = new LinkedHashMap<Intent.FilterComparison, IBinder>();

        Record(ComponentName component, Service service) {
            this.component = component;
            this.service = service;
        }
    }

    private static final Class<?> WRAPPER;

    static {
        try {
            WRAPPER = Class.forName(ShadowInstrumentation.class.getName() + "$ServiceConnectionDataWrapper", true,
                    ShadowInstrumentation.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ServiceStandIn current;
    private static MessageQueue.IdleHandler idleHandler;

    private final ShadowInstrumentation shadow;
    private final Application app;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<ComponentName, Record> records = new LinkedHashMap<ComponentName, Record>();
    private final Map<ServiceConnection, Record> byConnection = new HashMap<ServiceConnection, Record>();
    private final ThreadLocal<ServiceConnection> bindingConnection = new ThreadLocal<ServiceConnection>();
    private final ThreadLocal<Intent.FilterComparison> bindingIntent = new ThreadLocal<Intent.FilterComparison>();

    private ServiceStandIn(ShadowInstrumentation shadow, Application app) {
        this.shadow = shadow;
        this.app = app;
    }

    /** Hooks the current test's instrumentation (once per instrumentation). */
    static synchronized ServiceStandIn install(Application app) {
        ShadowInstrumentation si = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        if (current != null && current.shadow == si) {
            return current;
        }
        final ServiceStandIn s = new ServiceStandIn(si, app);
        try {
            final List<Intent.FilterComparison> started = s.get("startedServices");
            s.set("startedServices", new ArrayList<Intent.FilterComparison>(started) {
                @Override
                public boolean add(Intent.FilterComparison e) {
                    boolean r = super.add(e);
                    s.onStarted(e);
                    return r;
                }
            });
            s.set("stoppedServices", new ArrayList<Intent.FilterComparison>(s.<Intent.FilterComparison>get("stoppedServices")) {
                @Override
                public boolean add(Intent.FilterComparison e) {
                    boolean r = super.add(e);
                    s.onStopped(e);
                    return r;
                }
            });
            s.set("boundServiceConnections", new ArrayList<ServiceConnection>(s.<ServiceConnection>get("boundServiceConnections")) {
                @Override
                public boolean add(ServiceConnection c) {
                    s.bindingConnection.set(c);
                    return super.add(c);
                }
            });
            s.set("unboundServiceConnections", new ArrayList<ServiceConnection>(s.<ServiceConnection>get("unboundServiceConnections")) {
                @Override
                public boolean add(ServiceConnection c) {
                    boolean r = super.add(c);
                    s.onUnbound(c);
                    return r;
                }
            });
            Field f = ShadowInstrumentation.class.getDeclaredField("serviceConnectionDataForIntent");
            f.setAccessible(true);
            // values are ShadowInstrumentation.ServiceConnectionDataWrapper (protected there)
            @SuppressWarnings("unchecked")
            Map<Object, Object> given = (Map<Object, Object>) f.get(si);
            f.set(si, new HashMap<Object, Object>(given) {
                @Override
                public Object getOrDefault(Object key, Object otherwise) {
                    if (containsKey(key)) {
                        return get(key);
                    }
                    return s.onBind((Intent.FilterComparison) key, otherwise);
                }
            });
            for (Intent.FilterComparison e : started) {
                s.onStarted(e);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot hook Robolectric's ShadowInstrumentation", e);
        }
        current = s;
        MessageQueue queue = Looper.getMainLooper().getQueue();
        if (idleHandler != null) {
            queue.removeIdleHandler(idleHandler);
        }
        idleHandler = new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                ServiceStandIn c = current;
                if (c != null) {
                    c.checkSelfStops();
                }
                return true;
            }
        };
        queue.addIdleHandler(idleHandler);
        return s;
    }

    static ServiceStandIn current() {
        return current;
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> get(String name) throws ReflectiveOperationException {
        Field f = ShadowInstrumentation.class.getDeclaredField(name);
        f.setAccessible(true);
        return (List<T>) f.get(shadow);
    }

    private void set(String name, Object value) throws ReflectiveOperationException {
        Field f = ShadowInstrumentation.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(shadow, value);
    }

    /** The app's own service an intent names (by class or by manifest action), or null. */
    private ComponentName resolve(Intent intent) {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            if (info != null && info.serviceInfo != null) {
                cn = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
            }
        }
        // Only services of the app's own package are run. An intent that resolves to another
        // package's service falls through to Robolectric's handling: no service runs on start, and
        // a bind gets Robolectric's null binder. Android would start or bind that other service.
        if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
            return null;
        }
        return cn;
    }

    private Record create(ComponentName cn) {
        Record r = records.get(cn);
        if (r == null) {
            Service service = (Service) Shadow.newInstanceOf(cn.getClassName());
            ServiceController.of(service, new Intent().setComponent(cn));
            r = new Record(cn, service);
            records.put(cn, r);
            service.onCreate();
        }
        return r;
    }

    // ---------------------------------------------------------------- hooks (any thread)

    private void onStarted(Intent.FilterComparison e) {
        if (e.equals(bindingIntent.get())) {
            // bindService records its intent as started too; that is no start
            bindingIntent.remove();
            return;
        }
        final Intent intent = new Intent(e.getIntent());
        final ComponentName cn = resolve(intent);
        if (cn == null) {
            return;
        }
        intent.setComponent(cn);
        main.post(new Runnable() {
            @Override
            public void run() {
                Record r = create(cn);
                r.started = true;
                r.lastStartId++;
                resetSelfStop(r.service);
                r.service.onStartCommand(intent, 0, r.lastStartId);
            }
        });
    }

    private void onStopped(Intent.FilterComparison e) {
        final ComponentName cn = resolve(e.getIntent());
        if (cn == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                Record r = records.get(cn);
                if (r != null) {
                    r.started = false;
                    destroyIfIdle(r);
                }
            }
        });
    }

    private Object onBind(Intent.FilterComparison key, Object otherwise) {
        final ServiceConnection connection = bindingConnection.get();
        bindingConnection.remove();
        bindingIntent.set(key);
        final Intent intent = new Intent(key.getIntent());
        final ComponentName cn = resolve(intent);
        if (cn == null || connection == null) {
            return otherwise;
        }
        intent.setComponent(cn);
        final Object wrapper;
        try {
            wrapper = WRAPPER.getConstructor(ComponentName.class, IBinder.class).newInstance(cn, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Posted now, so it runs before Robolectric's own delivery of this wrapper's binder.
        main.post(new Runnable() {
            @Override
            public void run() {
                // A bind creates the service whatever the bindService flags are. Android creates
                // it on bind only when BIND_AUTO_CREATE is among the flags.
                Record r = create(cn);
                Record old = byConnection.put(connection, r);
                if (old != null && old != r) {
                    old.connections.remove(connection);
                }
                r.connections.add(connection);
                Intent.FilterComparison fc = new Intent.FilterComparison(intent);
                IBinder binder = r.binders.get(fc);
                if (binder == null && !r.binders.containsKey(fc)) {
                    binder = r.service.onBind(intent);
                    r.binders.put(fc, binder);
                }
                try {
                    Field f = WRAPPER.getDeclaredField("binderForBindService");
                    f.setAccessible(true);
                    f.set(wrapper, binder);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        return wrapper;
    }

    private void onUnbound(final ServiceConnection connection) {
        main.post(new Runnable() {
            @Override
            public void run() {
                Record r = byConnection.remove(connection);
                if (r == null) {
                    return;
                }
                r.connections.remove(connection);
                // Android calls onUnbind for a bound intent as soon as that intent's last client
                // unbinds. Here no onUnbind runs until every connection of the service is gone,
                // and then it runs for every bound intent at once.
                if (r.connections.isEmpty()) {
                    for (Intent.FilterComparison fc : new ArrayList<Intent.FilterComparison>(r.binders.keySet())) {
                        r.service.onUnbind(fc.getIntent());
                    }
                    // The value onUnbind returns is ignored, so onRebind is never called here.
                    // Android calls onRebind after onUnbind returned true, while here the cleared
                    // map makes the next bind call onBind again.
                    r.binders.clear();
                    destroyIfIdle(r);
                }
            }
        });
    }

    // ---------------------------------------------------------------- main thread

    private void destroyIfIdle(Record r) {
        if (!r.started && r.connections.isEmpty() && records.get(r.component) == r) {
            records.remove(r.component);
            r.service.onDestroy();
        }
    }

    private static void resetSelfStop(Service service) {
        ShadowService sh = Shadow.extract(service);
        try {
            setInt(sh, "selfStopped", 0);
            setInt(sh, "stopSelfId", -1);
            setInt(sh, "stopSelfResultId", -1);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setInt(ShadowService sh, String name, int value) throws ReflectiveOperationException {
        Field f = ShadowService.class.getDeclaredField(name);
        f.setAccessible(true);
        if (f.getType() == boolean.class) {
            f.setBoolean(sh, value != 0);
        } else {
            f.setInt(sh, value);
        }
    }

    /** Services that called stopSelf (for their latest start) stop; unbound ones are destroyed. Returns true if any stopped. */
    boolean checkSelfStops() {
        boolean any = false;
        for (Record r : new ArrayList<Record>(records.values())) {
            ShadowService sh = Shadow.extract(r.service);
            if (!sh.isStoppedBySelf()) {
                continue;
            }
            int id = sh.getStopSelfId(), resultId = sh.getStopSelfResultId();
            boolean stop = (id == -1 && resultId == -1) || id == r.lastStartId || resultId == r.lastStartId;
            resetSelfStop(r.service);
            if (stop && r.started) {
                r.started = false;
                any = true;
                destroyIfIdle(r);
            }
        }
        return any;
    }
}
