// Stand-in for Minecraft's TextRenderer (class_327): handed to DrawContext; no glyphs are drawn here.
package net.minecraft;

public class class_327 {
}
