// Stand-in for Minecraft's Util (class_156): the operating system, to which a URL is handed. Here the URL is
// printed, not opened.
package net.minecraft;

public final class class_156 {
    private static final class_158 OPERATING_SYSTEM = new class_158();

    private class_156() {}

    public static class_158 method_668() {
        return OPERATING_SYSTEM;
    }

    public static final class class_158 {
        public void method_670(String url) {
            System.out.println("[open] " + url);
        }
    }
}
