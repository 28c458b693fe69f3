/*
 * Returns the guest device id from the preferences store. On first use it makes a random UUID and
 * writes it back, so later calls and runs read the same value.
 */
package com.garbelix.operations.migrate.utils.modules;

import android.text.TextUtils;

import com.garbelix.operations.migrate.utils.LocalStorage;

import java.util.UUID;

/**
 * The guest device id: made once and kept in the app's preferences across runs.
 */
public class DataCenterModule extends BaseModule {

    private static final String STORAGE = "ops_data_center";
    private static final String KEY_GUEST_DEVICE_ID = "guest_device_id";

    public synchronized String getGuestDeviceId() {
        LocalStorage storage = new LocalStorage(context, STORAGE);
        String id = storage.readString(KEY_GUEST_DEVICE_ID);
        // Null and empty both count as missing. Because the method is synchronized, two first
        // calls on this instance cannot each write a different id.
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            storage.writeString(KEY_GUEST_DEVICE_ID, id);
        }
        return id;
    }
}
