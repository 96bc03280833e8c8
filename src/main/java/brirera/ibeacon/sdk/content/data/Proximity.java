package brirera.ibeacon.sdk.content.data;

/**
 * Distance class of a beacon. The ordinals are the server's proximity codes.
 */
public enum Proximity {
    /**
     * Declaration order fixes the ordinals, so any new value has to go at the end.
     */
    UNKNOWN,
    IMMEDIATE,
    NEAR,
    FAR
}
