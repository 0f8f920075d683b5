package ixtaza.geek.com.ixtaza.device;

/**
 * Shared static read by the detectors at call time, so it should hold the current rotation before
 * they run.
 */
public class DisplayRotation {
    /**
     * Current display rotation in degrees (compared against 90 and 270).
     */
    public static int rotation;
}
