package com.nornezo.log_service_base.iface;

/**
 * Receives the IP address found by a remote IP lookup ("" when it failed).
 */
public interface IPInterface {
    void onResult(String ip);
}
