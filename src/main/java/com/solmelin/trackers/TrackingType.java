package com.solmelin.trackers;

/**
 * Game events sent to the SDK server by Ilovegame.sendTracking.
 */
public enum TrackingType {
	TUTORIAL_COMPLETE
}
