package com.bytedance.sdk.openadsdk;

/** Stand-in for the reward ad SDK's constants. */
public class TTAdConstant {
    public enum RitScenes {
        CUSTOMIZE_SCENES
    }
}
