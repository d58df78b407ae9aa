package com.dorrifen.banking.commons.observer;

import com.dorrifen.banking.commons.logging.Log;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-process {@link PublisherProvider}: an event goes, on the posting thread and in registration
 * order, to every subscriber whose event type (the type argument of its {@link Subscriber}) the
 * event is an instance of. A subscriber whose type argument can not be read from its class gets
 * every event. The last event of each class posted sticky is kept and handed to subscribers that
 * register sticky. An exception thrown by a subscriber is logged and the others still get the
 * event.
 */
public class DefaultPublisherProvider implements PublisherProvider {

    private static final String TAG = DefaultPublisherProvider.class.getSimpleName();

    /** Subscribers and their event types, in registration order. Guarded by itself. */
    private final Map<Subscriber, Class<?>> subscribers = new LinkedHashMap<Subscriber, Class<?>>();

    /** Last sticky event per event class. Guarded by itself. */
    private final Map<Class<?>, Object> stickyEvents = new LinkedHashMap<Class<?>, Object>();

    @Override
    public void register(Subscriber subscriber) {
        if (subscriber == null) {
            throw new IllegalArgumentException("Can not register null Subscriber");
        }
        synchronized (subscribers) {
            subscribers.put(subscriber, eventTypeOf(subscriber.getClass()));
        }
    }

    @Override
    public void registerSticky(Subscriber subscriber) {
        register(subscriber);
        Class<?> eventType = eventTypeOf(subscriber.getClass());
        List<Object> events;
        synchronized (stickyEvents) {
            events = new ArrayList<Object>(stickyEvents.values());
        }
        for (Object event : events) {
            if (eventType.isInstance(event)) {
                deliver(subscriber, event);
            }
        }
    }

    @Override
    public void unregister(Subscriber subscriber) {
        synchronized (subscribers) {
            subscribers.remove(subscriber);
        }
    }

    @Override
    public void post(Object event) {
        if (event == null) {
            throw new IllegalArgumentException("Can not post null event");
        }
        List<Subscriber> targets = new ArrayList<Subscriber>();
        synchronized (subscribers) {
            for (Map.Entry<Subscriber, Class<?>> entry : subscribers.entrySet()) {
                if (entry.getValue().isInstance(event)) {
                    targets.add(entry.getKey());
                }
            }
        }
        for (Subscriber subscriber : targets) {
            deliver(subscriber, event);
        }
    }

    @Override
    public void postSticky(Object event) {
        if (event == null) {
            throw new IllegalArgumentException("Can not post null event");
        }
        synchronized (stickyEvents) {
            stickyEvents.put(event.getClass(), event);
        }
        post(event);
    }

    @SuppressWarnings("unchecked")
    private void deliver(Subscriber subscriber, Object event) {
        try {
            subscriber.onEvent(event);
        } catch (RuntimeException ex) {
            Log.error(TAG, "Subscriber " + subscriber + " failed on " + event, ex);
        }
    }

    /**
     * The class given as type argument to Subscriber by <code>type</code> or a superclass,
     * Object when there is none.
     */
    private static Class<?> eventTypeOf(Class<?> type) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Type implemented : c.getGenericInterfaces()) {
                if (implemented instanceof ParameterizedType
                        && ((ParameterizedType) implemented).getRawType() == Subscriber.class) {
                    Type argument = ((ParameterizedType) implemented).getActualTypeArguments()[0];
                    if (argument instanceof Class) {
                        return (Class<?>) argument;
                    }
                    if (argument instanceof ParameterizedType
                            && ((ParameterizedType) argument).getRawType() instanceof Class) {
                        return (Class<?>) ((ParameterizedType) argument).getRawType();
                    }
                    return Object.class;
                }
            }
        }
        return Object.class;
    }
}
