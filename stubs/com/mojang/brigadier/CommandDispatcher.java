// Stand-in for Mojang's Brigadier (not served by any registry here): parses a typed line word by
// word down the registered tree, runs the command of the last node, and lists completions.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {

    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        ArgumentBuilder<S, ?> node = walk(input.split(" ", -1), context);

        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }

        return node.getCommand().run(context);
    }

    /**
     * Completes the last word of a half-typed line from the children of the node before it.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        int start = input.lastIndexOf(' ') + 1;
        CommandContext<S> context = new CommandContext<>(source);
        SuggestionsBuilder builder = new SuggestionsBuilder(input, start);

        List<ArgumentBuilder<S, ?>> children = roots;

        if (start > 0) {
            ArgumentBuilder<S, ?> node = walk(input.substring(0, start - 1).split(" ", -1), context);
            children = node == null ? List.of() : node.getArguments();
        }

        for (ArgumentBuilder<S, ?> child : children) {
            if (child.getRequirement().test(source)) {
                child.listSuggestions(context, builder);
            }
        }

        return builder.buildFuture();
    }

    /**
     * Follows one child per word, the first whose requirement passes and that takes the word;
     * null when a word fits nowhere.
     */
    private ArgumentBuilder<S, ?> walk(String[] words, CommandContext<S> context) {
        List<ArgumentBuilder<S, ?>> children = roots;
        ArgumentBuilder<S, ?> node = null;

        for (String word : words) {
            node = children.stream()
                    .filter(child -> child.getRequirement().test(context.getSource()))
                    .filter(child -> child.parse(word, context))
                    .findFirst()
                    .orElse(null);

            if (node == null) {
                return null;
            }

            children = node.getArguments();
        }

        return node;
    }
}
