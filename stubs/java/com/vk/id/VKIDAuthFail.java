// Stand-in for the VK ID SDK (not served by the registry): why a VK sign-in did not end in a token.
package com.vk.id;

public abstract class VKIDAuthFail {
    private final String description;

    protected VKIDAuthFail(String description) { this.description = description; }

    public String getDescription() { return description; }

    /** The user closed the sign-in. */
    public static class Canceled extends VKIDAuthFail {
        public Canceled(String description) { super(description); }
    }

    /** Any other failure. */
    public static class Failed extends VKIDAuthFail {
        public Failed(String description) { super(description); }
    }
}
