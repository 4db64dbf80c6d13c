package welvevio.android.injection;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import welvevio.android.exception.WelvevioAndroidException;

/**
 * Where a registered bean comes from: builds objects of the given type with their no-argument
 * constructor and fills their @Autowired fields from the bean factory.
 */
abstract class ObjectSource<T> {

    protected final BeanFactory beanFactory;
    protected final Class<? extends T> type;

    ObjectSource(BeanFactory beanFactory, Class<? extends T> type) {
        this.beanFactory = beanFactory;
        this.type = type;
    }

    public abstract T getObject();

    protected T createObject(Class<? extends T> type) {
        try {
            Constructor<? extends T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return inject(beanFactory, constructor.newInstance());
        } catch (ReflectiveOperationException e) {
            throw new WelvevioAndroidException("无法创建对象:" + type.getName(), e);
        }
    }

    /** Sets every @Autowired field of the object (its class and superclasses) to the bean of the field's type. */
    static <O> O inject(BeanFactory beanFactory, O object) {
        for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Autowired.class)) {
                    try {
                        field.setAccessible(true);
                        field.set(object, beanFactory.getBean(field.getType()));
                    } catch (IllegalAccessException e) {
                        throw new WelvevioAndroidException("无法注入属性:" + field, e);
                    }
                }
            }
        }
        return object;
    }
}
