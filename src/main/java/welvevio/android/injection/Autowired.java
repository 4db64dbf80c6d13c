/*
 * Field marker retained at runtime so reflection can find it; it carries no values.
 */
package welvevio.android.injection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD })
public @interface Autowired {

}
