/*
 * Publishes this agent's identity and load figures in its Eureka instance metadata. After
 * dependency injection, init writes the build name, the build version and a role into the metadata
 * map held by the ApplicationInfoManager. The role is derived from whether the utility service is
 * enabled. Later calls to update register further entries, built from the provider's current load
 * ratio and a caller-supplied delay, through the same manager.
 */
package io.arenadata.adcc.agent.service.impl;

import com.netflix.appinfo.ApplicationInfoManager;

import io.arenadata.adcc.agent.enums.GpRole;
import io.arenadata.adcc.agent.properties.AdbUtilityServiceProperties;
import io.arenadata.adcc.agent.provider.LoadRatioProvider;
import io.arenadata.adcc.common.mapper.LoadRatioInfoMapper;
import io.arenadata.grpc.components.InstanceMetadataType;

import javax.annotation.PostConstruct;

import lombok.extern.slf4j.Slf4j;
import lombok.val;

import org.springframework.boot.info.BuildProperties;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class InstanceMetadataService {

    private final ApplicationInfoManager applicationInfoManager;
    private final BuildProperties buildProperties;
    private final LoadRatioProvider loadRatioProvider;
    private final AdbUtilityServiceProperties adbUtilityServiceProperties;

    public InstanceMetadataService(final ApplicationInfoManager applicationInfoManager,
                                   final BuildProperties buildProperties,
                                   final LoadRatioProvider loadRatioProvider,
                                   final AdbUtilityServiceProperties adbUtilityServiceProperties) {
        this.applicationInfoManager = applicationInfoManager;
        this.buildProperties = buildProperties;
        this.loadRatioProvider = loadRatioProvider;
        this.adbUtilityServiceProperties = adbUtilityServiceProperties;
    }

    @PostConstruct
    public void init() {
        // The role is DISPATCH when the utility service is enabled and EXECUTE otherwise; only the
        // enum name, such as "DISPATCH", is stored.
        GpRole role = adbUtilityServiceProperties.isEnabled() ? GpRole.DISPATCH : GpRole.EXECUTE;
        // Any failure while filling the map is only logged, so startup continues without these
        // three entries.
        try {
            val metadata = this.applicationInfoManager.getInfo().getMetadata();
            metadata.put(InstanceMetadataType.NAME.getValue(), this.buildProperties.getName());
            metadata.put(InstanceMetadataType.VERSION.getValue(), this.buildProperties.getVersion());
            metadata.put(InstanceMetadataType.GP_ROLE.getValue(), role.name());
        } catch (Exception e) {
            log.error("Cannot create init instance metadata map: {}", e.getMessage(), e);
        }
    }

    /**
     * The delay is passed unchanged to the mapper together with the provider's current value, and
     * registerAppMetadata adds the resulting map to the instance metadata.
     */
    public void update(final int delay) {
        this.applicationInfoManager.registerAppMetadata(
            LoadRatioInfoMapper.getInstanceMetadata(this.loadRatioProvider.get(), delay));
    }

}
