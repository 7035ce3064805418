// Stand-in for the android-ioc view-injection and HTTP library (not available from any registry here): a view field, found by id (value) or by the field's name as id.
package com.android.pc.ioc.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {
    int value() default -1;

    InjectBinder[] binders() default {};
}
