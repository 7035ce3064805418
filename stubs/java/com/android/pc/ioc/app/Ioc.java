// Stand-in for the android-ioc view-injection and HTTP library (not available from any registry here): switches on the injection of every Activity when it is created.
package com.android.pc.ioc.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectPLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class Ioc {

    public static void init(Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                inject(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private static void inject(final Activity activity) {
        // the app's classes, topmost superclass first
        List<Class<?>> classes = new ArrayList<Class<?>>();
        for (Class<?> c = activity.getClass(); c != null && c != Activity.class
                && !c.getName().startsWith("android."); c = c.getSuperclass()) {
            classes.add(0, c);
        }
        InjectPLayer pLayer = null;
        InjectLayer layer = null;
        for (Class<?> c : classes) {
            if (c.getAnnotation(InjectPLayer.class) != null) {
                pLayer = c.getAnnotation(InjectPLayer.class);
            }
            if (c.getAnnotation(InjectLayer.class) != null) {
                layer = c.getAnnotation(InjectLayer.class);
            }
        }
        if (pLayer != null) {
            activity.setContentView(pLayer.value());
        }
        if (layer != null) {
            if (pLayer != null && layer.parent() != -1) {
                ViewGroup parent = (ViewGroup) activity.findViewById(layer.parent());
                LayoutInflater.from(activity).inflate(layer.value(), parent, true);
            } else {
                activity.setContentView(layer.value());
            }
        }
        for (Class<?> c : classes) {
            for (Field field : c.getDeclaredFields()) {
                InjectView iv = field.getAnnotation(InjectView.class);
                if (iv == null) {
                    continue;
                }
                int id = iv.value() != -1 ? iv.value() : activity.getResources()
                        .getIdentifier(field.getName(), "id", activity.getPackageName());
                View view = id != 0 ? activity.findViewById(id) : null;
                if (view == null) {
                    Log.w("Ioc", "no view for " + c.getSimpleName() + "." + field.getName());
                    continue;
                }
                field.setAccessible(true);
                try {
                    field.set(activity, view);
                } catch (Exception e) {
                    throw new RuntimeException("Ioc: cannot inject " + c.getName() + "." + field.getName(), e);
                }
                for (InjectBinder binder : iv.binders()) {
                    for (Class<?> listener : binder.listeners()) {
                        if (listener == OnClick.class) {
                            bindClick(activity, view, binder.method());
                        }
                    }
                }
            }
        }
        for (Class<?> c : classes) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getAnnotation(InjectInit.class) != null) {
                    m.setAccessible(true);
                    call(m, activity);
                }
            }
        }
    }

    private static void bindClick(final Activity activity, View view, String name) {
        final Method method;
        try {
            method = activity.getClass().getMethod(name, View.class);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Ioc: no public method " + name + "(View) in " + activity.getClass().getName());
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call(method, activity, v);
            }
        });
    }

    private static void call(Method method, Object target, Object... args) {
        try {
            method.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
