/*
 * Formats haze entries into tagged text for debugging. Each named method passes a fixed event tag
 * to logHazes, sometimes with extra detail such as a rectangle.
 */
package com.welrira.opengl;

import android.graphics.Rect;

import com.welrira.opengl.api.HazeEntry;

public class HazeDebugLog {
    private static final String TAG = HazeDebugLog.class.getSimpleName();

    /**
     * A single entry is appended on the tag's line, and several go one per line behind "|-". With
     * no entries, only the tag and " : " remain, as for the notifier methods below.
     */
    public static void logHazes(String tag, HazeEntry... hazes) {
        String result = tag + " : ";
        if (hazes.length > 1) {
            for (HazeEntry haze : hazes) {
                result += "\n|-" + describeHaze(haze);
            }
        } else if (hazes.length == 1) {
            result += describeHaze(hazes[0]);
        }
    }

    /**
     * Example: an entry named A in state VALID_POSITION becomes [A]-VALID_POSITION. The state must
     * not be null, since its name is read.
     */
    private static String describeHaze(HazeEntry e) {
        return String.format("[%s]-%s", e.getName(), e.getState().name());
    }
    
    static void logOverlapInvalidation(HazeEntry h1, HazeEntry h2) {
        logHazes("hazesInvalidatedByOverlappingEachOther", h1, h2);
    }
    
    static void logIntersectionInvalidation(HazeEntry haze) {
        logHazes("hazeInvalidatedByIntersectingWithMainRoute", haze);
    }
    
    static void logViewportInvalidation(HazeEntry haze) {
        logHazes("hazeInvalidatedByLiveIsOutsideViewport", haze);
    }
    
    static void logCameraModeInvalidation(HazeEntry haze) {
        logHazes("hazeInvalidatedByCameraViewModeChanged", haze);
    }
    
    public static void logPinpointOutside(HazeEntry haze) {
        logHazes("pinpointedHazeGotOutsideViewport", haze);
    }
    
    public static void logLiveBack(HazeEntry haze) {
        logHazes("hazeLiveGotBackIntoViewport", haze);
    }
    
    public static void logLiveOutside(HazeEntry haze) {
        logHazes("hazeLiveGoOutsideViewport", haze);
    }
    
    public static void logRegionCalculated(HazeEntry haze, Rect rect) {
        logHazes("hazeRegionWasCalculated" + rect.toShortString(), haze);
    }
    
    public static void logIntersectCheck() {
        logHazes("notifierCheckIntersectingWithRoute");
    }
    
    public static void logStartTest() {
        logHazes("notifierStartTest");
    }
    
    public static void noOpC() {}
    
	public static void noOpD() {}
}
