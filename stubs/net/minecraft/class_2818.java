// Stand-in for Minecraft's WorldChunk (class_2818): the chunk handed to chunk load and unload events.
package net.minecraft;

public class class_2818 {
}
