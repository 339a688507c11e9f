// Stand-in for Minecraft's CommandRegistryAccess (class_7157): handed to command callbacks, unused by the mod.
package net.minecraft;

public class class_7157 {
}
