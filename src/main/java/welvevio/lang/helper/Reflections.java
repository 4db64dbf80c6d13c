package welvevio.lang.helper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

/**
 * Copies bean properties (public getX/isX to setX of the same type) from source to target.
 */
public class Reflections {

    /**
     * @param copyNull  whether a null source value overwrites the target's value
     * @param includes  names of the only properties to copy; null copies all
     * @param excludes  names never copied; may be null
     */
    public static void copy(Object target, Object source, boolean copyNull, String[] includes, String[] excludes)
            throws Exception {
        if (target == null || source == null) {
            return;
        }
        List<String> in = includes == null ? null : Arrays.asList(includes);
        List<String> ex = excludes == null ? null : Arrays.asList(excludes);
        for (Method getter : source.getClass().getMethods()) {
            String name = getter.getName();
            int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
            if (prefix == 0 || name.length() == prefix || getter.getParameterTypes().length != 0
                    || Modifier.isStatic(getter.getModifiers()) || name.equals("getClass")) {
                continue;
            }
            String property = Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1);
            if ((in != null && !in.contains(property)) || (ex != null && ex.contains(property))) {
                continue;
            }
            Method setter;
            try {
                setter = target.getClass().getMethod("set" + name.substring(prefix), getter.getReturnType());
            } catch (NoSuchMethodException e) {
                continue;
            }
            Object value = getter.invoke(source);
            if (value != null || copyNull) {
                setter.invoke(target, value);
            }
        }
    }
}
