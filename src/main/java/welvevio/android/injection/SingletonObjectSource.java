/*
 * Builds its object with createObject on the first getObject and returns that instance afterwards.
 */
package welvevio.android.injection;

class SingletonObjectSource<T> extends ObjectSource<T> {

    private boolean dependenciesInjected;
    private T target;

    SingletonObjectSource(BeanFactory beanFactory, Class<? extends T> type) {
        super(beanFactory, type);
    }

    @Override
    public T getObject() {
        // The flag stops re-creation even if createObject returned null.
        if (!dependenciesInjected && target == null) {
            target = createObject(type);
            dependenciesInjected = true;
        }

        return target;
    }

}
