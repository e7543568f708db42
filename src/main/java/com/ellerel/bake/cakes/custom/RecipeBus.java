/*
 * App-wide bus for Integer values built on one RxJava PublishSubject. getInstance() creates the
 * single instance on first use and returns it on every later call. publish() pushes a value to
 * whoever is subscribed to getSelections() at that moment; a PublishSubject does not replay
 * earlier values to new subscribers. The Companion exposes the two type constants.
 */
package com.ellerel.bake.cakes.custom;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class RecipeBus {
    /**
     * Set once, on the first getInstance() call.
     */
    private static RecipeBus instance;
    private final PublishSubject<Integer> selections;
    public static final Companion Companion = new Companion(null);
    /**
     * The values 0 and 1 are the two codes the Companion getters return.
     */
    public static final int typeCategory = 0;
    public static final int typeRecipe = 1;

    public static final class Companion {
        private Companion() {
        }

        public final int getTypeCategory() {
            return RecipeBus.typeCategory;
        }

        public final int getTypeRecipe() {
            return RecipeBus.typeRecipe;
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static RecipeBus getInstance() {
        if (RecipeBus.instance == null) {
            RecipeBus.instance = new RecipeBus(null);
        }
        RecipeBus recipeBus = RecipeBus.instance;
        if (recipeBus != null) {
            return recipeBus;
        }
        throw new NullPointerException();
    }

    private RecipeBus() {
        PublishSubject<Integer> subject = PublishSubject.create();
        this.selections = subject;
        // A second subject is created but never kept.
        PublishSubject.create();
    }

    public RecipeBus(DefaultConstructorMarker marker) {
        this();
    }

    public final Observable<Integer> getSelections() {
        return this.selections;
    }

    /**
     * A null value throws NullPointerException and reaches no subscriber.
     */
    public final void publish(Integer num) {
        PublishSubject<Integer> subject = this.selections;
        if (num != null) {
            subject.onNext(num);
        } else {
            throw new NullPointerException();
        }
    }
}
