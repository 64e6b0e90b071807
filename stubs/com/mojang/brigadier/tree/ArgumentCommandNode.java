// Stand-in for brigadier: a node reading a typed argument stored under its name.
package com.mojang.brigadier.tree;

import java.util.Map;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final String name;
    private final ArgumentType<T> type;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command) {
        super(command);
        this.name = name;
        this.type = type;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Stores the bare value, not brigadier's ParsedArgument with its text range, and never returns
     * false.
     */
    @Override
    public boolean parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        T value = type.parse(reader);
        arguments.put(name, value);
        return true;
    }

    @Override
    public String toString() {
        return "<argument " + name + ":" + type + ">";
    }
}
