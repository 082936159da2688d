package com.rentevo.akasha.global;

public final class Manifest {
    public static final class permission_group {
        public static final String NETWORK = "android.permission-group.NETWORK";
    }
    public static final class permission {
        /**
         * The permission name is scoped by the app package, com.rentevo.akasha.global.
         */
        public static final String C2D_MESSAGE = "com.rentevo.akasha.global.permission.C2D_MESSAGE";
    }
}
