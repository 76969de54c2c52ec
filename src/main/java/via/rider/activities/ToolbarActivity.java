package via.rider.activities;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import via.rider.repository.BaseRepository;

/**
 * A screen with a toolbar as its action bar. The toolbar's icon goes back, and its title is the
 * one stored under {@link #getToolbarTitleKey()}, else the activity's label.
 */
public abstract class ToolbarActivity extends RiderActivity {

    public abstract int getLayoutRes();

    public abstract int getToolbarId();

    protected abstract int getNavigationIconRes();

    protected abstract String getToolbarTitleKey();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutRes());
        final Toolbar toolbar = findViewById(getToolbarId());
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getNavigationIconRes());
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        final String title = BaseRepository.preferences(this).getString(getToolbarTitleKey(), null);
        if (title != null) {
            setTitle(title);
        }
    }
}
