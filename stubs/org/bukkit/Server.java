/*
 * Stand-in for a Minecraft server, not the real one: it loads the plug-in that plugin.yml on the class
 * path names, as a real server does, and reads console lines from standard input (see README.md).
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {

    // Every player who joined since the start, online or not.
    final Map<UUID, Player> players = new HashMap<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final CommandSender console = this::print;
    private final File folder;
    private final PrintStream out;
    private JavaPlugin plugin;

    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out);
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            try { server.run(line); }
            catch (RuntimeException e) { System.out.println("Error: " + e.getMessage()); }
        }
        server.stop();
    }

    public void start() throws ReflectiveOperationException {
        PluginDescriptionFile description = new PluginDescriptionFile(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        plugin = (JavaPlugin) Class.forName(description.getMain()).getConstructor().newInstance();
        description.getCommands().keySet().forEach(name -> commands.put(name, new Command(name)));
        plugin.init(this, description, new File(folder, "plugins/" + description.getName()));
        plugin.onEnable();
    }

    public void stop() {
        plugin.onDisable();
    }

    /** One console line: join NAME [op], quit NAME, as NAME LINE, kill KILLER VICTIM, die NAME, or a command. */
    public void run(String line) {
        String[] words = line.trim().split("\\s+", 3);
        switch (words[0]) {
            case "join" -> {
                Player player = players.computeIfAbsent(Bukkit.idOf(words[1]), id -> new Player(this, id, words[1]));
                player.online = true;
                player.op = words.length > 2 && words[2].equals("op");
                pluginManager.callEvent(new PlayerJoinEvent(player));
            }
            case "quit" -> online(words[1]).online = false;
            case "as" -> dispatch(online(words[1]), words[2]);
            case "kill", "die" -> {
                Player victim = online(words[words.length - 1]);
                victim.killer = words[0].equals("kill") ? online(words[1]) : null;
                pluginManager.callEvent(new PlayerDeathEvent(victim));
            }
            default -> dispatch(console, line.trim());
        }
    }

    private Player online(String name) {
        Player player = Bukkit.getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException("no player online named " + name);
        return player;
    }

    private void dispatch(CommandSender sender, String line) {
        String[] words = line.split("\\s+");
        Command command = commands.get(words[0]);
        if (command == null) print("Unknown command: " + words[0]);
        else command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Command getCommand(String name) {
        return commands.get(name);
    }

    /** Prints to the console, without colour codes. */
    public void print(String message) {
        out.println(message.replaceAll("\u00a7.", ""));
    }
}
