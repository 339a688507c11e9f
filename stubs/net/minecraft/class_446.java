// Stand-in for Minecraft's VideoOptionsScreen (class_446): an empty video settings screen that returns to
// its parent.
package net.minecraft;

public class class_446 extends class_437 {
    private final class_437 parent;

    public class_446(class_437 parent, class_310 client, class_315 options) {
        super(class_2561.method_43470("Video Settings"));
        this.parent = parent;
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }
}
