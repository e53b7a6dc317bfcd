/*
 * Runs a player bounty game as a Bukkit plugin, where players spend coins from a per-player
 * balance to put bounties on other players and the killer of a target collects the sum. Three
 * UUID-keyed maps in memory hold the state. They are filled from data.yml when the plugin enables
 * and changed by the /bounty place command and the player death handler. Each of those changes,
 * and plugin disable, writes them back to the file. Settings such as the minimum bounty, starting
 * balance, broadcast flag and leaderboard size come from the plugin config, with defaults when a
 * key is missing.
 */
package com.dravinia.bountyhunter;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class BountyHunter extends JavaPlugin implements CommandExecutor, Listener {

    // victim UUID -> (placer UUID -> amount)
    private final Map<UUID, Map<UUID, Double>> bounties = new HashMap<>();
    /**
     * Running total each player has ever collected from kills, and the only source for the
     * leaderboard; nothing ever lowers it.
     */
    private final Map<UUID, Double> earnings  = new HashMap<>();
    /**
     * Only players whose balance has been set appear here; anyone else reads as the configured
     * starting balance.
     */
    private final Map<UUID, Double> balances  = new HashMap<>();

    private File dataFile;
    private FileConfiguration dataConfig;

    @Override
    public void onEnable() {
        DraviniaAdminNotice.register(this);
        saveDefaultConfig();
        // Must run before loadData, because it assigns dataConfig, which loadData and saveData
        // read.
        setupDataFile();
        loadData();
        getCommand("bounty").setExecutor(this);
        getServer().getPluginManager().registerEvents(this, this);
        getLogger().info("BountyHunter v" + getDescription().getVersion() + " enabled!");
    }

    @Override
    public void onDisable() {
        saveData();
        getLogger().info("BountyHunter disabled!");
    }

    // ── Data persistence ──────────────────────────────────────────────────────

    private void setupDataFile() {
        dataFile = new File(getDataFolder(), "data.yml");
        if (!dataFile.exists()) {
            getDataFolder().mkdirs();
            try { dataFile.createNewFile(); }
            catch (IOException e) { getLogger().severe("Could not create data.yml: " + e.getMessage()); }
        }
        // An empty or newly created file loads as an empty configuration, so loadData then finds
        // no sections and all maps stay empty.
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);
    }

    private void loadData() {
        loadDoubleMap("balances", balances);
        loadDoubleMap("earnings", earnings);
        // A top-level bounties key that is not a section is treated as no saved bounties.
        if (!dataConfig.isConfigurationSection("bounties")) return;
        for (String targetKey : dataConfig.getConfigurationSection("bounties").getKeys(false)) {
            try {
                // A key that is not a valid UUID throws IllegalArgumentException and only that
                // target is skipped; a bad placer key inside drops only that placer.
                UUID targetUUID = UUID.fromString(targetKey);
                Map<UUID, Double> placerMap = new HashMap<>();
                String path = "bounties." + targetKey;
                if (dataConfig.isConfigurationSection(path)) {
                    for (String placerKey : dataConfig.getConfigurationSection(path).getKeys(false)) {
                        try {
                            placerMap.put(UUID.fromString(placerKey),
                                          dataConfig.getDouble(path + "." + placerKey));
                        } catch (IllegalArgumentException ignored) {}
                    }
                }
                // Targets whose placers all failed to parse are not kept, which matches the rule
                // that the map never holds an empty placer map after loading.
                if (!placerMap.isEmpty()) bounties.put(targetUUID, placerMap);
            } catch (IllegalArgumentException ignored) {}
        }
    }

    private void loadDoubleMap(String section, Map<UUID, Double> map) {
        if (!dataConfig.isConfigurationSection(section)) return;
        for (String key : dataConfig.getConfigurationSection(section).getKeys(false)) {
            try { map.put(UUID.fromString(key), dataConfig.getDouble(section + "." + key)); }
            catch (IllegalArgumentException ignored) {}
        }
    }

    private void saveData() {
        // Clear previous section data
        dataConfig.set("balances", null);
        dataConfig.set("earnings", null);
        dataConfig.set("bounties", null);

        balances.forEach((uuid, val) -> dataConfig.set("balances." + uuid, val));
        earnings.forEach((uuid, val) -> dataConfig.set("earnings." + uuid, val));
        bounties.forEach((targetUUID, placerMap) ->
            placerMap.forEach((placerUUID, amount) ->
                dataConfig.set("bounties." + targetUUID + "." + placerUUID, amount)
            )
        );

        try { dataConfig.save(dataFile); }
        catch (IOException e) { getLogger().severe("Could not save data.yml: " + e.getMessage()); }
    }

    // ── Commands ──────────────────────────────────────────────────────────────

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Each handled path returns true so Bukkit does not print its own usage text; unknown
        // subcommands show the help instead.
        if (!command.getName().equalsIgnoreCase("bounty")) return false;
        if (args.length == 0) { sendHelp(sender); return true; }
        switch (args[0].toLowerCase()) {
            case "place"   -> { return handlePlace(sender, args); }
            case "list"    -> { return handleList(sender); }
            case "top"     -> { return handleTop(sender); }
            case "balance" -> { return handleBalance(sender); }
            default        -> { sendHelp(sender); return true; }
        }
    }

    private boolean handlePlace(CommandSender sender, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "Only players can place bounties!");
            return true;
        }
        if (args.length < 3) {
            sender.sendMessage(ChatColor.RED + "Usage: /bounty place <player> <amount>");
            return true;
        }

        Player placer = (Player) sender;
        double amount;
        try { amount = Double.parseDouble(args[2]); }
        catch (NumberFormatException e) {
            placer.sendMessage(ChatColor.RED + "Invalid amount! Use a number.");
            return true;
        }
        // "NaN" / "Infinity" parse fine but are not usable amounts
        if (!Double.isFinite(amount)) {
            placer.sendMessage(ChatColor.RED + "Invalid amount! Use a number.");
            return true;
        }

        double minBounty = getConfig().getDouble("min-bounty", 10.0);
        // Also rejects zero and negatives while min-bounty is positive; with the default 10, an
        // amount of 5 stops here.
        if (amount < minBounty) {
            placer.sendMessage(ChatColor.RED + "Minimum bounty is " + fmt(minBounty) + ".");
            return true;
        }

        // An exact name match among online players wins; otherwise the name is resolved as an
        // offline player.
        Player onlineTarget = Bukkit.getPlayerExact(args[1]);
        OfflinePlayer target = (onlineTarget != null)
                ? onlineTarget : Bukkit.getOfflinePlayer(args[1]);

        // An offline player who has never joined counts as not found, so bounties can only go on
        // known players.
        if (!target.hasPlayedBefore() && !target.isOnline()) {
            placer.sendMessage(ChatColor.RED + "Player '" + args[1] + "' not found.");
            return true;
        }
        if (target.getUniqueId().equals(placer.getUniqueId())) {
            placer.sendMessage(ChatColor.RED + "You cannot place a bounty on yourself!");
            return true;
        }

        double balance = getBalance(placer.getUniqueId());
        // Spending the whole balance is allowed: with 100 coins a bounty of 100 passes and leaves
        // 0.
        if (balance < amount) {
            placer.sendMessage(ChatColor.RED + "Insufficient funds! Your balance: " + fmt(balance));
            return true;
        }

        setBalance(placer.getUniqueId(), balance - amount);
        // Repeat bounties from the same placer add up, so 20 and then 15 on one target become one
        // entry of 35.
        bounties.computeIfAbsent(target.getUniqueId(), k -> new HashMap<>())
                .merge(placer.getUniqueId(), amount, Double::sum);
        // Written at once, so a crash after this point does not undo the charge or the bounty.
        saveData();

        // An offline player's name can be null, so the typed name is shown instead.
        String targetName = target.getName() != null ? target.getName() : args[1];
        placer.sendMessage(ChatColor.GREEN + "Bounty of " + ChatColor.GOLD + fmt(amount)
                + ChatColor.GREEN + " placed on " + ChatColor.YELLOW + targetName + ChatColor.GREEN + "!");

        if (onlineTarget != null) {
            onlineTarget.sendMessage(ChatColor.RED + placer.getName()
                    + " placed a " + ChatColor.GOLD + fmt(amount) + ChatColor.RED + " bounty on your head!");
        }
        if (getConfig().getBoolean("broadcast-bounties", true)) {
            Bukkit.broadcastMessage(ChatColor.GOLD + "[BountyHunter] "
                    + ChatColor.YELLOW + placer.getName()
                    + ChatColor.GOLD + " placed " + ChatColor.GREEN + fmt(amount)
                    + ChatColor.GOLD + " on " + ChatColor.RED + targetName + ChatColor.GOLD + "!");
        }
        return true;
    }

    private boolean handleList(CommandSender sender) {
        // Sorted by total bounty, largest first; totalBounty is summed again on each comparison
        // rather than cached.
        List<Map.Entry<UUID, Map<UUID, Double>>> active = bounties.entrySet().stream()
                .filter(e -> !e.getValue().isEmpty())
                .sorted((a, b) -> Double.compare(totalBounty(b.getKey()), totalBounty(a.getKey())))
                .collect(Collectors.toList());
        if (active.isEmpty()) {
            sender.sendMessage(ChatColor.YELLOW + "No active bounties.");
            return true;
        }
        sender.sendMessage(ChatColor.GOLD + "=== Active Bounties (" + active.size() + ") ===");
        for (Map.Entry<UUID, Map<UUID, Double>> entry : active) {
            int n = entry.getValue().size();
            sender.sendMessage(ChatColor.YELLOW + getPlayerName(entry.getKey())
                    + ChatColor.WHITE + ": " + ChatColor.GREEN + fmt(totalBounty(entry.getKey()))
                    + ChatColor.GRAY + " by " + n + " placer" + (n > 1 ? "s" : ""));
        }
        return true;
    }

    private boolean handleTop(CommandSender sender) {
        List<Map.Entry<UUID, Double>> sorted = earnings.entrySet().stream()
                .sorted((a, b) -> Double.compare(b.getValue(), a.getValue()))
                .limit(getConfig().getInt("top-limit", 10))
                .collect(Collectors.toList());
        sender.sendMessage(ChatColor.GOLD + "=== Top Bounty Hunters ===");
        if (sorted.isEmpty()) {
            sender.sendMessage(ChatColor.YELLOW + "No bounties collected yet.");
            return true;
        }
        for (int i = 0; i < sorted.size(); i++) {
            Map.Entry<UUID, Double> e = sorted.get(i);
            // Ranks are counted from 1, and players tied on earnings appear in whatever order the
            // sort leaves them.
            sender.sendMessage(ChatColor.GOLD + "#" + (i + 1) + " " + ChatColor.YELLOW
                    + getPlayerName(e.getKey()) + ChatColor.WHITE + " - "
                    + ChatColor.GREEN + fmt(e.getValue()));
        }
        return true;
    }

    private boolean handleBalance(CommandSender sender) {
        if (!(sender instanceof Player p)) {
            sender.sendMessage(ChatColor.RED + "Only players can check balance!");
            return true;
        }
        p.sendMessage(ChatColor.GOLD + "Balance: " + ChatColor.GREEN + fmt(getBalance(p.getUniqueId())));
        return true;
    }

    // ── Death event ───────────────────────────────────────────────────────────

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        Player killer = victim.getKiller();

        // Deaths with no player killer, and a player killing themselves, leave the bounty
        // standing.
        if (killer == null || killer.getUniqueId().equals(victim.getUniqueId())) return;

        // Removing the whole entry pays out every placer's amount at once and clears the bounty so
        // it cannot be claimed twice.
        Map<UUID, Double> victimBounties = bounties.remove(victim.getUniqueId());
        if (victimBounties == null || victimBounties.isEmpty()) return;

        // Bounties of 50 and 25 from two placers give a total of 75, which goes both to the
        // killer's balance and to their earnings.
        double total = victimBounties.values().stream().mapToDouble(Double::doubleValue).sum();

        setBalance(killer.getUniqueId(), getBalance(killer.getUniqueId()) + total);
        earnings.merge(killer.getUniqueId(), total, Double::sum);
        saveData();

        killer.sendMessage(ChatColor.GREEN + "You collected " + ChatColor.GOLD + fmt(total)
                + ChatColor.GREEN + " for killing " + ChatColor.YELLOW + victim.getName() + ChatColor.GREEN + "!");
        victim.sendMessage(ChatColor.RED + "Your bounty of " + ChatColor.GOLD + fmt(total)
                + ChatColor.RED + " was collected by " + ChatColor.YELLOW + killer.getName() + ChatColor.RED + "!");
        Bukkit.broadcastMessage(ChatColor.GOLD + "[BountyHunter] "
                + ChatColor.YELLOW + killer.getName()
                + ChatColor.GOLD + " claimed " + ChatColor.GREEN + fmt(total)
                + ChatColor.GOLD + " by eliminating " + ChatColor.RED + victim.getName() + ChatColor.GOLD + "!");
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private double getBalance(UUID uuid) {
        // The default is read from the config on every call, even when the player has a stored
        // balance.
        return balances.getOrDefault(uuid, getConfig().getDouble("starting-balance", 100.0));
    }

    private void setBalance(UUID uuid, double amount) {
        balances.put(uuid, amount);
    }

    /**
     * A target with no entry counts as 0, so callers need no null check.
     */
    private double totalBounty(UUID uuid) {
        Map<UUID, Double> placerMap = bounties.get(uuid);
        if (placerMap == null) return 0;
        return placerMap.values().stream().mapToDouble(Double::doubleValue).sum();
    }

    private String getPlayerName(UUID uuid) {
        String name = Bukkit.getOfflinePlayer(uuid).getName();
        // Players the server has no name for show as the first eight characters of their UUID
        // string, the part before the first hyphen.
        return name != null ? name : uuid.toString().substring(0, 8);
    }

    private String fmt(double amount) {
        // Whole numbers print without decimals and with grouping, so 1250 becomes 1,250 coins;
        // 12.5 prints as 12.50 coins. The infinity check matters because Math.floor of infinity
        // equals itself.
        if (amount == Math.floor(amount) && !Double.isInfinite(amount))
            return String.format("%,.0f coins", amount);
        return String.format("%,.2f coins", amount);
    }

    /**
     * Also sent for an unknown subcommand or none, listing the four subcommands that onCommand
     * accepts.
     */
    private void sendHelp(CommandSender sender) {
        sender.sendMessage(ChatColor.GOLD + "=== BountyHunter ===");
        sender.sendMessage(ChatColor.YELLOW + "/bounty place <player> <amount>" + ChatColor.GRAY + " - Place a bounty on a player");
        sender.sendMessage(ChatColor.YELLOW + "/bounty list"                    + ChatColor.GRAY + " - View all active bounties");
        sender.sendMessage(ChatColor.YELLOW + "/bounty top"                     + ChatColor.GRAY + " - Leaderboard of top hunters");
        sender.sendMessage(ChatColor.YELLOW + "/bounty balance"                 + ChatColor.GRAY + " - Check your coin balance");
    }
}
