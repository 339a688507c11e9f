// Stand-in for Minecraft's ClientPlayerEntity (class_746): the client's player, whose messages go to chat.
package net.minecraft;

import java.util.UUID;
import java.util.function.Consumer;

public class class_746 extends class_1297 {
    private final Consumer<class_2561> chat;

    public class_746(UUID uuid, class_2338 pos, Consumer<class_2561> chat) {
        super(uuid, pos);
        this.chat = chat;
    }

    /** The mod never asks for the action bar, so every message goes to chat. */
    public void method_7353(class_2561 message, boolean overlay) {
        chat.accept(message);
    }
}
