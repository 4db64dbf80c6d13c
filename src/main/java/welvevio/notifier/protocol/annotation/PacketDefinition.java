/*
 * Annotation read at runtime on classes, tagging each packet type with a name and a byte code;
 * subclasses inherit the tag from their parent.
 */
package welvevio.notifier.protocol.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(value = ElementType.TYPE)
public @interface PacketDefinition {

    public abstract String name() default "";

    public abstract byte value() default 0x00;

}
