/*
 * Holds one process-wide registry reached through the static getBean, which throws until
 * initialize has run. Each type maps to an ObjectSource. registerBean and registerSingleton add or
 * replace entries, and find lazily adds an entry for any unregistered concrete class. The private
 * beans factory routes every @Autowired lookup back to find, so injected fields resolve against
 * this same registry.
 */
package welvevio.android.injection;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import java.util.HashMap;
import java.util.Map;

import welvevio.android.network.ConnectivityTemplate;
import welvevio.android.network.impl.AndroidConnectivityTemplate;
import welvevio.android.repository.KeyValueStore;
import welvevio.android.repository.support.prefs.SharedPreferenceKeyValueStore;
import welvevio.marshaller.WelvevioMarshaller;

/**
 * The application's bean registry. initialize registers the application, its ConnectivityManager
 * and a ConnectivityTemplate; the rest is registered through the returned object. A concrete class
 * that was never registered is made once, on its first getBean, and kept.
 */
public class Injections {

    /**
     * Replaced by each initialize and set to null by destroy, after which getBean throws until
     * initialize is called again.
     */
    private static Injections instance;

    /**
     * Keyed by the requested type, not the implementation: getBean(ConnectivityTemplate.class)
     * finds the AndroidConnectivityTemplate registered under it. Guarded by its own monitor.
     */
    private final Map<Class<?>, ObjectSource<?>> sources = new HashMap<Class<?>, ObjectSource<?>>();

    /**
     * Source of the SharedPreferences used by enableKeyValueStore.
     */
    private final Application application;

    /** What the object sources fill @Autowired fields from. */
    private final BeanFactory beans = new BeanFactory() {
        @Override
        public <T> T getBean(Class<T> type) {
            return find(type);
        }
    };

    private Injections(Application application) {
        this.application = application;
    }

    public static synchronized Injections initialize(Application application) {
        instance = new Injections(application);
        // Application and Context map to the same object. Each registerBean fills @Autowired
        // fields at once, so such a field whose type is an interface not yet registered throws
        // here.
        instance.registerBean(Application.class, application)
                .registerBean(Context.class, application)
                .registerBean(ConnectivityManager.class,
                        (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE))
                .registerBean(ConnectivityTemplate.class, new AndroidConnectivityTemplate(application));
        return instance;
    }

    public static synchronized void destroy() {
        instance = null;
    }

    public static <T> T getBean(Class<T> type) {
        // Read once into a local so that a concurrent destroy between the null check and find
        // cannot cause a NullPointerException.
        Injections injections = instance;
        if (injections == null) {
            throw new IllegalStateException("Injections尚未初始化");
        }
        return injections.find(type);
    }

    private <T> T find(Class<T> type) {
        ObjectSource<?> source;
        // The lookup and the put share one lock, so two threads asking for the same unregistered
        // class get the same source.
        synchronized (sources) {
            source = sources.get(type);
            if (source == null) {
                // Interfaces and abstract classes cannot be instantiated by reflection, so they
                // resolve only when they are registered.
                if (type.isInterface() || java.lang.reflect.Modifier.isAbstract(type.getModifiers())) {
                    throw new IllegalArgumentException("没有注册的对象:" + type.getName());
                }
                source = new SingletonObjectSource<T>(beans, type);
                sources.put(type, source);
            }
        }
        // getObject runs outside the lock, so building a bean does not block other lookups. cast
        // throws ClassCastException if the source yields another type.
        return type.cast(source.getObject());
    }

    public Injections enableJackson() {
        return registerBean(WelvevioMarshaller.class, WelvevioMarshaller.JSON);
    }

    public Injections enableKeyValueStore(String name, int mode) {
        return registerBean(KeyValueStore.class,
                new SharedPreferenceKeyValueStore(application.getSharedPreferences(name, mode)));
    }

    /** A ready object; its @Autowired fields are filled now. */
    public <T> Injections registerBean(Class<T> type, final T bean) {
        // Injection happens once here; every later getObject returns this same object.
        final T injected = ObjectSource.inject(beans, bean);
        return put(type, new ObjectSource<T>(beans, null) {
            @Override
            public T getObject() {
                return injected;
            }
        });
    }

    /** A factory, asked once, on the first getBean of the type. */
    public <T> Injections registerBean(final Class<T> type, final BeanFactory factory) {
        return put(type, new ObjectSource<T>(beans, null) {
            private T bean;

            @Override
            public synchronized T getObject() {
                // The synchronized getObject asks the factory only once even if two threads call
                // it first together; a factory that returns null is asked again on the next call.
                if (bean == null) {
                    bean = factory.getBean(type);
                }
                return bean;
            }
        });
    }

    public <T> Injections registerSingleton(Class<T> type, Class<? extends T> implementation) {
        return put(type, new SingletonObjectSource<T>(beans, implementation));
    }

    private Injections put(Class<?> type, ObjectSource<?> source) {
        synchronized (sources) {
            // HashMap.put replaces any earlier source for the type, so the last registration wins.
            sources.put(type, source);
        }
        return this;
    }
}
