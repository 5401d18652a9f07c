// Stand-in for Minecraft's Permission.
package net.minecraft.server.permissions;

public interface Permission {

    /** Held by a source whose command level is at least this one. */
    record HasCommandLevel(PermissionLevel level) implements Permission {}
}
