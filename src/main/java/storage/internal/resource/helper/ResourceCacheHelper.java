package storage.internal.resource.helper;

import android.content.Context;

public class ResourceCacheHelper {

    public ResourceCacheHelper(Context context) {
    }

    public void clear() {
        throw new UnsupportedOperationException("resource storage is not written yet");
    }

    public void setCapacity(int capacity) {
        throw new UnsupportedOperationException("resource storage is not written yet");
    }
}
