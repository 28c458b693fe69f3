/*
 * A named event with an optional payload, handed to observers of that name; the one-argument
 * constructor leaves the payload null.
 */
package com.garbelix.operations.migrate.notification;

public class Notification {

    private final String name;
    private final Object object;

    public Notification(String name) {
        this(name, null);
    }

    public Notification(String name, Object object) {
        this.name = name;
        this.object = object;
    }

    public String getName() {
        return name;
    }

    public Object getObject() {
        return object;
    }
}
