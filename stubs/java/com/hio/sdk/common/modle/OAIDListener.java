/*
 * Stand-in of an interface of the HIO analytics SDK, an outside SDK that no registry serves:
 * only what the containers call.
 */
package com.hio.sdk.common.modle;

/** Gives the analytics SDK the device's advertising id (OAID). */
public interface OAIDListener {
    String getOAID();
}
