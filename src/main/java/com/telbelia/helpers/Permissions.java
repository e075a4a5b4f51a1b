package com.telbelia.helpers;

import com.telbelia.helpers.services.AeviService;

/**
 * Permissions that guard the AEVI services.
 */
public final class Permissions {

    private Permissions() {
    }

    /**
     * Groups of services guarded by one permission. A service in no group needs no permission.
     */
    public enum ServicesGroup {
        ;

        private final String permission;
        private final Class<?>[] services;

        ServicesGroup(String permission, Class<?>... services) {
            this.permission = permission;
            this.services = services;
        }

        /**
         * @return the permission that guards the service, null when it is in no group
         */
        public static String getPermission(Class<? extends AeviService> clazz) {
            for (ServicesGroup group : values()) {
                for (Class<?> service : group.services) {
                    if (service.isAssignableFrom(clazz)) {
                        return group.permission;
                    }
                }
            }
            return null;
        }
    }
}
