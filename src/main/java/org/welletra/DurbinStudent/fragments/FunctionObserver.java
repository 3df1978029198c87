/*
 * Adapts a Kotlin one-argument function into a LiveData Observer. Each change is passed to the
 * function, and a null return fails the Intrinsics check.
 */
package org.welletra.DurbinStudent.fragments;

import androidx.lifecycle.Observer;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

final class FunctionObserver<T> implements Observer<T> {
  private final Function1<? super T, ?> function;

  FunctionObserver(Function1<? super T, ?> function) {
    this.function = function;
  }

  @Override
  public final void onChanged(T obj) {
    Intrinsics.checkExpressionValueIsNotNull(this.function.invoke(obj), "invoke(...)");
  }
}
