// Stand-in for the android-ioc view-injection and HTTP library (not available from any registry here): binds a listener kind to a public method(View) of the activity.
package com.android.pc.ioc.inject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface InjectBinder {
    Class<?>[] listeners();

    String method();
}
