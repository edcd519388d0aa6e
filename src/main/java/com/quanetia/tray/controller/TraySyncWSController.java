/*
 * Replies to each message on /traySync/getSyncStatus by logging and sending the fixed string
 * "success" to /topic/traySync/getSyncStatus, ignoring params.
 */
package com.quanetia.tray.controller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.messaging.handler.annotation.MessageMapping;
import org.springframework.messaging.handler.annotation.SendTo;
import org.springframework.stereotype.Controller;

@Controller
public class TraySyncWSController {
    private static final Logger log = LoggerFactory.getLogger(TraySyncWSController.class);

    @MessageMapping("/traySync/getSyncStatus")
    @SendTo("/topic/traySync/getSyncStatus")
    public Object getSyncStatus(String params) {
        log.info("Create WebSocket...");
        return "success";
    }

}
