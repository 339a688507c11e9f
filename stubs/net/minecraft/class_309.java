// Stand-in for Minecraft's Keyboard (class_309): holds the clipboard.
package net.minecraft;

public class class_309 {
    private volatile String clipboard = "";

    public void method_1455(String text) {
        clipboard = text;
    }

    public String getClipboard() {
        return clipboard;
    }
}
