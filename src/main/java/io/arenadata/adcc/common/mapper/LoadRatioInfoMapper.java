package io.arenadata.adcc.common.mapper;

import java.util.Map;

/**
 * Instance metadata entries that publish an agent's load ratio in the registry.
 */
public final class LoadRatioInfoMapper {
    public static final String LOAD_RATIO = "loadRatio";
    public static final String LOAD_RATIO_UPDATE_INTERVAL = "loadRatioUpdateInterval";

    private LoadRatioInfoMapper() {
    }

    /**
     * @param loadRatio the load ratio
     * @param delay     seconds until the next update
     */
    public static Map<String, String> getInstanceMetadata(double loadRatio, int delay) {
        return Map.of(
                LOAD_RATIO, String.valueOf(loadRatio),
                LOAD_RATIO_UPDATE_INTERVAL, String.valueOf(delay));
    }
}
