package com.pelrorel.models;

/** The SDK config of the login answer: values of DxConstants' SDK_*, ADV_* and SHANGYONG_* */
public class SdkConfig {
    private int sdkId;
    private int advId;
    private int shangyongStatus;

    public SdkConfig(int sdkId, int advId, int shangyongStatus) {
        this.sdkId = sdkId;
        this.advId = advId;
        this.shangyongStatus = shangyongStatus;
    }

    public int getSdkId() {
        return sdkId;
    }

    public int getAdvId() {
        return advId;
    }

    public int getShangyongStatus() {
        return shangyongStatus;
    }
}
