package welvevio.android.injection;

/**
 * Gives the bean of a type. Injections is one (over everything registered); the factories passed to
 * registerBean make the one bean they are registered for.
 */
public interface BeanFactory {

    <T> T getBean(Class<T> type);
}
