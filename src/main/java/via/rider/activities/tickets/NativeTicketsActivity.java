/*
 * Shows the rider's tickets in a swipeable pager, driven by a view model whose LiveData reports
 * loading, success or error states. onCreate builds the observer before subscribing it, and
 * onResume asks the view model to load tickets each time the screen comes back. onResourceChanged
 * then switches between a progress overlay, an empty or error message, an error dialog, and the
 * pager itself. When tickets arrive, setupPager installs an adapter and a page listener, and
 * updatePageIndicator keeps the left and right buttons and the spoken "x of n" description in step
 * with the selected page. Each button move logs an analytics event.
 */
package via.rider.activities.tickets;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.duolingo.open.rtlviewpager.RtlViewPager;

import abudhabi.healthlink.R;
import via.rider.activities.ToolbarActivity;
import via.rider.adapters.tickets.TicketsPagerAdapter;
import via.rider.analytics.AnalyticsManager;
import via.rider.analytics.logs.tickets.TicketActionClickAnalyticsEvent;
import via.rider.analytics.logs.tickets.TicketLoadResultAnalyticsEvent;
import via.rider.components.CustomTextView;
import via.rider.frontend.response.tickets.GetTicketsResponse;
import via.rider.infra.frontend.repository.core.Resource;
import via.rider.infra.utils.ObjectUtils;
import via.rider.model.viewModel.tickets.TicketsViewModel;
import via.rider.util.RtlUtils;

public class NativeTicketsActivity extends ToolbarActivity {

    /**
     * Assigned in initViews during onCreate, and read by setupPager and the two move methods.
     */
    private RtlViewPager ticketsPager;
    private TicketsViewModel ticketsViewModel;
    /**
     * Built in initObserver and must be non-null by the time observeViewModel hands it to observe.
     */
    private Observer<Resource<GetTicketsResponse>> ticketsObserver;

    private static String extractSubTitle(
            @NonNull final GetTicketsResponse getTicketsResponse) {
        return getTicketsResponse.getTicketsSubTitle();
    }

    /**
     * Shaped like View.OnClickListener.onClick so it can be bound with a method reference; the
     * clicked view is ignored, as in onRightButtonClick.
     */
    private void onLeftButtonClick(@NonNull final View view) {
        navigateLeft();
    }

    private void onRightButtonClick(@NonNull final View view) {
        navigateRight();
    }

    private void navigateLeft() {
        if (RtlUtils.isRtl(this))
            // RTL -> Left = Next.
            moveToNextPage();
        else
            // LTR -> Left = Previous.
            moveToPreviousPage();
    }

    private void navigateRight() {
        if (RtlUtils.isRtl(this))
            // RTL -> Right = Previous.
            moveToPreviousPage();
        else
            // LTR -> Right = Next.
            moveToNextPage();
    }

    /**
     * Serves both an empty ticket list, with the server's message, and a generic failure; a null
     * or empty message such as "" falls back to the activity_tickets_error_message resource.
     */
    private void showErrorState(@Nullable final String errorMessage) {
        hideTicketsView();
        hideProgress();

        final String message = TextUtils.isEmpty(errorMessage)
                ? getResources().getString(R.string.activity_tickets_error_message)
                : errorMessage;

        final CustomTextView noTicketsMsg = findViewById(R.id.emptyViewMessage);
        noTicketsMsg.setText(message);
        // The text view is hidden from accessibility and the whole container carries the message
        // instead, so TalkBack reads it once as a single item.
        findViewById(R.id.emptyViewMessage).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(R.id.noTicketsView).setContentDescription(message);

        findViewById(R.id.noTicketsView).setVisibility(View.VISIBLE);
    }

