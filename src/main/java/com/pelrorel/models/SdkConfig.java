package com.pelrorel.models;

/** The login answer's SDK config: DxConstants' SDK_*, ADV_* and SHANGYONG_* values */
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
