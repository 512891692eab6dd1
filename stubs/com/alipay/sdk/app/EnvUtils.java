// Stand-in for the Alipay SDK (a payment service, not rebuilt; see PayTask): the environment it pays in.
package com.alipay.sdk.app;

public final class EnvUtils {
    private static volatile EnvEnum env = EnvEnum.ONLINE;

    private EnvUtils() {}

    public static void setEnv(EnvEnum value) {
        env = value;
    }

    public static boolean isSandBox() {
        return env == EnvEnum.SANDBOX;
    }

    public enum EnvEnum { ONLINE, SANDBOX }
}
