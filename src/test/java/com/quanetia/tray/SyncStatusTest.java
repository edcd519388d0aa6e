package com.quanetia.tray;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Type;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.messaging.converter.StringMessageConverter;
import org.springframework.messaging.simp.stomp.StompFrameHandler;
import org.springframework.messaging.simp.stomp.StompHeaders;
import org.springframework.messaging.simp.stomp.StompSession;
import org.springframework.messaging.simp.stomp.StompSessionHandlerAdapter;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.messaging.WebSocketStompClient;

/**
 * J16 live status over STOMP.
 */
class SyncStatusTest {

    @BeforeAll
    static void start() throws Exception {
        TrayTestApp.start();
    }

    @Test
    void statusMessagesReachTheSubscribedPage() throws Exception {
        WebSocketStompClient client = new WebSocketStompClient(new StandardWebSocketClient());
        client.setMessageConverter(new StringMessageConverter());
        StompSession session = client.connect("ws://127.0.0.1:" + TrayTestApp.port() + "/ws/traySync",
                new StompSessionHandlerAdapter() { }).get(10, TimeUnit.SECONDS);
        BlockingQueue<String> messages = new LinkedBlockingQueue<>();
        session.subscribe("/topic/traySync/getSyncStatus", new StompFrameHandler() {
            @Override
            public Type getPayloadType(StompHeaders headers) {
                return String.class;
            }

            @Override
            public void handleFrame(StompHeaders headers, Object payload) {
                messages.add((String) payload);
            }
        });
        Thread.sleep(300);
        session.send("/app/traySync/getSyncStatus", "status");
        assertEquals("success", messages.poll(10, TimeUnit.SECONDS));

        JSONObject dept = SyncReceiveTest.row("status-d1", System.currentTimeMillis());
        dept.put("code", "ST1");
        SyncReceiveTest.receive("http://127.0.0.1:9", SyncReceiveTest.data("demo_dept", "code", dept));
        String message;
        do {
            message = messages.poll(10, TimeUnit.SECONDS);
        } while (message != null && !message.startsWith("Receive::"));
        assertEquals("Receive::http://127.0.0.1:9", message);
        session.disconnect();
    }
}
