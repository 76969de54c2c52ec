package via.rider;

import android.app.Application;

import com.squareup.otto.Bus;

/**
 * The application: its one instance and the app's one event bus.
 */
public class ViaRiderApplication extends Application {

    private static ViaRiderApplication instance;

    private final Bus bus = new Bus();

    public static ViaRiderApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public Bus getBus() {
        return bus;
    }
}
