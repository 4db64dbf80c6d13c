/*
 * Calls createObject anew on every getObject, so no instance is shared between callers.
 */
package welvevio.android.injection;

class PrototypeObjectSource<T> extends ObjectSource<T> {

    PrototypeObjectSource(BeanFactory beanFactory, Class<? extends T> type) {
        super(beanFactory, type);
    }

    @Override
    public T getObject() {
        return createObject(super.type);
    }

}
