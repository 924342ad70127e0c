// Stands in for the maker's sign-in context com.elbebex.core.AuthContext: hands out the sign-in server settings.
package com.elbebex.core;

public final class AuthContext {
    private static final AuthServer SERVER = new AuthServer();

    public static AuthServer getServer() {
        return SERVER;
    }
}
