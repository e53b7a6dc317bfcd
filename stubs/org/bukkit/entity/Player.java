/* Stand-in for the Bukkit API's Player: one who has joined the stand-in Server. */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class Player extends OfflinePlayer implements CommandSender {

    // Set by the stand-in server from its console lines.
    public boolean online;
    public boolean op;
    public Player killer;

    private final Server server;

    public Player(Server server, UUID id, String name) {
        super(id, name);
        this.server = server;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean hasPlayedBefore() {
        return true;
    }

    public boolean isOp() {
        return op;
    }

    public Player getKiller() {
        return killer;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[to " + getName() + "] " + message);
    }
}
