package com.garbelix.tsh.bean;

/**
 * The TSH page a panel opens on.
 */
public enum TSHType {
    /**
     * TICKET_DETAIL needs a ticket id, as TSHIntentHelper.getTicketPanel passes one.
     */
    TICKETS, LIST, REPAYMENT, TICKET_DETAIL
}
