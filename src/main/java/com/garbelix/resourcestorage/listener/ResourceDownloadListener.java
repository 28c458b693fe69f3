package com.garbelix.resourcestorage.listener;

public interface ResourceDownloadListener {
}
