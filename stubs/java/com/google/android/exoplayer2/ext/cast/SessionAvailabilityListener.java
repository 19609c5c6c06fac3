// Stand-in for ExoPlayer's cast extension, which no registry serves (see CastPlayer here).
package com.google.android.exoplayer2.ext.cast;

public interface SessionAvailabilityListener {
    void onCastSessionAvailable();

    void onCastSessionUnavailable();
}
