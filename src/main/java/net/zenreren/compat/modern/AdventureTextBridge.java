/*
 * Turns Text values into Adventure components and delivers them through Bukkit's component-taking
 * methods for chat, inventory titles, and item names and lore. Every public rendering method goes
 * through render, which joins a Text's parts in order. renderPart takes a native value as it is
 * and parses a string as MiniMessage, falling back to literal text. Names and lore also pass
 * through upright to drop the default italics. The static selfCheck runs the same library calls
 * and looks up the Bukkit component overloads, so it can be called before this bridge is chosen.
 */
package net.zenreren.compat.modern;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.zenreren.compat.Text;
import net.zenreren.compat.TextBridge;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Text bridge backed by Adventure components and MiniMessage.
 */
public final class AdventureTextBridge implements TextBridge {

    /**
     * One shared parser instance, used by selfCheck, renderPart and parses alike.
     */
    private static final MiniMessage MM = MiniMessage.miniMessage();
    private static final PlainTextComponentSerializer PLAIN = PlainTextComponentSerializer.plainText();

    @Override
    public String name() {
        return "adventure";
    }

    /**
     * Exercises the exact calls this bridge relies on; throws if any of them is missing or fails.
     */
    public static void selfCheck() throws Exception {
        // Combines nested tags with the italic override that upright applies, so a failure in
        // either shows up here rather than at first real use.
        Component check = MM.deserialize("<gray>ok<bold>!</bold>")
                .decoration(TextDecoration.ITALIC, false);
        Component joined = Component.empty().append(check).append(Component.text("."));
        // With this input the plain result is "ok!." and an empty string means the serializer lost
        // the content.
        if (PLAIN.serialize(joined).isEmpty()) {
            throw new IllegalStateException("Adventure produced no plain text");
        }
        // getMethod throws NoSuchMethodException when the server API lacks a component overload,
        // so selfCheck fails if send, setName, setLore or createInventory could not work.
        CommandSender.class.getMethod("sendMessage", Component.class);
        ItemMeta.class.getMethod("displayName", Component.class);
        ItemMeta.class.getMethod("lore", List.class);
        Bukkit.class.getMethod("createInventory", InventoryHolder.class, int.class, Component.class);
    }

    /**
     * Empty text yields Component.empty(). A single part is returned as its own component. Several
     * parts become children of an empty root in list order.
     */
    private Component render(Text text) {
        List<Object> parts = text.parts();
        if (parts.isEmpty()) {
            return Component.empty();
        }
        if (parts.size() == 1) {
            return renderPart(parts.get(0));
        }
        Component out = Component.empty();
        for (int i = 0; i < parts.size(); i++) {
            out = out.append(renderPart(parts.get(i)));
        }
        return out;
    }

    /**
     * Renders one part. Native values are used as they are; strings are parsed as MiniMessage,
     * falling back to literal text when they do not parse.
     */
    private Component renderPart(Object part) {
        // A non-null native value skips parsing entirely, and a native value that is not a
        // Component becomes literal text through String.valueOf, so it is never read as
        // MiniMessage.
        Object nativeValue = Text.nativeValueOf(part);
        if (nativeValue != null) {
            return nativeValue instanceof Component
                    ? (Component) nativeValue
                    : Component.text(String.valueOf(nativeValue));
        }
        // Any part that is not native must be a String at this point, or the cast throws
        // ClassCastException.
        String mini = (String) part;
        try {
            return MM.deserialize(mini);
        } catch (RuntimeException notMini) {
            return Component.text(mini);
        }
    }

    /**
     * Item names and lore are shown in italics by default; this turns italics off.
     */
    private Component upright(Text text) {
        return render(text).decoration(TextDecoration.ITALIC, false);
    }

    @Override
    public String plain(Text text) {
        // Parses the parts and then strips all styling, so a single part "<red>Hi" gives "Hi".
        return PLAIN.serialize(render(text));
    }

    @Override
    public boolean parses(String mini) {
        // Uses the same parser as renderPart and discards the result, so true means renderPart
        // would not fall back to literal text for this string.
        try {
            MM.deserialize(mini);
            return true;
        } catch (RuntimeException invalid) {
            return false;
        }
    }

    @Override
    public void send(CommandSender target, Text text) {
        target.sendMessage(render(text));
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, Text title) {
        return Bukkit.createInventory(owner, size, render(title));
    }

    @Override
    public void setName(ItemMeta meta, Text name) {
        meta.displayName(upright(name));
    }

    @Override
    public void setLore(ItemMeta meta, List<Text> lines) {
        // Every line is rendered upright, so lore loses the default italics just like names do,
        // and the list keeps the input line order.
        List<Component> lore = new ArrayList<>(lines.size());
        for (int i = 0; i < lines.size(); i++) {
            lore.add(upright(lines.get(i)));
        }
        meta.lore(lore);
    }

    @Override
    public List<Text> getLore(ItemMeta meta) {
        List<Component> lore = meta.lore();
        // An item without lore may return null, and both null and empty give an immutable empty
        // list, so callers must copy it before adding.
        if (lore == null || lore.isEmpty()) {
            return Collections.emptyList();
        }
        List<Text> out = new ArrayList<>(lore.size());
        for (int i = 0; i < lore.size(); i++) {
            // Wraps each stored component with Text.rendered, keeping the line order.
            out.add(Text.rendered(lore.get(i)));
        }
        return out;
    }
}
