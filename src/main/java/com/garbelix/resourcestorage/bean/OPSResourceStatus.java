/*
 * The four states an OPSResourceTask's status can take.
 */
package com.garbelix.resourcestorage.bean;

public enum OPSResourceStatus {
    Uploading, Success, UnderReview, Denied
}
