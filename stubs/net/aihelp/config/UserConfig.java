/*
 * Stand-in for the AIHelp customer-support SDK: the user identity sent to support.
 */
package net.aihelp.config;

public class UserConfig {
    public final String userId;
    public final String userName;
    public final String customData;

    private UserConfig(String userId, String userName, String customData) {
        this.userId = userId;
        this.userName = userName;
        this.customData = customData;
    }

    @Override
    public String toString() {
        return "userId=" + userId + " userName=" + userName + " customData=" + customData;
    }

    public static class Builder {
        private String userId = "";
        private String userName = "";
        private String customData = "";

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public Builder setCustomData(String customData) {
            this.customData = customData;
            return this;
        }

        public UserConfig build() {
            return new UserConfig(userId, userName, customData);
        }
    }
}
