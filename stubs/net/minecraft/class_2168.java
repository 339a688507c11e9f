// Stand-in for Minecraft's ServerCommandSource (class_2168): who runs a server command (a player, or the
// console with no entity), on which server, and where its feedback goes.
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final class_1297 entity;
    private final MinecraftServer server;
    private final Consumer<class_2561> output;

    public class_2168(class_1297 entity, MinecraftServer server, Consumer<class_2561> output) {
        this.entity = entity;
        this.server = server;
        this.output = output;
    }

    public class_1297 method_9228() {
        return entity;
    }

    public MinecraftServer method_9211() {
        return server;
    }

    /** The mod never broadcasts to the other operators, so only the source is told. */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        output.accept(feedback.get());
    }

    public void method_9213(class_2561 message) {
        output.accept(message.method_27692(class_124.field_1061));
    }
}
