/*
 * One uploaded part's etag and part number, parsed leniently from a JSON reply. The part number
 * can be set afterwards.
 */
package com.garbelix.operations.service.bean;

import org.json.JSONObject;

public class UploadOnePartResult {

    private String etag;
    private int partNumber;

    /**
     * An unreadable reply gives a result with no etag.
     */
    public static UploadOnePartResult create(String dataJson) {
        UploadOnePartResult result = new UploadOnePartResult();
        try {
            JSONObject json = new JSONObject(dataJson);
            // A missing etag stays null. A missing part_number becomes 0, which setPartNumber can
            // overwrite.
            result.etag = json.optString("etag", null);
            result.partNumber = json.optInt("part_number", 0);
        } catch (Exception ignore) {
        }
        return result;
    }

    public String getEtag() {
        return etag;
    }

    public int getPartNumber() {
        return partNumber;
    }

    public void setPartNumber(int partNumber) {
        this.partNumber = partNumber;
    }
}
