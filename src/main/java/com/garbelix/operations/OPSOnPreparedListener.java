package com.garbelix.operations;

import com.garbelix.operations.migrate.error.GPCException;

/**
 * Receives the outcome of SDK init; e is given whether init succeeded or not.
 */
public interface OPSOnPreparedListener {
    /**
     * e.isOccurred() is false when init succeeded.
     */
    void onPrepared(GPCException e);
}
