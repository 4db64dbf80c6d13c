/*
 * Checks that SingletonObjectSource builds its object once: two getObject calls give the same
 * Bean, whose @Autowired field holds the value the factory's getBean returned.
 */
package welvevio.android.injection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** A singleton bean is made once, with its @Autowired fields filled from the bean factory. */
public class SingletonObjectSourceTest {

    static class Bean {
        @Autowired
        String name;
    }

    @Test
    public void makesOneBeanAndFillsItsAutowiredFields() {
        // A one-element array lets the anonymous factory count its calls.
        final int[] asked = {0};
        BeanFactory factory = new BeanFactory() {
            @Override
            public <T> T getBean(Class<T> type) {
                asked[0]++;
                return type.cast("injected");
            }
        };
        SingletonObjectSource<Bean> source = new SingletonObjectSource<Bean>(factory, Bean.class);

        Bean bean = source.getObject();

        assertSame(bean, source.getObject());
        assertEquals("injected", bean.name);
        // The single lookup across both getObject calls shows that the second call injects nothing
        // again.
        assertEquals(1, asked[0]);
    }
}
