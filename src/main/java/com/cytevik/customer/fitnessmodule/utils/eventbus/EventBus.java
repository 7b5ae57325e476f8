/*
 * A process-wide publish/subscribe channel. post pushes any object into one shared RxJava
 * PublishSubject, and observeEvents returns only the items of the requested class. Subscribers
 * receive only events posted after they subscribe.
 */
package com.cytevik.customer.fitnessmodule.utils.eventbus;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public final class EventBus {
    public static final EventBus INSTANCE;
    private static final PublishSubject<Object> subject;

    private EventBus() {
    }

    static {
        INSTANCE = new EventBus();
        subject = PublishSubject.create();
    }

    public final void post(Object event) {
        subject.onNext(event);
    }

    public final <T> Observable<T> observeEvents(Class<T> eventType) {
        return subject.ofType(eventType);
    }
}
