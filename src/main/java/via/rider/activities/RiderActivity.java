package via.rider.activities;

import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import via.rider.frontend.entity.ClientDetails;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.city.City;
import via.rider.infra.R;
import via.rider.infra.frontend.error.APIError;
import via.rider.repository.CityRepository;
import via.rider.repository.CredentialsRepository;
import via.rider.util.AlertDialogUtils;

/**
 * The base of the app's screens: the signed-in rider and city, as sign-in stored them, and the
 * error dialog.
 */
public abstract class RiderActivity extends AppCompatActivity {

    public Credentials getCurrentUser() {
        return new CredentialsRepository(this).getCredentials().get();
    }

    public Long getCurrentCityId() {
        final City city = new CityRepository(this).getCity();
        return city == null ? null : city.getCityId();
    }

    public ClientDetails getClientDetails() {
        return new ClientDetails(getPackageName(), Build.VERSION.SDK_INT);
    }

    /**
     * Shows the error's message, or the generic server error text when it has none.
     */
    public void showErrorDialog(final APIError error, final DialogInterface.OnClickListener listener) {
        final String message = error == null || TextUtils.isEmpty(error.getMessage())
                ? getString(R.string.error_server)
                : error.getMessage();
        AlertDialogUtils.showErrorDialog(this, message, listener);
    }
}
