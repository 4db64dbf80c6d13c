/*
 * Contract for sources that emit a list of items as an Observable.
 */
package com.ixravel.logic.loader;

import com.ixravel.core.observable.Observable;

import java.util.List;

public interface ListLoader<T> {

  Observable<List<T>> load();
}
