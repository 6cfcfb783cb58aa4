package com.eldevex.jdsdk.listener;

/**
 * Callback taking one boolean, allFilled, whenever the reported state changes.
 */
public interface InputStateListener {
    void onStateChanged(boolean allFilled);
}
