package com.yl.lib.privacy_proxy;

/** Collects some resources identifiers together for internal quick reference. */
public final class R {
    private R() {
    }

    /** Container for resource ids. */
    public static final class	id {
        private	id() {
        }

        /** Resource identifier for {@code bottom}. */
        public static final int bottom = 0x42040002;

        /** Resource identifier for {@code none}. */
        public static final int none = 0x42040013;

        /** Resource identifier for {@code top}. */
        public static final int top = 0x42040023;
    }
}
