/*
 * Adapts a one-argument Kotlin function to the Transformer interface. transform hands its argument
 * straight to the function's invoke and returns whatever invoke returns.
 */
package org.ixnozo.blackboard.android.features.message.common.mvp.presenter;

import org.ixnozo.blackboard.android.callback.Transformer;

import kotlin.jvm.functions.Function1;

final class FunctionTransformer implements Transformer {
    /**
     * Raw Function1, so nothing checks argument types here; a mismatch shows up only inside the
     * function.
     */
    private final Function1 function;

    FunctionTransformer(Function1 function) {
        this.function = function;
    }

    @Override
    public final Object transform(Object p1) {
        return function.invoke(p1);
    }
}
