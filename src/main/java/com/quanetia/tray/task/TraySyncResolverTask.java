/*
 * Every 10 seconds, checks the public static resolving flag. When the flag is set, it calls
 * traySyncService.resolverRecord repeatedly until that call returns false, then clears the flag
 * and calls flush. Other code can set the flag to request a pass. The tick also sets it itself
 * every 300 seconds through an internal counter, so a pass happens at least that often. The same
 * system property copy as in the check task is done before each pass.
 */
package com.quanetia.tray.task;

import com.quanetia.tray.service.TrayParamService;
import com.quanetia.tray.service.TraySyncService;
import com.quanetia.tray.utils.JdbcUtils;

import java.time.LocalDateTime;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.TriggerContext;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.SchedulingConfigurer;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;
import org.springframework.scheduling.support.CronTrigger;

@Configuration
@EnableScheduling
public class TraySyncResolverTask implements SchedulingConfigurer {

    private static final Logger log = LoggerFactory.getLogger(TraySyncResolverTask.class);

    @Autowired
    private TrayParamService trayParamService;

    @Autowired
    private TraySyncService traySyncService;

    /**
     * Starts true, so the first tick after startup runs a full pass.
     */
    public static boolean resolving = true;

    /**
     * Grows by 10 on every tick, whether or not a pass runs, and is reset only when it reaches
     * 300, that is every 30 ticks.
     */
    private int count = 0;

    @Override
    public void configureTasks(ScheduledTaskRegistrar scheduledTaskRegistrar) {
        scheduledTaskRegistrar.addTriggerTask(() -> {
                    try {
                        // The cadence is the fixed cron "0/10 * * * * ?", which is what keeps
                        // count in step with elapsed seconds.
                        count = count + 10;
                        if (count == 5 * 60) {
                            resolving = true;
                            count = 0;
                        }
                        if (!resolving) {
                            return;
                        }
                        loadRandomSey();
                        log.info("Resolve Sync Record : " +LocalDateTime.now().toLocalTime());
                        boolean result;
                        // Each call handles a portion of the work, and the loop keeps calling
                        // while it returns true. One tick can therefore process many portions on
                        // the scheduler thread.
                        do {
                            result = traySyncService.resolverRecord();
                        } while (result);
                        // The flag is cleared only when the loop ends normally. If resolverRecord
                        // or flush throws, the exception is logged, and with resolving still true
                        // the next tick retries.
                        resolving = false;
                        traySyncService.flush();
                    } catch (Exception e) {
                        log.error("TraySyncResolverTask", e);
                    }
                },
                triggerContext -> {
                    trayParamService.getValueByName("tray.sync.time", "1");
                    return new CronTrigger("0/10 * * * * ?").nextExecutionTime(triggerContext);
                }
        );
    }

    /**
     * Copies the "system.security.random" parameter into the "system.security.randomsey" system
     * property. A blank value leaves the property unchanged.
     */
    private void loadRandomSey() {
        String val = JdbcUtils.queryParam("system.security.random");
        if (StringUtils.isNotBlank(val)) {
            System.setProperty("system.security.randomsey", val);
        }
    }

    private String getCron(String minute) {
        int min = Integer.parseInt(minute);
        String cron;
        if (min < 60) {
            cron = String.format("0 0/%s * * * ?", min);
        } else {
            cron = String.format("0 %s 0/%s * * ?", min % 60, min / 60);
        }
        return cron;
    }


}
