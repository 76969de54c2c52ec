/*
 * Turns a tickets response into ViewPager pages, one fragment per ticket. getCount follows the
 * size of the response's list. getItem puts the ticket at that position into a new fragment's
 * arguments under TICKET, and the fragment reads it back when it builds its view, so the page can
 * be rebuilt from saved state.
 */
package via.rider.adapters.tickets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import abudhabi.healthlink.R;
import via.rider.frontend.response.tickets.GetTicketsResponse;
import via.rider.frontend.response.tickets.Ticket;

/**
 * One page per ticket of the response.
 */
public class TicketsPagerAdapter extends FragmentStatePagerAdapter {

    private final GetTicketsResponse getTicketsResponse;

    public TicketsPagerAdapter(final FragmentManager fragmentManager,
                               final GetTicketsResponse getTicketsResponse) {
        // With this behavior only the visible page reaches the resumed state; the other pages stop
        // at started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.getTicketsResponse = getTicketsResponse;
    }

    @Override
    public int getCount() {
        return getTicketsResponse.getTicketsList().size();
    }

    @NonNull
    @Override
    public Fragment getItem(final int position) {
        final TicketFragment fragment = new TicketFragment();
        final Bundle arguments = new Bundle();
        arguments.putSerializable(TicketFragment.TICKET, getTicketsResponse.getTicketsList().get(position));
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * A page that shows one ticket.
     */
    public static class TicketFragment extends Fragment {

        static final String TICKET = "ticket";

        @Override
        public View onCreateView(@NonNull final LayoutInflater inflater,
                                 final ViewGroup container,
                                 final Bundle savedInstanceState) {
            final View view = inflater.inflate(R.layout.item_ticket, container, false);
            // The cast holds because getItem stored a Ticket under this key. requireArguments
            // throws if the fragment was made without arguments.
            final Ticket ticket = (Ticket) requireArguments().getSerializable(TICKET);
            ((TextView) view.findViewById(R.id.tvTicketTitle)).setText(ticket.getTitle());
            ((TextView) view.findViewById(R.id.tvTicketDescription)).setText(ticket.getDescription());
            return view;
        }
    }
}
