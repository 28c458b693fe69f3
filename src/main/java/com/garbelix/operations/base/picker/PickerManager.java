package com.garbelix.operations.base.picker;

import android.app.Activity;
import android.content.Intent;

/**
 * The pickers of one screen: the system document picker in intent model, else the SDK's own
 * gallery for images and for media. The system picker has no media mode, so media are picked as
 * images there.
 */
public class PickerManager {

    private final IPicker imagePicker;
    private final IPicker mediaPicker;

    public PickerManager(boolean isIntentModel, Activity activity) {
        if (isIntentModel) {
            imagePicker = new IntentImagePicker(activity);
            // One instance serves both roles, so the identity checks below keep it from being
            // asked twice.
            mediaPicker = imagePicker;
        } else {
            imagePicker = new CustomImagePicker(activity);
            mediaPicker = new CustomMediaPicker(activity);
        }
    }

    public void pickupImage(int limitCount, String itemId, String extra) {
        imagePicker.pickup(limitCount, itemId, extra);
    }

    /**
     * configuration reaches the media picker as its extra argument.
     */
    public void pickupMedia(int limitCount, String itemId, String configuration) {
        mediaPicker.pickup(limitCount, itemId, configuration);
    }

    /**
     * The first picker that owns the request answers; null when none does.
     */
    public PickResult onActivityResult(int requestCode, int resultCode, Intent data) {
        PickResult result = imagePicker.onActivityResult(requestCode, resultCode, data);
        // The image picker gets the first chance; the media picker is asked only when the image
        // picker does not own the request.
        if (result == null && mediaPicker != imagePicker) {
            result = mediaPicker.onActivityResult(requestCode, resultCode, data);
        }
        return result;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        imagePicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every distinct picker sees the result, since a grant can belong to either one.
        if (mediaPicker != imagePicker) {
            mediaPicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
