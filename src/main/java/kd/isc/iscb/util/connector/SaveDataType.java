/*
 * Outcome kinds of a Response; ExecutionData gives FAILED to records whose operation threw.
 */
package kd.isc.iscb.util.connector;

public enum SaveDataType {
    SAVE, FAILED
}
