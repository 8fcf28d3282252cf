// Stand-in for shehuan StatusView's StatusViewBuilder (not served): holds the options given to StatusView.config.
package com.shehuan.statusview;

public class StatusViewBuilder {

    private final boolean showEmptyRetry;

    private StatusViewBuilder(Builder builder) {
        showEmptyRetry = builder.showEmptyRetry;
    }

    public static class Builder {

        private boolean showEmptyRetry;

        public Builder showEmptyRetry(boolean showEmptyRetry) {
            this.showEmptyRetry = showEmptyRetry;
            return this;
        }

        public StatusViewBuilder build() {
            return new StatusViewBuilder(this);
        }
    }
}
