/*
 * Declares a service interface that has no methods.
 */
package com.quanetia.tray.service;

public interface TraySystemService {
}
