/*
 * Every 5 seconds, sends one batch of pending local records to one remote host. Records with
 * status "0" are grouped by remote host into the static queue map. Each tick serves the first host
 * that has records left and is not stopped, then breaks, so one host is sent to per tick. The
 * shared count field tracks idle ticks and triggers a rebuild of the queue after six of them in a
 * row. remove() works on the same static map and drops one host's pending list.
 */
package com.quanetia.tray.task;

import com.quanetia.tray.service.TrayLocalRecordService;
import com.quanetia.tray.service.TrayRecordService;
import com.quanetia.tray.service.TrayServerService;
import com.quanetia.tray.service.TraySyncService;
import com.quanetia.tray.utils.CommonUtils;
import com.quanetia.tray.vo.TrayLocalRecordItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.scheduling.TriggerContext;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.SchedulingConfigurer;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;
import org.springframework.scheduling.support.CronTrigger;

@Configuration
@EnableScheduling
public class TraySenderTask implements SchedulingConfigurer {

    private static final Logger log = LoggerFactory.getLogger(TraySenderTask.class);

    @Autowired
    private TraySyncService traySyncService;

    @Autowired
    private TrayServerService trayServerService;

    @Autowired
    private TrayRecordService trayRecordService;

    @Autowired
    private TrayLocalRecordService trayLocalRecordService;

    @Autowired
    private SimpMessagingTemplate simpMessagingTemplate;

    /**
     * Keyed by remote host, with each list in the order the store returned the records. It is null
     * until the first tick, and loadRecord replaces the whole map rather than merging into it.
     */
    private static Map<String, List<TrayLocalRecordItem>> queue;

    /**
     * Dropping the list makes later ticks skip the host. Its status "0" records come back at the
     * next loadRecord.
     */
    public static void remove(String remoteHost) {
        if (queue != null && queue.containsKey(remoteHost)) {
            queue.remove(remoteHost);
        }
    }


    /**
     * Counts idle seconds in steps of 5. Any tick that sends a batch resets it to 0, and six idle
     * ticks in a row (5, 10, …, 30) force a reload.
     */
    private static int count = 0;

    /**
     * The queue is built anew from the records with status "0", which include those still queued,
     * so no record is queued twice.
     */
    private void loadRecord() {
        // The new map is assigned first, so if a later step throws, the queue is an empty map, not
        // null. The next tick then does not reload at once and waits for the idle counter to reach
        // 30.
        queue = new HashMap<>();
        simpMessagingTemplate.convertAndSend("/topic/traySync/getSyncStatus", "SendEmpty::all");
        CommonUtils.catchFunction(args -> traySyncService.resetRecordStatus());
        TrayLocalRecordItem condition = new TrayLocalRecordItem();
        condition.setStatus("0");
        List<TrayLocalRecordItem> items = trayLocalRecordService.list(condition);
        log.info("Send items:" + (items != null ? items.size() : "0"));
        if (items != null && !items.isEmpty()) {
            items.forEach(item -> {
                // Grouping example: records 1 (host A), 2 (host B), 3 (host A) give {A: [1, 3], B:
                // [2]}, keeping store order within each host.
                List<TrayLocalRecordItem> hostQueue = queue.get(item.getRemoteHost());
                if (hostQueue == null) {
                    hostQueue = new ArrayList<>();
                }
                hostQueue.add(item);
                queue.put(item.getRemoteHost(), hostQueue);
            });
        }
    }

    @Override
    public void configureTasks(ScheduledTaskRegistrar scheduledTaskRegistrar) {
        // The cron expression "0/5 * * * * ?" fires at seconds 0, 5, 10 and so on of each minute.
        scheduledTaskRegistrar.addTriggerTask(() -> {
                    try {
                        // The first tick builds the queue lazily, so records present at startup
                        // are picked up without an explicit init call.
                        if (queue == null) {
                            loadRecord();
                        }
                        boolean found = false;
                        int imgCount = 0;
                        for (Map.Entry<String, List<TrayLocalRecordItem>> entry : queue.entrySet()) {
                            // A stopped host is skipped but keeps its list, and it is served again
                            // once isStop returns false.
                            if (entry.getValue() != null && !entry.getValue().isEmpty() && !trayServerService.isStop(entry.getKey())) {
                                trayServerService.updateStatus(entry.getKey(), "syncing", "");
                                List<TrayLocalRecordItem> items = new ArrayList<>();
                                // Batch limits, for example: 150 plain records give 100 now and
                                // leave 50, while a list whose 20th "img" record is at position 30
                                // gives 30 records.
                                for (int i = 0; i < 100 && !entry.getValue().isEmpty(); i++) {
                                    try {
                                        // Taking index 0 keeps the send order. If an exception
                                        // occurs for one record, it is logged and the loop
                                        // continues, and that record stays off the list.
                                        TrayLocalRecordItem item = entry.getValue().remove(0);
                                        trayLocalRecordService.updateTime(item.getId());
                                        item.setDifTime(System.currentTimeMillis());
                                        items.add(item);
                                        if ("img".equals(item.getType())) {
                                            imgCount++;
                                            if (imgCount >= 20) {
                                                break;
                                            }
                                        }
                                    } catch (Exception e) {
                                        log.error("", e);
                                    }
                                }
                                imgCount = 0;
                                traySyncService.sendToRemoteServer(entry.getKey(), items);
                                // A host still holding records keeps the "syncing" status for the
                                // next tick, and only a drained list sets it to "wait".
                                if (entry.getValue().isEmpty()) {
                                    trayServerService.updateStatus(entry.getKey(), "wait", "");
                                }
                                found = true;
                                count = 0;
                                // Iteration restarts from the beginning of the map on the next
                                // tick, so the same host keeps being served until it is drained or
                                // stopped.
                                break;
                            }
                        }
                        if (!found) {
                            // With the 5-second cadence, 30 is reached after 30 seconds without
                            // any batch sent. The exact equality check relies on count moving only
                            // in steps of 5 from 0.
                            count += 5;
                            if (count == 30) {
                                count = 0;
                                loadRecord();
                                return;
                            }
                        }

                    } catch (Exception e) {
                        log.error("TraySenderTask Error", e);
                    }
                },
                triggerContext -> new CronTrigger("0/5 * * * * ?").nextExecutionTime(triggerContext)
        );
    }
}
