// Stand-in for Minecraft's Text (class_2561, with MutableText's formatted): a literal, or a translation key
// resolved through each assets/<namespace>/lang/en_us.json on the class path, with an optional Formatting.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class class_2561 {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([s%])");

    private final String literal;
    private final String key;
    private final Object[] args;
    private class_124 formatting;

    private class_2561(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public static class_2561 method_43470(String literal) {
        return new class_2561(literal, null, new Object[0]);
    }

    public static class_2561 method_43471(String key) {
        return new class_2561(null, key, new Object[0]);
    }

    public static class_2561 method_43469(String key, Object... args) {
        return new class_2561(null, key, args);
    }

    /**
     * Each call replaces the single stored Formatting, unlike the game's formatted, which merges
     * into the style so that a colour and a bold, say, both apply.
     */
    public class_2561 method_27692(class_124 formatting) {
        this.formatting = formatting;
        return this;
    }

    /** Null when no formatting was given. */
    public class_124 getFormatting() {
        return formatting;
    }

    /** A literal is itself; a key without a translation stays the key, as in the game. */
    public String getString() {
        if (literal != null) return literal;
        // Only en_us.json files are read, whatever language is chosen, whereas the game puts the
        // selected language's entries over en_us.
        String template = Lang.ENTRIES.getOrDefault(key, key);
        Matcher m = ARG.matcher(template);
        StringBuilder sb = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String value;
            if (m.group(2).equals("%")) {
                value = "%";
            } else {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                Object arg = index < args.length ? args[index] : "";
                value = arg instanceof class_2561 text ? text.getString() : String.valueOf(arg);
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static final class Lang {
        static final Map<String, String> ENTRIES = load();

        private static Map<String, String> load() {
            Map<String, String> entries = new HashMap<>();
            try {
                for (URL url : Collections.list(class_2561.class.getClassLoader().getResources("assets"))) {
                    URI uri = url.toURI();
                    if (uri.getScheme().equals("jar")) {
                        try {
                            FileSystems.newFileSystem(uri, Map.of());
                        } catch (FileSystemAlreadyExistsException ignored) {
                        }
                    }
                    try (Stream<Path> namespaces = Files.list(Path.of(uri))) {
                        for (Path namespace : namespaces.toList()) {
                            Path file = namespace.resolve("lang/en_us.json");
                            if (Files.exists(file)) {
                                entries.putAll(new Gson().<Map<String, String>>fromJson(
                                        Files.readString(file, StandardCharsets.UTF_8),
                                        new TypeToken<Map<String, String>>() {}.getType()));
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (URISyntaxException e) {
                throw new IllegalStateException(e);
            }
            return entries;
        }
    }
}
