// Stand-in for Minecraft's GameOptions (class_315): handed to the option screens.
package net.minecraft;

public class class_315 {
}
