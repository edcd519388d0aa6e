/*
 * Declares TraySystemServiceImpl, implementing TraySystemService with no members.
 */
package com.quanetia.tray.service.impl;

import com.quanetia.tray.service.TraySystemService;

public class TraySystemServiceImpl implements TraySystemService {
}
