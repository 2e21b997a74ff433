package com.tordabex.views;

/**
 * Callback run when a ColorChangeLinearContainer or one of its rows changes.
 */
public interface ContainerChangeListener {
    void onContainerChanged();
}
