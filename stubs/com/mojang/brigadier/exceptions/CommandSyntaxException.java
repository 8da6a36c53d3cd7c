// Stand-in for Mojang's Brigadier (not served by any registry here): a typed line that cannot run.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {

    public CommandSyntaxException(String message) {
        super(message);
    }
}
