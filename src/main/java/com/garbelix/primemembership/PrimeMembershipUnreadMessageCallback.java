package com.garbelix.primemembership;

/**
 * Both flags arrive in one call; showNotice concerns the entry's badge.
 */
public interface PrimeMembershipUnreadMessageCallback {
    /**
     * Whether the game should show the Prime Membership entry, and its notice badge.
     */
    void onResult(boolean showEntry, boolean showNotice);
}
