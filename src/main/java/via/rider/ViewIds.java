package via.rider;

import abudhabi.healthlink.R;

/**
 * The view ids that the booking views read, each the R.id of the same name.
 */
public final class ViewIds {
    public static final int llContainer = R.id.llContainer;
    public static final int svMain = R.id.svMain;
    public static final int flowTrackingHeader = R.id.flowTrackingHeader;
    public static final int detailsSkeletonView = R.id.detailsSkeletonView;
    public static final int rlTravelReasonTitle = R.id.rlTravelReasonTitle;
    public static final int tvTravelReasonTitle = R.id.tvTravelReasonTitle;
    public static final int tvTravelReasonSubtitle = R.id.tvTravelReasonSubtitle;
    public static final int civTravelReasonSelector = R.id.civTravelReasonSelector;
    public static final int llTravelReasonContent = R.id.llTravelReasonContent;
    public static final int travelReasonsWheelPicker = R.id.travelReasonsWheelPicker;
    public static final int rlNotesTitle = R.id.rlNotesTitle;
    public static final int tvNotesTitle = R.id.tvNotesTitle;
    public static final int civNotesSelector = R.id.civNotesSelector;
    public static final int llNotesContent = R.id.llNotesContent;
    public static final int tvNotesPickupAddress = R.id.tvNotesPickupAddress;
    public static final int cetNotesPickup = R.id.cetNotesPickup;
    public static final int tvNotesDropoffAddress = R.id.tvNotesDropoffAddress;
    public static final int cetNotesDropoff = R.id.cetNotesDropoff;

    private ViewIds() {
    }
}
