package io.arenadata.adcc.agent.metrics.service;

import io.arenadata.adcc.agent.metrics.GpMetricsProcessor;
import io.arenadata.adcc.agent.metrics.model.GpMetrics;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the session "conN" and the command count "cmdN" from a process title such as
 * "postgres:  6000, gpadmin db [local] con12 cmd3 idle". A value that is absent is -1.
 */
public class GpMetricsProcessorImpl implements GpMetricsProcessor {
    private static final int ABSENT = -1;
    private static final Pattern SESSION = Pattern.compile("\\scon(\\d+)\\b");
    private static final Pattern COMMAND_COUNT = Pattern.compile("\\scmd(\\d+)\\b");

    @Override
    public GpMetrics process(String commandLine) {
        return new GpMetrics(find(SESSION, commandLine), find(COMMAND_COUNT, commandLine));
    }

    private static int find(Pattern pattern, String commandLine) {
        Matcher matcher = pattern.matcher(commandLine);
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : ABSENT;
    }
}
