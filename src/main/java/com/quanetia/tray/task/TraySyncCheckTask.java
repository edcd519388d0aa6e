/*
 * Runs traySyncService.check on a schedule whose interval, in minutes, comes from the parameter
 * "tray.sync.check.time" (default "5"). Before each check, loadRandomSey copies a database
 * parameter into a system property. The trigger reads the parameter every time it computes the
 * next run, so a changed value applies from the run after the current one.
 */
package com.quanetia.tray.task;

import com.quanetia.tray.service.TrayParamService;
import com.quanetia.tray.service.TraySyncService;
import com.quanetia.tray.utils.JdbcUtils;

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
public class TraySyncCheckTask implements SchedulingConfigurer {

    private static final Logger log = LoggerFactory.getLogger(TraySyncCheckTask.class);

    public static boolean IS_CHECKING = false;

    @Autowired
    private TrayParamService trayParamService;

    @Autowired
    private TraySyncService traySyncService;

    @Override
    public void configureTasks(ScheduledTaskRegistrar scheduledTaskRegistrar) {
        scheduledTaskRegistrar.addTriggerTask(() -> {
                    try {
                        loadRandomSey();
                        traySyncService.check();
                    } catch (Exception e) {
                        log.error("TraySyncCheckTask Error", e);
                    }
                },
                triggerContext -> {
                    // The value must parse as an int. Otherwise getCron throws
                    // NumberFormatException while the next execution time is being computed.
                    String cron = trayParamService.getValueByName("tray.sync.check.time", "5");
                    return new CronTrigger(getCron(cron)).nextExecutionTime(triggerContext);
                }
        );
    }

    /**
     * Copies the "system.security.random" parameter into the "system.security.randomsey" system
     * property before each run. A blank value leaves any earlier property value in place.
     */
    private void loadRandomSey() {
        String val = JdbcUtils.queryParam("system.security.random");
        if (StringUtils.isNotBlank(val)) {
            System.setProperty("system.security.randomsey", val);
        }
    }


    /**
     * Example: "5" gives "0 0/5 * * * ?", firing every 5 minutes. "90" gives "0 30 0/1 * * ?",
     * firing at minute 30 of every hour. "150" gives "0 30 0/2 * * ?".
     */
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