    private void setLeftButtonVisible(final boolean isVisible) {
        // A hidden button is made invisible so that it keeps its space in the layout.
        if (isVisible)
            findViewById(R.id.ticketLeftButton).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.ticketLeftButton).setVisibility(View.INVISIBLE);
    }

    private void showProgress() {
        findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
    }

    private void setRightButtonVisible(final boolean isVisible) {
        // A hidden button is made invisible so that it keeps its space in the layout.
        if (isVisible)
            findViewById(R.id.ticketRightButton).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.ticketRightButton).setVisibility(View.INVISIBLE);
    }




    private void showTickets(@NonNull final GetTicketsResponse getTicketsResponse) {
        // TRUE is the fallback passed here, so a response whose list cannot be resolved goes down
        // the empty branch instead of building a pager.
        if (ObjectUtils.resolveOrElse(() -> hasNoTickets(getTicketsResponse), Boolean.TRUE)) {
            // An empty list is still logged as a successful load, with a count of "0".
            AnalyticsManager.get()
                    .getAnalyticsLogger()
                    .trackAnalyticsLog(
                            new TicketLoadResultAnalyticsEvent(
                                    "side_menu",
                                    "success",
                                    String.valueOf(0)
                            )
                    );

            showErrorState(ObjectUtils.resolveOrElse(
                    () -> resolveNoTicketsMessage(getTicketsResponse),
                    getResources().getString(R.string.activity_tickets_error_message)));
        }
        else {
            // The count is the list size as text, e.g. three tickets log "3".
            AnalyticsManager.get()
                    .getAnalyticsLogger()
                    .trackAnalyticsLog(
                            new TicketLoadResultAnalyticsEvent(
                                    "side_menu",
                                    "success",
                                    String.valueOf(getTicketsResponse.getTicketsList().size())

                            )
                    );

            final CustomTextView title = findViewById(R.id.tvScreenTitle);
            title.setText(ObjectUtils.resolveOrElse(
                    () -> resolveTitle(getTicketsResponse),
                    getResources().getString(R.string.activity_tickets_header)));

            final CustomTextView subTitle = findViewById(R.id.tvScreenSubTitle);
            subTitle.setText(ObjectUtils.resolveOrElse(
                    () -> extractSubTitle(getTicketsResponse),
                    getResources().getString(R.string.activity_tickets_subheader)));

            // The pager is set up before the click handlers are bound, since those handlers move
            // ticketsPager through its adapter's pages.
            setupPager(getTicketsResponse);

            // Descriptions swap with layout direction to match navigateLeft and navigateRight: in
            // RTL the left button is announced as "next" and the right one as "previous".
            findViewById(R.id.ticketLeftButton).setContentDescription(
                    getResources().getString(RtlUtils.isRtl(this)
                            ? R.string.talkback_tickets_activity_next
                            : R.string.talkback_tickets_activity_previous));
            findViewById(R.id.ticketRightButton).setContentDescription(
                    getResources().getString(RtlUtils.isRtl(this)
                            ? R.string.talkback_tickets_activity_previous
                            : R.string.talkback_tickets_activity_next));
            // Re-bound on every successful load; each call replaces the previous listener rather
            // than adding one.
            findViewById(R.id.ticketLeftButton).setOnClickListener(this::onLeftButtonClick);
            findViewById(R.id.ticketRightButton).setOnClickListener(this::onRightButtonClick);

            // Making sure the tickets view is visible in case of toggling between fail / success
            // results of tickets view model.
            findViewById(R.id.ticketsView).setVisibility(View.VISIBLE);
        }
    }

    /**
     * position is zero-based. For three tickets in LTR: position 0 hides left and shows right, 1
     * shows both, 2 shows left and hides right. With a single ticket, position 0 is both first and
     * last, so both buttons end up hidden.
     */
    private void updateNavButtons(final int position, final int ticketsCount) {
        if (position == 0) {
            // First page.
            if (RtlUtils.isRtl(this))
                // Hide 'Previous' button.
                setRightButtonVisible(false);
            else
                // Hide 'Previous' button.
                setLeftButtonVisible(false);
        }
        else {
            // Not first page, should enable corresponding nav button.
            if (RtlUtils.isRtl(this))
                setRightButtonVisible(true);
            else
                setLeftButtonVisible(true);
        }

        if (position == (ticketsCount - 1)) {
            // Last page.
            if (RtlUtils.isRtl(this))
                // Hide 'Next' button.
                setLeftButtonVisible(false);
            else
                // Hide 'Next' button.
                setRightButtonVisible(false);
        }
        else {
            // Not last page, should enable corresponding nav button.
            if (RtlUtils.isRtl(this))
                setLeftButtonVisible(true);
            else
                setRightButtonVisible(true);
        }
    }

    /**
     * The description uses a one-based page number, e.g. position 1 of three tickets formats
     * talkback_tickets_of with 2 and 3.
     */
    private void updatePageIndicator(
            final int position,
            @NonNull final GetTicketsResponse getTicketsResponse) {

        updateNavButtons(position, getTicketsResponse.getTicketsList().size());

        findViewById(R.id.ticketsViewPager).setContentDescription(getResources().
                getString(
                        R.string.talkback_tickets_of,
                        position + 1, getTicketsResponse.getTicketsList().size()
                ));
    }

    private void initViews() {
        ticketsPager = findViewById(R.id.ticketsViewPager);
    }

    private void observeViewModel() {
        // The provider is scoped to this activity, so the same view model instance is returned for
        // as long as the activity's ViewModelStore lives.
        ticketsViewModel = new ViewModelProvider(this).get(TicketsViewModel.class);
        // Observing with the activity as lifecycle owner means updates are delivered only while it
        // is at least started, and the subscription ends when it is destroyed.
        ticketsViewModel.getTicketsLiveData().observe(this, ticketsObserver);
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_tickets;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected String getToolbarTitleKey() {
        return "via.rider.repository.TICKETS_TOOLBAR_TITLE";
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initObserver must precede observeViewModel so a non-null observer is registered.
        // initViews can run after both because LiveData delivers nothing until the activity is
        // started, which follows onCreate.
        initObserver();
        observeViewModel();

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here instead of in onCreate refreshes the tickets every time the screen resumes,
        // and each successful result rebuilds the pager.
        ticketsViewModel.loadTickets(getCurrentUser(),
                getClientDetails(),
                getCurrentCityId(),
                getCurrentUser().getId());
    }

    public static Intent createIntent(final Context context) {
        return new Intent(context, NativeTicketsActivity.class);
    }

    /**
     * No bounds check is made here; at the first page the matching button has already been hidden
     * by updateNavButtons. The event is logged on every call.
     */
    private void moveToPreviousPage() {
        ticketsPager.setCurrentItem(
                ticketsPager.getCurrentItem() - 1);
        AnalyticsManager.get().getAnalyticsLogger().trackAnalyticsLog(new TicketActionClickAnalyticsEvent("back"));
    }

    /**
     * Mirrors moveToPreviousPage, stepping one page forward and logging "next".
     */
    private void moveToNextPage() {
        ticketsPager.setCurrentItem(
                ticketsPager.getCurrentItem() + 1);
        AnalyticsManager.get().getAnalyticsLogger().trackAnalyticsLog(new TicketActionClickAnalyticsEvent("next"));
    }

    private void hideNoTickets() {
        findViewById(R.id.noTicketsView).setVisibility(View.GONE);
    }

    private void hideProgress() {
        findViewById(R.id.progress_layout).setVisibility(View.GONE);
    }

    private void hideTicketsView() {
        findViewById(R.id.ticketsView).setVisibility(View.GONE);
    }

    /**
     * A new adapter is built for every successful response. Clearing the page listeners before
     * adding one stops repeated loads from stacking listeners that would each update the
     * indicator. The first page's state is set directly at the end, not left to a later selection
     * event.
     */
    private void setupPager(@NonNull final GetTicketsResponse getTicketsResponse) {
        final TicketsPagerAdapter ticketsPagerAdapter = new TicketsPagerAdapter(getSupportFragmentManager(), getTicketsResponse);
        ticketsPager.setAdapter(ticketsPagerAdapter);
        ticketsPager.invalidate();
        ticketsPager.clearOnPageChangeListeners();
        ticketsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrolled(
                    final int position,
                    final float positionOffset,
                    final int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                // Captures this call's response, so page counts always match the adapter installed
                // alongside it.
                updatePageIndicator(position, getTicketsResponse);
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
            }
        });

        // Initialize 'Page' indicator and nav button state.
        updatePageIndicator(0, getTicketsResponse);
    }

    private void initObserver() {
        // The lambda delegates to onResourceChanged, which holds all state handling.
        ticketsObserver = ticketsResource -> onResourceChanged(ticketsResource);
    }

    /**
     * Signature matches DialogInterface.OnClickListener.onClick; closing the error dialog leaves
     * the screen through the normal back path.
     */
    private void onErrorDialogDismissed(
            @SuppressWarnings("unused") final DialogInterface dialogInterface,
            @SuppressWarnings("unused") final int id) {
        onBackPressed();
    }

    /**
     * A null status is ignored. SUCCESS with null data changes nothing, leaving whatever progress
     * or content was already showing. LOADING only shows the overlay, so it appears over the
     * current content.
     */
    private void onResourceChanged(final Resource<GetTicketsResponse> ticketsResponseResource) {
        if (ticketsResponseResource.getStatus() != null) {
            switch (ticketsResponseResource.getStatus()) {
                case SUCCESS:
                    if (ticketsResponseResource.getData() != null) {
                        // The empty view is cleared first so that a result toggling from empty to
                        // non-empty doesn't leave the old message on screen; showTickets may show
                        // it again if the list is still empty.
                        hideNoTickets();
                        showTickets(ticketsResponseResource.getData());

                        hideProgress();
                    }
                    break;

                case LOADING:
                    showProgress();
                    break;

                case ERROR:
                    // Failures log the literal "null" as the ticket count, unlike the numeric
                    // counts logged on success.
                    AnalyticsManager.get()
                            .getAnalyticsLogger()
                            .trackAnalyticsLog(
                                    new TicketLoadResultAnalyticsEvent(
                                            "side_menu",
                                            "fail",
                                            "null"
                                    )
                            );
                    hideProgress();

                    // Dismissing the dialog runs onErrorDialogDismissed, which leaves the screen
                    // instead of offering a retry.
                    showErrorDialog(
                            ticketsResponseResource.getError(),
                            this::onErrorDialogDismissed);
                    break;
            }
        }
    }

    /**
     * Returns a boxed Boolean to match the TRUE fallback it is paired with in showTickets.
     */
    private static Boolean hasNoTickets(@NonNull final GetTicketsResponse getTicketsResponse) {
        return getTicketsResponse.getTicketsList().isEmpty();
    }

    private static String resolveNoTicketsMessage(
            @NonNull final GetTicketsResponse getTicketsResponse) {
        return getTicketsResponse.getNoTicketsMessage();
    }

    private static String resolveTitle(
            @NonNull final GetTicketsResponse getTicketsResponse) {
        return getTicketsResponse.getTicketsTitle();
    }
}
