package com.dravinia.bountyhunter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each test loads the real plug-in through the stand-in server and types console lines, as the start does. */
class BountyHunterTest {

    @TempDir
    File dir;
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private Server server;

    /** Runs console lines, starting the server first if it is not running; "stop" stops it. */
    private String run(String... lines) throws Exception {
        console.reset();
        if (server == null) {
            server = new Server(dir, new PrintStream(console, true));
            server.start();
        }
        for (String line : lines) {
            if (!line.equals("stop")) server.run(line);
            else { server.stop(); server = null; }
        }
        return console.toString();
    }

    private static void expect(String output, String... texts) {
        for (String text : texts) assertTrue(output.contains(text), output);
    }

    private Path file(String name) {
        return dir.toPath().resolve("plugins/BountyHunter/" + name);
    }

    @Test
    void enableWritesFilesAndLogs() throws Exception {
        expect(run(), "[INFO] [BountyHunter] BountyHunter v1.0 enabled!");
        expect(Files.readString(file("config.yml")), "min-bounty: 10.0");
        assertTrue(Files.exists(file("data.yml")));
    }

    @Test
    void helpForNoOrUnknownSubCommand() throws Exception {
        expect(run("bounty", "bounty nope"), "=== BountyHunter ===\n/bounty place <player> <amount> - Place a bounty",
                "Check your coin balance\n=== BountyHunter ===\n");
    }

    @Test
    void placeTakesCoinsAndTellsEveryone() throws Exception {
        expect(run("join Alice", "join Bob", "as Alice bounty place Bob 50", "as Alice bounty balance"),
                "[to Alice] Bounty of 50 coins placed on Bob!", "[to Bob] Alice placed a 50 coins bounty on your head!",
                "\n[BountyHunter] Alice placed 50 coins on Bob!", "[to Alice] Balance: 50 coins");
        expect(Files.readString(file("data.yml")), "bounties:");
    }

    @Test
    void placeRefusals() throws Exception {
        run("join Alice", "join Bob");
        expect(run("bounty place Bob 50"), "Only players can place bounties!");
        expect(run("as Alice bounty place Bob"), "Usage: /bounty place <player> <amount>");
        for (String amount : new String[] {"ten", "NaN", "Infinity"})
            expect(run("as Alice bounty place Bob " + amount), "Invalid amount! Use a number.");
        expect(run("as Alice bounty place Bob 9.99"), "Minimum bounty is 10 coins.");
        expect(run("as Alice bounty place Nobody 50"), "Player 'Nobody' not found.");
        expect(run("as Alice bounty place Alice 50"), "You cannot place a bounty on yourself!");
        expect(run("as Alice bounty place Bob 101"), "Insufficient funds! Your balance: 100 coins");
        expect(run("as Alice bounty balance"), "Balance: 100 coins");
    }

    @Test
    void placeAddsUpAndAllowsOfflineAndExactBalance() throws Exception {
        run("join Alice", "join Bob", "quit Bob");
        expect(run("as Alice bounty place Bob 1e1"), "Bounty of 10 coins placed on Bob!");
        expect(run("as Alice bounty place Bob 90", "bounty list", "as Alice bounty balance"),
                "Bob: 100 coins by 1 placer", "Balance: 0 coins");
    }

    @Test
    void listHighestTotalFirst() throws Exception {
        expect(run("bounty list"), "No active bounties.");
        expect(run("join Alice", "join Bob", "join Carol", "as Alice bounty place Carol 30",
                "as Alice bounty place Bob 20", "as Carol bounty place Bob 15", "bounty list"),
                "=== Active Bounties (2) ===\nBob: 35 coins by 2 placers\nCarol: 30 coins by 1 placer\n");
    }

    @Test
    void topByEarningsHighestFirst() throws Exception {
        expect(run("bounty top"), "No bounties collected yet.");
        expect(run("join Alice", "join Bob", "join Carol", "as Bob bounty place Carol 12.5", "kill Alice Carol",
                "as Alice bounty place Bob 50", "kill Carol Bob", "bounty top"),
                "=== Top Bounty Hunters ===\n#1 Carol - 50 coins\n#2 Alice - 12.50 coins\n");
    }

    @Test
    void claimPaysKillerAndClearsBounties() throws Exception {
        expect(run("join Alice", "join Bob", "as Alice bounty place Bob 50", "kill Alice Bob"),
                "[to Alice] You collected 50 coins for killing Bob!", "[to Bob] Your bounty of 50 coins was collected by Alice!",
                "\n[BountyHunter] Alice claimed 50 coins by eliminating Bob!");
        expect(run("as Alice bounty balance", "bounty list"), "Balance: 100 coins\nNo active bounties.");
        expect(Files.readString(file("data.yml")), "earnings:");
    }

    @Test
    void noClaimWithoutKillerOrOnYourself() throws Exception {
        run("join Alice", "join Bob", "as Alice bounty place Bob 50");
        assertEquals("", run("die Bob", "kill Bob Bob"));
        expect(run("bounty list"), "Bob: 50 coins by 1 placer");
    }

    @Test
    void configSettings() throws Exception {
        Files.createDirectories(file(""));
        Files.writeString(file("config.yml"), "starting-balance: 5000\nbroadcast-bounties: false\ntop-limit: 1\n");
        String out = run("join Alice", "join Bob", "as Alice bounty place Bob 1234", "as Bob bounty place Alice 20",
                "kill Alice Bob", "kill Bob Alice", "bounty top");
        assertFalse(out.contains("Alice placed 1,234 coins on Bob!"));
        expect(out, "[to Alice] Bounty of 1,234 coins placed on Bob!");
        assertTrue(out.endsWith("=== Top Bounty Hunters ===\n#1 Alice - 1,234 coins\n"));
    }

    @Test
    void balanceOfConsoleRefused() throws Exception {
        expect(run("join Alice", "as Alice bounty balance", "bounty balance"),
                "[to Alice] Balance: 100 coins", "Only players can check balance!");
    }

    @Test
    void dataSurvivesRestartAndSkipsKeysThatAreNotUuids() throws Exception {
        run("join Alice", "join Bob", "as Alice bounty place Bob 40", "as Bob bounty place Alice 20", "kill Bob Alice", "stop");
        Files.writeString(file("data.yml"), Files.readString(file("data.yml"))
                .replace("balances:\n", "balances:\n  junk: 5\n").replace("bounties:\n", "bounties:\n  junk:\n    x: 1\n"));
        expect(run("join Alice", "join Bob", "as Alice bounty balance", "as Bob bounty balance", "bounty list", "bounty top"),
                "[to Alice] Balance: 60 coins", "[to Bob] Balance: 100 coins",
                "=== Active Bounties (1) ===\nBob: 40 coins by 1 placer\n", "#1 Bob - 20 coins");
    }

    @Test
    void adminNoticeOnlyForOperators() throws Exception {
        run();
        assertEquals("[to Admin] [BountyHunter] v1.0 is running on this server.\n", run("join Admin op"));
        assertEquals("", run("join Alice"));
    }
}
