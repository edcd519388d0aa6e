/*
 * Turns on STOMP messaging over WebSocket with Spring's in-memory simple broker.
 */
package com.quanetia.tray.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.messaging.simp.config.MessageBrokerRegistry;
import org.springframework.web.socket.config.annotation.EnableWebSocketMessageBroker;
import org.springframework.web.socket.config.annotation.StompEndpointRegistry;
import org.springframework.web.socket.config.annotation.WebSocketMessageBrokerConfigurer;

/**
 * STOMP：页面连接 /ws/traySync，向 /app 发送，订阅 /topic
 */
@Configuration
@EnableWebSocketMessageBroker
public class WebSocketConfig implements WebSocketMessageBrokerConfigurer {

    @Override
    public void registerStompEndpoints(StompEndpointRegistry registry) {
        // Any origin pattern passes the handshake check, so pages served from other hosts may
        // connect too.
        registry.addEndpoint("/ws/traySync").setAllowedOriginPatterns("*");
    }

    @Override
    public void configureMessageBroker(MessageBrokerRegistry registry) {
        // Messages to /topic destinations go straight to subscribers; messages to /app
        // destinations are routed to message-handling methods first.
        registry.enableSimpleBroker("/topic");
        registry.setApplicationDestinationPrefixes("/app");
    }
}
