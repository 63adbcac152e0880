/*
 * Marks a method with a free-text description, empty by default, kept at run time so reflection
 * can read it.
 */
package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 1.写明此方法的功能
 * 2.写明参数有哪些，分别是什么，如果是枚举则需要分别解释
 * 3.写明返回值，如果返回的是枚举，需要分别解释
 * 4.写明一种使用方法
 * 5.写明接口间是否需要调用顺序
 * 6.写明初始值
 * 7.写明异步还是同步
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface MethodDescription {
    String description() default "";
}
