/*
 * The API states; the constant names are the state text that ApiInvokeStat stores.
 */
package kd.isc.iscb.platform.core.apis;

/**
 * API的状态，常量名即操作标识。
 */
public enum ApiState {
    enable, disable, delete
}
