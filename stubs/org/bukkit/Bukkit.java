/* Stand-in for the Bukkit API's static entry point: it answers from the stand-in Server. */
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.entity.Player;

public final class Bukkit {

    static Server server;

    private Bukkit() {}

    public static Player getPlayerExact(String name) {
        return server.players.values().stream()
                .filter(p -> p.isOnline() && p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public static OfflinePlayer getOfflinePlayer(String name) {
        OfflinePlayer known = server.players.get(idOf(name));
        return known != null ? known : new OfflinePlayer(idOf(name), name);
    }

    public static OfflinePlayer getOfflinePlayer(UUID id) {
        OfflinePlayer known = server.players.get(id);
        return known != null ? known : new OfflinePlayer(id, null);
    }

    public static void broadcastMessage(String message) {
        server.print(message);
        server.players.values().stream().filter(Player::isOnline).forEach(p -> p.sendMessage(message));
    }

    // As on a server in offline mode, a name always gets the same UUID.
    static UUID idOf(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }
}
