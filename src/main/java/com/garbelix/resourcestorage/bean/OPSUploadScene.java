package com.garbelix.resourcestorage.bean;

public enum OPSUploadScene {
}
