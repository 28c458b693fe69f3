package com.garbelix.operations.utils

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * In-process events by name. A post reaches every listener of that name and tells whether one of
 * them took it.
 */
class EventHub {

    interface OnEventListener {
        fun onReceive(eventName: String, data: String?): Boolean
    }

    companion object {
        /**
         * The map is shared by all instances. Copy-on-write lists let a listener unregister while
         * an event is being posted.
         */
        private val listeners = ConcurrentHashMap<String, CopyOnWriteArrayList<OnEventListener>>()

        fun register(eventName: String, listener: OnEventListener) {
            // Registering the same listener twice under one name keeps a single entry.
            listeners.getOrPut(eventName) { CopyOnWriteArrayList() }.addIfAbsent(listener)
        }

        fun unRegister(eventName: String, listener: OnEventListener) {
            listeners[eventName]?.remove(listener)
        }

        fun postEvent(eventName: String, data: String?): Boolean {
            var taken = false
            // onReceive runs before the ||, so every listener is called even after one has taken
            // the event. An unknown name returns false.
            listeners[eventName]?.forEach { taken = it.onReceive(eventName, data) || taken }
            return taken
        }
    }
}
