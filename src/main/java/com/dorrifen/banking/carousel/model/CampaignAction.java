package com.dorrifen.banking.carousel.model;

/**
 * Enumeration of all possible actions a user can take with a campaign. Each constant is associated with
 * an identifier number.
 */
public enum CampaignAction {

    SHOWN(0),

    ACCEPT(1),

    REMIND(2),

    DECLINE(3);

    private int actionId;

    CampaignAction(int actionId) {
        this.actionId = actionId;
    }

    /**
     * Ids 0 to 3 are fixed per constant, not taken from ordinal(); keep them when reordering.
     */
    public int getActionId() {
        return actionId;
    }
}
