// Stand-in for Google Play Games' AnnotatedData: the wrapper the clients' tasks return; get()
// is null when there is nothing to report (e.g. a player with no score yet).
package com.google.android.gms.games;

public class AnnotatedData<T> {

    private final T data;

    AnnotatedData(T data) {
        this.data = data;
    }

    public T get() {
        return data;
    }
}
