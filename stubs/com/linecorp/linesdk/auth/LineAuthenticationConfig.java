// Stand-in for the LINE SDK's login configuration.
package com.linecorp.linesdk.auth;

public class LineAuthenticationConfig {
    private final String channelId;

    private LineAuthenticationConfig(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }

    public static class Builder {
        private final String channelId;

        /**
         * Keeps even an empty channel ID, which the LINE SDK rejects.
         */
        public Builder(String channelId) {
            this.channelId = channelId;
        }

        public LineAuthenticationConfig build() {
            return new LineAuthenticationConfig(channelId);
        }
    }
}
