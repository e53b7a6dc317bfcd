/* Stand-in for the Bukkit API's PluginManager: hands each event to the listeners that take its type. */
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

    private final List<Consumer<Object>> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (!method.isAnnotationPresent(EventHandler.class)) continue;
            // A listener may be a class that is not public, such as an anonymous one.
            method.setAccessible(true);
            handlers.add(event -> {
                if (!method.getParameterTypes()[0].isInstance(event)) return;
                try { method.invoke(listener, event); }
                catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
            });
        }
    }

    public void callEvent(Object event) {
        handlers.forEach(handler -> handler.accept(event));
    }
}
