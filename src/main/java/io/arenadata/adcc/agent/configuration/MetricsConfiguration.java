/*
 * Builds the metrics provider from total physical memory, an expiry count, a process supplier
 * filtered by a name pattern, and the GP metrics processor bean. The expiry count is the number of
 * query intervals that fit in the process-cache timeout, with zero settings replaced by defaults.
 */
package io.arenadata.adcc.agent.configuration;

import io.arenadata.adcc.agent.metrics.AdccMetricsProvider;
import io.arenadata.adcc.agent.metrics.AdccMetricsProviderImpl;
import io.arenadata.adcc.agent.metrics.GpMetricsProcessor;
import io.arenadata.adcc.agent.metrics.oshi.OSProcessSupplierImpl;
import io.arenadata.adcc.agent.metrics.oshi.SystemInfoExtended;
import io.arenadata.adcc.agent.metrics.service.GpMetricsProcessorImpl;
import io.arenadata.adcc.agent.properties.ProcessMetricExecutorProperties;

import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Slf4j
@Configuration
public class MetricsConfiguration {
    @Bean
    public AdccMetricsProvider getAdccMetricsProvider(SystemInfoExtended systemInfo, ProcessMetricExecutorProperties properties) {
        return new AdccMetricsProviderImpl(
                systemInfo.getHardware().getMemory().getTotal(),
                this.getCacheMaxExpirationCounter(properties),
                new OSProcessSupplierImpl(systemInfo, Pattern.compile(".*postgres.*con.*")),
                this.getGpMetricsProcessor());
    }

    @Bean
    public SystemInfoExtended getSystemInfo() {
        return new SystemInfoExtended();
    }

    @Bean
    public GpMetricsProcessor getGpMetricsProcessor() {
        return new GpMetricsProcessorImpl();
    }

    private int getCacheMaxExpirationCounter(ProcessMetricExecutorProperties properties) {
        int ttl = properties.getProcessCacheExpirationTimeoutInSeconds();
        if (ttl == 0) {
            ttl = 15; // default:  15 sec
        }
        int interval = properties.getQueryIntervalInSeconds();
        if (interval == 0) {
            interval = 5; // default:  5 sec
        }
        // Integer division: the defaults give 15 / 5 = 3, a 10 s timeout with a 4 s interval gives
        // 2, and a timeout shorter than the interval gives 0.
        return ttl / interval;
    }
}
