/*
 * Declares two checks: an overall readiness query and a per-parameter support query.
 */
package com.galnovik.camera.check;

public interface StatusChecker {
    boolean isReady();

    boolean isSupported(String param);
}
