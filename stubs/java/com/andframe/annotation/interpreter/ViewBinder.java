// Stand-in for com.andframe (not served): binds @BindView/@BindViewModule fields and @BindClick... methods against a root view.
package com.andframe.annotation.interpreter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.andframe.$;
import com.andframe.annotation.view.BindCheckedChangeGroup;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindClickType;
import com.andframe.annotation.view.BindItemClick;
import com.andframe.annotation.view.BindLongClick;
import com.andframe.annotation.view.BindLongClickType;
import com.andframe.annotation.view.BindTouch;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewCreated;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.viewer.ItemsViewer;
import com.andframe.api.viewer.Viewer;
import com.andframe.impl.viewer.ItemsListViewWrapper;
import com.andframe.impl.viewer.ItemsRecyclerViewWrapper;
import com.andframe.listener.SafeListener;
import com.andframe.module.AbstractViewModule;
import com.andframe.util.java.AfReflecter;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewBinder {

    /**
     * Binds target against root. A @BindView field without id gets, for the n-th such field of a type, the
     * n-th view of that type in layout order (an array field gets all of them). @BindViewCreated methods run last.
     */
    public static void doBind(Object target, Viewer root) {
        if (root == null || root.getView() == null) {
            return;
        }
        Map<Class<?>, Integer> counters = new HashMap<>();
        for (Field field : AfReflecter.fields(target.getClass(), BindView.class)) {
            set(target, field, findView(root, field.getType(), field.getAnnotation(BindView.class).value(), counters));
        }
        for (Field field : AfReflecter.fields(target.getClass(), BindViewModule.class)) {
            set(target, field, module(root, field.getType(), field.getAnnotation(BindViewModule.class).value(), counters));
        }
        bindMethods(target, root);
        for (Method method : AfReflecter.methods(target.getClass(), BindViewCreated.class)) {
            invoke(target, method);
        }
    }

    private static void set(Object target, Field field, Object value) {
        if (value == null) {
            return;
        }
        try {
            field.set(target, value);
        } catch (Throwable e) {
            $.error().handle(e, "ViewBinder:" + target.getClass().getName() + "." + field.getName());
        }
    }

    /** all views of that type under root (root included), in layout order */
    public static List<View> viewsOfType(View root, Class<?> type) {
        List<View> list = new ArrayList<>();
        collect(root, type, list);
        return list;
    }

    private static void collect(View view, Class<?> type, List<View> out) {
        if (type.isInstance(view)) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, out);
            }
        }
    }

    private static Object findView(Viewer root, Class<?> type, int[] ids, Map<Class<?>, Integer> counters) {
        Class<?> viewType = type.isArray() ? type.getComponentType() : type;
        List<View> views = new ArrayList<>();
        if (ids.length > 0) {
            for (int id : ids) {
                View view = root.getView().findViewById(id);
                if (viewType.isInstance(view)) {
                    views.add(view);
                }
            }
        } else {
            views = viewsOfType(root.getView(), viewType);
        }
        if (type.isArray()) {
            Object array = Array.newInstance(viewType, views.size());
            for (int i = 0; i < views.size(); i++) {
                Array.set(array, i, views.get(i));
            }
            return array;
        }
        int index = 0;
        if (ids.length == 0) {
            index = counters.getOrDefault(viewType, 0);
            counters.put(viewType, index + 1);
        }
        return index < views.size() ? views.get(index) : null;
    }

    /** a view module, or an ItemsViewer around a RecyclerView / ListView / GridView */
    @SuppressWarnings("unchecked")
    private static Object module(Viewer root, Class<?> type, int[] ids, Map<Class<?>, Integer> counters) {
        if (AbstractViewModule.class.isAssignableFrom(type)) {
            return AbstractViewModule.init((Class<? extends AbstractViewModule>) type, root, ids.length > 0 ? ids[0] : 0);
        }
        View view;
        if (ids.length > 0) {
            view = root.getView().findViewById(ids[0]);
        } else {
            List<View> lists = new ArrayList<>();
            for (View v : viewsOfType(root.getView(), ViewGroup.class)) {
                if (v instanceof RecyclerView || v instanceof AbsListView) {
                    lists.add(v);
                }
            }
            int index = counters.getOrDefault(ItemsViewer.class, 0);
            counters.put(ItemsViewer.class, index + 1);
            view = index < lists.size() ? lists.get(index) : null;
        }
        if (view == null) {
            return null;
        }
        if (!type.isInterface()) {
            for (Constructor<?> constructor : type.getConstructors()) {
                Class<?>[] params = constructor.getParameterTypes();
                if (params.length == 1 && params[0].isInstance(view)) {
                    try {
                        return constructor.newInstance(view);
                    } catch (Exception e) {
                        $.error().handle(e, "ViewBinder.module:" + type.getName());
                        return null;
                    }
                }
            }
        }
        if (view instanceof RecyclerView) {
            return new ItemsRecyclerViewWrapper((RecyclerView) view);
        } else if (view instanceof AbsListView) {
            return new ItemsListViewWrapper((AbsListView) view);
        }
        return null;
    }

    private static List<View> views(Viewer root, int[] ids, Class<?> type) {
        List<View> list = new ArrayList<>();
        if (ids.length > 0) {
            for (int id : ids) {
                View view = id > 0 ? root.getView().findViewById(id) : null;
                if (view != null) {
                    list.add(view);
                }
            }
        } else {
            List<View> all = viewsOfType(root.getView(), type);
            if (!all.isEmpty()) {
                list.add(all.get(0));
            }
        }
        return list;
    }

    private static Object model(Object target) {
        try {
            Field field = null;
            for (Class<?> c = target.getClass(); c != null && field == null; c = c.getSuperclass()) {
                try {
                    field = c.getDeclaredField("mModel");
                } catch (NoSuchFieldException ignored) {
                }
            }
            if (field != null) {
                field.setAccessible(true);
                return field.get(target);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    private static void bindMethods(Object target, Viewer root) {
        for (Method method : AfReflecter.methods(target.getClass(), BindClick.class)) {
            BindClick bind = method.getAnnotation(BindClick.class);
            click(target, method, views(root, bind.value(), View.class), bind.intervalTime());
        }
        for (Method method : AfReflecter.methods(target.getClass(), BindClickType.class)) {
            BindClickType bind = method.getAnnotation(BindClickType.class);
            click(target, method, viewsOfType(root.getView(), bind.value()), bind.intervalTime());
        }
        for (Method method : AfReflecter.methods(target.getClass(), BindLongClick.class)) {
            longClick(target, method, views(root, method.getAnnotation(BindLongClick.class).value(), View.class));
        }
        for (Method method : AfReflecter.methods(target.getClass(), BindLongClickType.class)) {
            longClick(target, method, viewsOfType(root.getView(), method.getAnnotation(BindLongClickType.class).value()));
        }
        for (Method method : AfReflecter.methods(target.getClass(), BindTouch.class)) {
            for (View view : views(root, method.getAnnotation(BindTouch.class).value(), View.class)) {
                view.setOnTouchListener((v, event) -> Boolean.TRUE.equals(invoke(target, method, v, event)));
            }
        }
        for (Method method : AfReflecter.methods(target.getClass(), BindCheckedChangeGroup.class)) {
            for (View view : views(root, method.getAnnotation(BindCheckedChangeGroup.class).value(), RadioGroup.class)) {
                if (view instanceof RadioGroup) {
                    ((RadioGroup) view).setOnCheckedChangeListener((group, checkedId) -> invoke(target, method, group, checkedId));
                }
            }
        }
        for (Method method : AfReflecter.methods(target.getClass(), BindItemClick.class)) {
            int[] ids = method.getAnnotation(BindItemClick.class).value();
            List<View> lists = views(root, ids, AdapterView.class);
            if (lists.isEmpty() && ids.length == 0) {
                lists = views(root, ids, RecyclerView.class);
            }
            AdapterView.OnItemClickListener listener = (parent, view, position, id) -> invoke(target, method, parent, view, position, id);
            for (View view : lists) {
                if (view instanceof AdapterView) {
                    ((AdapterView<?>) view).setOnItemClickListener(listener);
                } else if (view instanceof RecyclerView) {
                    new ItemsRecyclerViewWrapper((RecyclerView) view).setOnItemClickListener(listener);
                }
            }
        }
    }

    private static void click(Object target, Method method, List<View> views, long interval) {
        View.OnClickListener listener = v -> invoke(target, method, v, model(target));
        if (interval > 0) {
            listener = new SafeListener(listener, interval);
        }
        for (View view : views) {
            view.setOnClickListener(listener);
        }
    }

    private static void longClick(Object target, Method method, List<View> views) {
        for (View view : views) {
            view.setOnLongClickListener(v -> {
                Object result = invoke(target, method, v, model(target));
                return !(result instanceof Boolean) || (Boolean) result;
            });
        }
    }

    /**
     * Calls method with arguments picked by type from candidates (unmatched: null / 0). Errors go to
     * $.error() (an AfToastException is shown as a toast).
     */
    public static Object invoke(Object target, Method method, Object... candidates) {
        Class<?>[] types = method.getParameterTypes();
        Object[] args = new Object[types.length];
        List<Object> unused = new ArrayList<>(java.util.Arrays.asList(candidates));
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i] == int.class ? Integer.class : types[i] == long.class ? Long.class
                    : types[i] == boolean.class ? Boolean.class : types[i];
            for (Object candidate : unused) {
                if (type.isInstance(candidate)) {
                    args[i] = candidate;
                    unused.remove(candidate);
                    break;
                }
            }
            if (args[i] == null && types[i].isPrimitive()) {
                args[i] = types[i] == boolean.class ? Boolean.FALSE : types[i] == long.class ? (Object) 0L : (Object) 0;
            }
        }
        try {
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            $.error().handle(e.getCause(), target.getClass().getName() + "." + method.getName());
        } catch (Throwable e) {
            $.error().handle(e, target.getClass().getName() + "." + method.getName());
        }
        return null;
    }
}
