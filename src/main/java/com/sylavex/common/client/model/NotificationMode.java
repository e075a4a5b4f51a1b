package com.sylavex.common.client.model;

public enum NotificationMode {
    /**
     * Send a notification by SMS
     */
    SMS,
    /**
     * Send a notification by Email
     */
    EMAIL;

    /**
     * valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
     * null; the match is exact and case-sensitive.
     */
    private static NotificationMode fromName(String name) {
        return NotificationMode.valueOf(NotificationMode.class, name);
    }

    /**
     *
     * @return All the enum values with a cloned array
     */
    private static NotificationMode[] copyValues() {
        return values().clone();
    }

}
