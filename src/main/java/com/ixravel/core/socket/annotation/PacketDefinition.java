/*
 * Runtime-visible class annotation, inherited by subclasses, giving a message's wire type byte
 * (default 0) and a text label.
 */
package com.ixravel.core.socket.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 定义通信包的类型及标签
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface PacketDefinition {

    public byte type() default 0;

    public String label() default "";
}
