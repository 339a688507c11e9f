// Stand-in for Minecraft's Formatting (class_124): the colours the mod gives its chat lines.
package net.minecraft;

public enum class_124 {
    field_1060("GREEN"),
    field_1054("YELLOW"),
    field_1061("RED"),
    field_1075("AQUA"),
    field_1080("GRAY"),
    field_1065("GOLD"),
    field_1062("DARK_AQUA");

    private final String name;

    class_124(String name) {
        this.name = name;
    }

    /** The colour's name, so the host can show it. */
    public String getName() {
        return name;
    }
}
