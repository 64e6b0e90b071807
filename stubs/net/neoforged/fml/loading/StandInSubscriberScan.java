// Stand-in host start: finds the mod's @EventBusSubscriber classes by reading their class files with ASM, so no class (client ones included) is loaded before its side is known.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.common.EventBusSubscriber;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

final class StandInSubscriberScan {
    private static final String DESCRIPTOR = Type.getDescriptor(EventBusSubscriber.class);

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
                // Only the mod class's package and its subpackages are searched, not the whole mod
                // file. A missing package directory makes Files.walk throw an IOException, which
                // is rethrown as IllegalStateException.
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
        // Sorting makes registration follow class-name order, the same on every run whether the
        // classes come from a directory or a jar.
        found.sort(Comparator.comparing(Subscriber::className));
        return found;
    }

    private static void add(List<Subscriber> found, byte[] classFile) {
        Subscriber subscriber = read(classFile);
        if (subscriber != null) {
            found.add(subscriber);
        }
    }

    /** Reads the class's runtime-visible annotations with ASM; null when @EventBusSubscriber is not there. */
    private static Subscriber read(byte[] classFile) {
        SubscriberVisitor visitor = new SubscriberVisitor();
        new ClassReader(classFile).accept(visitor, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        return visitor.subscriber();
    }

    /** Collects the class name and the values given to @EventBusSubscriber (enum values by constant name). */
    private static final class SubscriberVisitor extends ClassVisitor {
        private String className;
        private boolean annotated;
        private String modid = "";
        private String bus = "GAME";
        private List<String> sides;

        SubscriberVisitor() {
            super(Opcodes.ASM9);
        }

        @Override
        public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
            className = name.replace('/', '.');
        }

        @Override
        public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
            if (!visible || !descriptor.equals(DESCRIPTOR)) {
                return null;
            }
            annotated = true;
            return new AnnotationVisitor(Opcodes.ASM9) {
                @Override
                public void visit(String name, Object value) {
                    if (name.equals("modid")) {
                        modid = (String) value;
                    }
                }

                @Override
                public void visitEnum(String name, String descriptor, String value) {
                    if (name.equals("bus")) {
                        bus = value;
                    }
                }

                @Override
                public AnnotationVisitor visitArray(String name) {
                    if (!name.equals("value")) {
                        return null;
                    }
                    sides = new ArrayList<>();
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visitEnum(String element, String descriptor, String value) {
                            sides.add(value);
                        }
                    };
                }
            };
        }

        Subscriber subscriber() {
            if (!annotated) {
                return null;
            }
            // When the value array is absent, every Dist applies, as the annotation's default
            // does. A side name with no Dist constant makes valueOf throw.
            List<Dist> dists = sides == null ? List.of(Dist.values()) : sides.stream().map(Dist::valueOf).toList();
            return new Subscriber(className, modid, EventBusSubscriber.Bus.valueOf(bus), dists);
        }
    }
}
