// Stand-in for Minecraft's DrawContext (class_332): records each text drawn with its position, so the host
// can show a frame; a centred text is recorded at its centre. Fills draw nothing.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    public record DrawnText(int x, int y, String text) {}

    private final List<DrawnText> texts = new ArrayList<>();

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    public void method_27535(class_327 renderer, class_2561 text, int x, int y, int color) {
        texts.add(new DrawnText(x, y, text.getString()));
    }

    public void method_25303(class_327 renderer, String text, int x, int y, int color) {
        texts.add(new DrawnText(x, y, text));
    }

    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) {
        texts.add(new DrawnText(centerX, y, text.getString()));
    }

    public List<DrawnText> texts() {
        return texts;
    }
}
