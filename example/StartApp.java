/*
 * Drives the tickets screen end to end under Robolectric and prints what it shows. It starts the
 * stub backend, signs a rider into a city, builds the tickets activity through its full lifecycle,
 * and waits until the progress layout is gone. It then reports one of three outcomes: the latest
 * error dialog's message, the empty-state message, or the titles, page description and button
 * visibility. The backend is stopped in the finally block, so it is shut down even when a step
 * throws.
 */
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import abudhabi.healthlink.R;
import backend.RiderBackendStub;
import via.rider.TestBackend;
import via.rider.activities.tickets.NativeTicketsActivity;

/**
 * Starts the app under Robolectric, its host here: the stub backend on its data file, the rider
 * and the city stored as sign-in stores them, then the tickets screen, whose content it prints.
 * mvn -B -Pstart test [-Ddata=stubs/rider-backend.json] [-Drider=1] [-Dcity=10]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        TestBackend.start(System.getProperty("data", RiderBackendStub.DEFAULT_DATA));
        try {
            // Long.getLong reads the rider and city ids from system properties and falls back to 1
            // and 10 when a property is absent or not a number.
            TestBackend.signIn(Long.getLong("rider", 1), Long.getLong("city", 10));
            final NativeTicketsActivity activity = Robolectric.buildActivity(NativeTicketsActivity.class,
                    NativeTicketsActivity.createIntent(TestBackend.INSTANCE.getApp())).setup().get();
            TestBackend.waitUntil(() -> activity.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
            System.out.println("== " + activity.getTitle());
            // The error dialog wins over the other two outcomes. Robolectric returns null here
            // when no alert dialog has been shown.
            final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null) {
                System.out.println("error dialog: " + Shadows.shadowOf(dialog).getMessage());
            } else if (shows(activity, R.id.noTicketsView)) {
                System.out.println("no tickets: " + text(activity, R.id.emptyViewMessage));
            } else {
                System.out.println("title: " + text(activity, R.id.tvScreenTitle));
                System.out.println("subtitle: " + text(activity, R.id.tvScreenSubTitle));
                System.out.println("page: " + activity.findViewById(R.id.ticketsViewPager).getContentDescription());
                System.out.println("left button: " + (shows(activity, R.id.ticketLeftButton) ? "shown" : "hidden")
                        + ", right button: " + (shows(activity, R.id.ticketRightButton) ? "shown" : "hidden"));
            }
        } finally {
            TestBackend.stop();
        }
    }

    private static boolean shows(final NativeTicketsActivity activity, final int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(final NativeTicketsActivity activity, final int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
