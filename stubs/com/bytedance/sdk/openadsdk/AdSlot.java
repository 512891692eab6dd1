// Stand-in for the Pangle ad SDK (an ad service, not rebuilt; see TTAdSdk): serves a plain ad.
package com.bytedance.sdk.openadsdk;

/** One ad request: the placement, the size in pixels and how many ads. */
public final class AdSlot {
    final String codeId;
    final int width;
    final int height;
    final int adCount;

    private AdSlot(Builder builder) {
        codeId = builder.codeId;
        width = builder.width;
        height = builder.height;
        adCount = builder.adCount;
    }

    public static final class Builder {
        private String codeId;
        private int width;
        private int height;
        private int adCount = 1;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
