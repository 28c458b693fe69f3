package com.garbelix.operations.utils;

/**
 * A screen that is told when the soft keyboard shows or hides, and its height.
 */
public interface KeyboardVisibilityListener extends KeyboardUtils.KeyboardListener {
}
