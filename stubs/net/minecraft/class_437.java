// Stand-in for Minecraft's Screen (class_437): a titled screen with buttons as children, sized and opened
// by the client; its render draws the visible buttons.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
    protected final class_2561 field_22785;
    public int field_22789;
    public int field_22790;
    protected class_310 field_22787;
    protected class_327 field_22793;
    private final List<class_4185> children = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    public class_2561 getTitle() {
        return field_22785;
    }

    /** Called by the client each time the screen is opened. */
    public void init(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = new class_327();
        this.field_22789 = width;
        this.field_22790 = height;
        method_37067();
        method_25426();
    }

    protected void method_25426() {
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_4185 button : children) {
            if (button.field_22764) button.render(context, field_22793);
        }
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public boolean method_25422() {
        return true;
    }

    /** A screen that pauses stops the integrated server's ticks while it is open. */
    public boolean method_25421() {
        return true;
    }

    protected <T extends class_4185> T method_37063(T child) {
        children.add(child);
        return child;
    }

    protected void method_37066(class_4185 child) {
        children.remove(child);
    }

    protected void method_37067() {
        children.clear();
    }

    public List<class_4185> children() {
        return List.copyOf(children);
    }
}
