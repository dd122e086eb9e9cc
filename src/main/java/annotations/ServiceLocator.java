package annotations;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one shared instance per class, made with the class's no-argument constructor on first
 * request, so every caller reaches the same object.
 */
public class ServiceLocator {
    /**
     * Keyed by the exact class, so a subclass and its parent get separate instances.
     */
    private static final Map<Class<?>, Object> instances = new HashMap<>();

    /**
     * Synchronized, so two first callers cannot both build an instance for the same class.
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T get(Class<T> clazz) {
        Object instance = instances.get(clazz);
        if (instance == null) {
            try {
                instance = clazz.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new RuntimeException("ServiceLocator cannot create " + clazz.getName(), e);
            }
            // Stored only after construction succeeds, so a class whose constructor throws is
            // tried again on the next call.
            instances.put(clazz, instance);
        }
        return (T) instance;
    }
}
