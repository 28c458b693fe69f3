package com.garbelix.operations.base.picker;

import android.content.Intent;

public interface IPicker {
    /**
     * itemId and extra are handed to the picker as given.
     */
    void pickup(int limitCount, String itemId, String extra);

    /**
     * Null when the result is not this picker's.
     */
    PickResult onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Each picker sees every permission result and must ignore codes it does not own.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
