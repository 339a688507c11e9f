// Stand-in for Brigadier's CommandSyntaxException: a typed line that does not fit the command tree.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final boolean unknown;

    public CommandSyntaxException(String message, boolean unknown) {
        super(message);
        this.unknown = unknown;
    }

    /** An unknown or incomplete command: the errors on which Fabric hands a client command on to the server. */
    public boolean isUnknown() {
        return unknown;
    }
}
