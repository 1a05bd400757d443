package com.belremex.bdood;

import dalvik.system.DexFile;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Sugar ORM 1.3 finds its SugarRecord subclasses by enumerating the APK's dex file
 * (new DexFile(sourceDir).entries()). There is no dex under Robolectric, so list the
 * .class files of the class-path directories (target/classes, target/test-classes) instead.
 */
@Implements(value = DexFile.class, isInAndroidSdk = false)
public class ShadowDexFile {

    @Implementation
    protected static String[] getClassNameList(Object cookie) {
        List<String> names = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            Path root = Paths.get(entry);
            if (!Files.isDirectory(root)) {
                continue;
            }
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(p -> p.toString().endsWith(".class")).forEach(p -> {
                    String rel = root.relativize(p).toString();
                    names.add(rel.substring(0, rel.length() - ".class".length())
                            .replace(File.separatorChar, '.'));
                });
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return names.toArray(new String[0]);
    }
}
