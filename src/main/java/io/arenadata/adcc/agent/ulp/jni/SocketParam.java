package io.arenadata.adcc.agent.ulp.jni;

import lombok.Value;

/**
 * Where a UNIX domain socket lives: its folder and file name.
 */
@Value
public class SocketParam {
    String folder;
    String name;
}
