// Stand-in for brigadier: a node matching one fixed word.
package com.mojang.brigadier.tree;

import java.util.Map;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command) {
        super(command);
        this.literal = literal;
    }

    @Override
    public String getName() {
        return literal;
    }

    @Override
    public boolean parse(StringReader reader, Map<String, Object> arguments) {
        int start = reader.getCursor();
        if (!reader.canRead(literal.length()) || !reader.getString().startsWith(literal, start)) {
            // A mismatch returns false here, whereas brigadier's literal node throws an
            // incorrect-literal syntax error.
            return false;
        }
        int end = start + literal.length();
        if (end < reader.getString().length() && reader.getString().charAt(end) != ' ') {
            return false;
        }
        reader.setCursor(end);
        return true;
    }

    @Override
    public String toString() {
        return "<literal " + literal + ">";
    }
}
