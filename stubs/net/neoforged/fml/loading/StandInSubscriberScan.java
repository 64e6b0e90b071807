// Stand-in host start: finds the mod's @EventBusSubscriber classes by reading their class files, so no class (client ones included) is loaded before its side is known.
package net.neoforged.fml.loading;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.common.EventBusSubscriber;

final class StandInSubscriberScan {
    private static final String DESCRIPTOR = "L" + EventBusSubscriber.class.getName().replace('.', '/') + ";";

    /** One annotated class: its name and the annotation's values (defaults filled in). */
    record Subscriber(String className, String modid, EventBusSubscriber.Bus bus, List<Dist> sides) {
    }

    /** The annotated classes in the mod class's package (and below), from its classes directory or jar, by name. */
    static List<Subscriber> scan(Class<?> modClass) {
        String packagePath = modClass.getPackageName().replace('.', '/');
        List<Subscriber> found = new ArrayList<>();
        try {
            Path root = Path.of(modClass.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root.resolve(packagePath))) {
                    for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                        add(found, Files.readAllBytes(file));
                    }
                }
            } else {
                try (JarFile jar = new JarFile(root.toFile())) {
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        JarEntry entry = entries.nextElement();
                        if (entry.getName().startsWith(packagePath + "/") && entry.getName().endsWith(".class")) {
                            try (InputStream in = jar.getInputStream(entry)) {
                                add(found, in.readAllBytes());
                            }
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException exception) {
            throw new IllegalStateException("Cannot scan the mod's classes for @EventBusSubscriber", exception);
        }
        found.sort(Comparator.comparing(Subscriber::className));
        return found;
    }

    private static void add(List<Subscriber> found, byte[] classFile) throws IOException {
        Subscriber subscriber = read(classFile);
        if (subscriber != null) {
            found.add(subscriber);
        }
    }

    /** Reads the class's RuntimeVisibleAnnotations attribute; null when @EventBusSubscriber is not there. */
    @SuppressWarnings("unchecked")
    private static Subscriber read(byte[] classFile) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(classFile));
        in.skipNBytes(8); // magic, minor, major
        int poolCount = in.readUnsignedShort();
        Object[] pool = new Object[poolCount];
        for (int i = 1; i < poolCount; i++) {
            int tag = in.readUnsignedByte();
            switch (tag) {
                case 1 -> pool[i] = in.readUTF();
                case 7, 8, 16, 19, 20 -> pool[i] = in.readUnsignedShort();
                case 3, 4, 9, 10, 11, 12, 17, 18 -> in.skipNBytes(4);
                case 5, 6 -> {
                    in.skipNBytes(8);
                    i++;
                }
                case 15 -> in.skipNBytes(3);
                default -> throw new IOException("Unknown constant pool tag " + tag);
            }
        }
        in.skipNBytes(2); // access flags
        String className = ((String) pool[(Integer) pool[in.readUnsignedShort()]]).replace('/', '.');
        in.skipNBytes(2); // super class
        in.skipNBytes(2L * in.readUnsignedShort()); // interfaces
        for (int kind = 0; kind < 2; kind++) { // fields, then methods
            int members = in.readUnsignedShort();
            for (int m = 0; m < members; m++) {
                in.skipNBytes(6);
                int attributes = in.readUnsignedShort();
                for (int a = 0; a < attributes; a++) {
                    in.skipNBytes(2);
                    in.skipNBytes(in.readInt());
                }
            }
        }
        int attributes = in.readUnsignedShort();
        for (int a = 0; a < attributes; a++) {
            String name = (String) pool[in.readUnsignedShort()];
            int length = in.readInt();
            if (!name.equals("RuntimeVisibleAnnotations")) {
                in.skipNBytes(length);
                continue;
            }
            int annotations = in.readUnsignedShort();
            for (int k = 0; k < annotations; k++) {
                String type = (String) pool[in.readUnsignedShort()];
                Map<String, Object> values = new HashMap<>();
                int pairs = in.readUnsignedShort();
                for (int p = 0; p < pairs; p++) {
                    String key = (String) pool[in.readUnsignedShort()];
                    values.put(key, readValue(in, pool));
                }
                if (type.equals(DESCRIPTOR)) {
                    List<Dist> sides = new ArrayList<>();
                    if (values.containsKey("value")) {
                        ((List<Object>) values.get("value")).forEach(side -> sides.add(Dist.valueOf((String) side)));
                    } else {
                        sides.addAll(List.of(Dist.values()));
                    }
                    return new Subscriber(className, (String) values.getOrDefault("modid", ""),
                            EventBusSubscriber.Bus.valueOf((String) values.getOrDefault("bus", "GAME")), sides);
                }
            }
        }
        return null;
    }

    /** One element value: an enum gives its constant name, a string itself, an array a list; others null. */
    private static Object readValue(DataInputStream in, Object[] pool) throws IOException {
        int tag = in.readUnsignedByte();
        switch (tag) {
            case 'e' -> {
                in.skipNBytes(2);
                return pool[in.readUnsignedShort()];
            }
            case 's' -> {
                return pool[in.readUnsignedShort()];
            }
            case '[' -> {
                int count = in.readUnsignedShort();
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    list.add(readValue(in, pool));
                }
                return list;
            }
            case '@' -> {
                in.skipNBytes(2);
                int pairs = in.readUnsignedShort();
                for (int p = 0; p < pairs; p++) {
                    in.skipNBytes(2);
                    readValue(in, pool);
                }
                return null;
            }
            default -> {
                in.skipNBytes(2);
                return null;
            }
        }
    }
}
