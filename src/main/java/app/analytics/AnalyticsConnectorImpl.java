/*
 * Builds one lazily created connector around a measurement SDK object and forwards events and user
 * properties to it. getInstance uses double-checked locking on the class monitor. For the default
 * app it first subscribes to data-collection-default changes; the handler looks the singleton up
 * and passes the new flag to measurement.u, and the same default is put into the config bundle
 * used to build the SDK object. logEvent and setUserProperty run the b_2 checks first and silently
 * drop the call when any check fails.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.u2_2;
import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.connector.internal.b_2;

import java.util.concurrent.ConcurrentHashMap;

import events.Subscriber;
import measurement.AppMeasurementSdk;

//谷歌统计
public class AnalyticsConnectorImpl implements AnalyticsConnector{
    final AppMeasurementSdk measurement;
    /**
     * Volatile, so the unsynchronized first null check in getInstance sees a fully built instance.
     */
    private static volatile AnalyticsConnector instance;

    AnalyticsConnectorImpl(AppMeasurementSdk measurement) {
        Preconditions.checkNotNull(measurement);
        this.measurement = measurement;
        new ConcurrentHashMap();
    }

    //返回单例
    public static AnalyticsConnector getInstance(FirebaseApp Googleapp,
                                         Context context,
                                         Subscriber publisher) {
        // These checks run before the instance check, so every call rejects null arguments, even
        // once the singleton exists.
        Preconditions.checkNotNull(Googleapp);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(publisher);
        Preconditions.checkNotNull(context.getApplicationContext());

        if (instance == null) {
            synchronized (AnalyticsConnectorImpl.class) {
                if (instance == null) {
                    // Stays empty for a non-default app, so the flag is only passed when it was
                    // read from the default app.
                    Bundle defaultConfig = new Bundle(1);
                    //默认应用时监听数据收集默认值的变化
                    if (Googleapp.isDefaultApp()) {
                        // Runnable::run delivers the event on the publishing thread. The handler
                        // locks the class monitor, so an event from another thread during creation
                        // waits until instance is assigned.
                        publisher.subscribe(DataCollectionDefaultChange.class, Runnable::run, event -> {
                            boolean enabled = ((DataCollectionDefaultChange) event.getPayload()).enabled;
                            synchronized (AnalyticsConnectorImpl.class) {
                                ((AnalyticsConnectorImpl) Preconditions.checkNotNull(instance))
                                    .measurement.u(enabled);
                            }
                        });
                        defaultConfig.putBoolean("dataCollectionDefaultEnabled",
                                Googleapp.isDataCollectionDefaultEnabled());
                    }
                    instance = new AnalyticsConnectorImpl(u2_2.t(context, null, null, null,
                                            defaultConfig)
                                    .q());
                }
            }
        }
        return instance;
    }

    @Override
    public void logEvent(String origin, String name, Bundle params) {
        // A null params is swapped for an empty Bundle, so the checks and the SDK never get null.
        if (params == null) {
            params = new Bundle();
        }
        // Each failed check returns without logging or throwing, so a rejected event just
        // disappears.
        if (!b_2.d(origin)) {
            return;
        }
        if (!b_2.c(name, params)) {
            return;
        }
        if (!b_2.b(origin, name, params)) {
            return;
        }
        b_2.a(origin, name, params);

        measurement.logEvent(origin, name, params);
    }

    @Override
    public void setUserProperty(String origin, String name, Object value) {
        if (!b_2.d(origin)) {
            return;
        }
        // Only origin and name are checked here; value goes to the SDK as given.
        if (!b_2.e(origin, name)) {
            return;
        }
        measurement.setUserProperty(origin, name, value);
    }
}
