/*
 * Registers observers under a name and calls each one synchronously, in the order it was added,
 * when a Notification with that name is posted. A name's list is created by its first addObserver
 * and kept afterwards, even once emptied; adding the same observer twice makes it run twice per
 * post.
 */
package com.garbelix.operations.migrate.notification;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Observers by notification name; a post calls each observer of that name on the posting thread.
 */
public class NotificationCenter {

    /**
     * Copy-on-write lists let postNotification iterate while observers are added or removed, even
     * from inside a callback; such changes only affect later posts.
     */
    private final Map<String, List<Observer>> observers = new ConcurrentHashMap<>();

    public void addObserver(String name, Observer observer) {
        List<Observer> list = observers.get(name);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            observers.put(name, list);
        }
        list.add(observer);
    }

    public void removeObserver(String name, Observer observer) {
        List<Observer> list = observers.get(name);
        if (list != null) {
            list.remove(observer);
        }
    }

    /**
     * A name with no registered observers is ignored.
     */
    public void postNotification(Notification notification) {
        List<Observer> list = observers.get(notification.getName());
        if (list == null) {
            return;
        }
        for (Observer observer : list) {
            observer.onNotification(notification);
        }
    }

    public interface Observer {
        void onNotification(Notification notification);
    }
}
