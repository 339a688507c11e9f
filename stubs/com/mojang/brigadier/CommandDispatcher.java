// Stand-in for Brigadier's CommandDispatcher: parses a typed line, word by word, against the registered
// tree (literals, arguments, requirements) and runs the command of the node it ends on.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /** A node whose requirement the source fails is not there for it. */
    public int execute(String input, S source) throws CommandSyntaxException {
        List<ArgumentBuilder<S, ?>> children = roots;
        ArgumentBuilder<S, ?> node = null;
        Map<String, Object> arguments = new HashMap<>();
        for (String word : input.trim().split(" +")) {
            ArgumentBuilder<S, ?> next = null;
            for (ArgumentBuilder<S, ?> child : children) {
                if (!child.getRequirement().test(source)) continue;
                // Children are tried in order and an argument takes any word, so it can shadow a
                // later literal; Brigadier tries a matching literal first.
                if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)) {
                    next = child;
                    break;
                }
                if (child instanceof RequiredArgumentBuilder<?, ?> argument) {
                    // A rejected word fails at once; no sibling is tried.
                    arguments.put(argument.getName(), argument.getType().parse(word));
                    next = child;
                    break;
                }
            }
            if (next == null) {
                throw new CommandSyntaxException((node == null ? "Unknown command: " : "Unknown argument '" + word + "' in: ") + input, true);
            }
            node = next;
            children = node.getArguments();
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Incomplete command: " + input, true);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
