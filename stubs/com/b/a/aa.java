// Stand-in for protostuff's UninitializedMessageException under its shrunk name com.b.a.aa:
// thrown when a required field of the message is null.
package com.b.a;

public class aa extends RuntimeException {
    public aa(Object message) {
        super("Uninitialized message: " + message.getClass().getName());
    }
}
