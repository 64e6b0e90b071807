// Stand-in for brigadier: holds the command tree and runs a typed command line against it.
package com.mojang.brigadier;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    // Walks the tree token by token (tokens are separated by one space), then runs the command of
    // the node the line ends on.
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            CommandNode<S> matched = null;
            CommandSyntaxException failure = null;
            // No permission requirement is checked here, whereas brigadier skips children whose
            // requirement the source fails.
            for (CommandNode<S> child : node.getChildren()) {
                int start = reader.getCursor();
                Map<String, Object> attempt = new LinkedHashMap<>(arguments);
                try {
                    if (child.parse(reader, attempt)) {
                        if (reader.canRead() && reader.peek() != ' ') {
                            throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", input, reader.getCursor());
                        }
                        // Stops at the first child that parses, whereas brigadier parses every
                        // relevant child and keeps the best result.
                        matched = child;
                        arguments = attempt;
                        break;
                    }
                } catch (CommandSyntaxException exception) {
                    if (failure == null) {
                        failure = exception;
                    }
                }
                reader.setCursor(start);
            }
            if (matched == null) {
                if (failure != null) {
                    throw failure;
                }
                throw new CommandSyntaxException(node == root ? "Unknown command" : "Incorrect argument for command", input, reader.getCursor());
            }
            node = matched;
            if (reader.canRead()) {
                reader.skip();
                if (!reader.canRead()) {
                    throw new CommandSyntaxException("Expected argument", input, reader.getCursor());
                }
            }
        }
        if (node == root || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command, see below for error", input, reader.getCursor());
        }
        return node.getCommand().run(new CommandContext<>(source, input, arguments, node.getCommand()));
    }
}
