/*
 * Unpacks Android AAR archives into Maven's class folders, runs aapt to turn the resources into R
 * sources and one packaged resource file, compiles those R sources with the system javac, and
 * writes a properties file for tests. Runtime AARs supply classes, res folders and manifest
 * package names. Test-scope AARs supply only classes. aapt must run after unpacking because it
 * takes the res folders and packages collected there. javac runs after aapt because it compiles
 * what aapt wrote. The app's old R text is read before the generated folder is deleted, so a
 * change in resource ids can be detected.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.tools.ToolProvider;

/**
 * Build step for the Android parts that Maven does not know: unpacks the classes of every AAR
 * into the class folders, makes R classes and the resource apk with aapt, and writes the
 * configuration that Robolectric reads from the test class path.
 * Arguments: the project folder, the folder of runtime AARs, the folder of test-scope AARs.
 */
public class AndroidBuild {

    /**
     * Captures the quoted value of a package attribute and allows spaces around the equals sign;
     * package = "a.b" yields a.b.
     */
    private static final Pattern PACKAGE = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        File base = new File(args[0]);
        File target = new File(base, "target");
        File classes = new File(target, "classes");
        File testClasses = new File(target, "test-classes");
        File unpacked = new File(target, "aar-unpacked");
        // Holds the runtime AAR names, so a test-scope AAR with the same file name is skipped and
        // its classes go only to target/classes.
        Set<String> runtimeAars = new LinkedHashSet<>();
        List<File> resDirs = new ArrayList<>();
        // Keeps insertion order and drops duplicates, so two AARs declaring one package add it
        // once to --extra-packages.
        Set<String> packages = new LinkedHashSet<>();

        for (File aar : list(new File(args[1]))) {
            runtimeAars.add(aar.getName());
            File dir = unpack(aar, unpacked, classes);
            File res = new File(dir, "res");
            // list() returns null when res is missing; empty res folders are skipped too, so aapt
            // gets -S only for folders with content.
            String[] resChildren = res.list();
            if (resChildren != null && resChildren.length > 0) {
                resDirs.add(res);
            }
            File manifest = new File(dir, "AndroidManifest.xml");
            if (manifest.exists()) {
                Matcher m = PACKAGE.matcher(Files.readString(manifest.toPath()));
                if (m.find()) {
                    packages.add(m.group(1));
                }
            }
        }
        // The res folders and manifests of test-scope AARs are not passed to aapt.
        for (File aar : list(new File(args[2]))) {
            if (!runtimeAars.contains(aar.getName())) {
                unpack(aar, unpacked, testClasses);
            }
        }
        packages.add("com.pesonal.adsdk");

        File gen = new File(target, "generated-sources/r");
        File appR = new File(gen, "animation/effect/movie/maker/R.java");
        // Read before deleteTree removes it; an empty result means there was no earlier build,
        // which skips the class deletion below.
        String oldR = appR.exists() ? Files.readString(appR.toPath()) : "";
        deleteTree(gen);
        gen.mkdirs();
        File apk = new File(target, "resources.ap_");
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", new File(base, "src/main/AndroidManifest.xml").getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-S", new File(base, "src/main/res").getPath()));
        for (File res : resDirs) {
            cmd.add("-S");
            cmd.add(res.getPath());
        }
        File assets = new File(base, "src/main/assets");
        if (assets.isDirectory()) {
            cmd.add("-A");
            cmd.add(assets.getPath());
        }
        // aapt writes an R class for each colon-separated package, all with the app's ids; two
        // packages become a.b:c.d.
        cmd.addAll(List.of("--extra-packages", String.join(":", packages), "-J", gen.getPath(), "-F", apk.getPath()));
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        // waitFor blocks until aapt exits; a nonzero exit stops the build before javac sees
        // partial sources.
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        // javac copies R's constants into the classes that use them, so when the ids change those
        // classes are removed and Maven compiles them again.
        if (!oldR.isEmpty() && !oldR.equals(Files.readString(appR.toPath()))) {
            for (File dir : new File[]{classes, testClasses}) {
                deleteTree(new File(dir, "animation"));
                deleteTree(new File(dir, "com/pesonal"));
            }
        }

        // R classes are plain constants, so they are compiled alone, without annotation processing.
        List<String> javac = new ArrayList<>(List.of("-proc:none", "-nowarn", "-encoding", "UTF-8", "-d", classes.getPath()));
        // The stream from Files.walk holds open folders, so it is closed by try-with-resources;
        // only .java paths are added after the options.
        try (var files = Files.walk(gen.toPath())) {
            files.filter(p -> p.toString().endsWith(".java")).forEach(p -> javac.add(p.toString()));
        }
        // When no AAR put classes here, this folder may not exist yet.
        classes.mkdirs();
        // Null streams mean the standard ones; 0 means every R source compiled.
        if (ToolProvider.getSystemJavaCompiler().run(null, null, null, javac.toArray(new String[0])) != 0) {
            throw new IllegalStateException("javac of R failed");
        }

        // Placed under test-classes so the file is on the test class path.
        File config = new File(testClasses, "com/android/tools/test_config.properties");
        config.getParentFile().mkdirs();
        Files.writeString(config.toPath(),
                "android_merged_manifest=" + new File(base, "src/main/AndroidManifest.xml").getAbsolutePath() + "\n"
                        + "android_resource_apk=" + apk.getAbsolutePath() + "\n"
                        + "android_custom_package=animation.effect.movie.maker\n");
    }

    private static List<File> list(File dir) {
        List<File> aars = new ArrayList<>();
        // A missing folder gives null and so an empty list; sorting keeps the res and package
        // order the same on every run.
        File[] files = dir.listFiles((d, name) -> name.endsWith(".aar"));
        if (files != null) {
            java.util.Arrays.sort(files);
            aars.addAll(List.of(files));
        }
        return aars;
    }

    /** Unzips an AAR once, and its class jars into the given class folder. */
    private static File unpack(File aar, File unpacked, File classes) throws IOException {
        // Strips only a trailing .aar, so lib-1.0.aar unpacks to lib-1.0.
        File dir = new File(unpacked, aar.getName().replaceAll("\\.aar$", ""));
        // An existing folder is reused as it is, so the AAR is extracted only on the first run.
        if (!dir.isDirectory()) {
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                    File out = new File(dir, entry.getName());
                    if (entry.isDirectory()) {
                        out.mkdirs();
                        continue;
                    }
                    out.getParentFile().mkdirs();
                    try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                        in.transferTo(os);
                    }
                }
            }
        }
        List<File> jars = new ArrayList<>();
        // Takes classes.jar and each jar under libs; jars that are absent are skipped below.
        jars.add(new File(dir, "classes.jar"));
        File[] libs = new File(dir, "libs").listFiles((d, name) -> name.endsWith(".jar"));
        if (libs != null) {
            jars.addAll(List.of(libs));
        }
        for (File jar : jars) {
            if (jar.exists()) {
                unzipJar(jar, classes);
            }
        }
        return dir;
    }

    private static void unzipJar(File jar, File classes) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar.toPath()))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                String name = entry.getName();
                // All jars share one class folder, so the jar manifest and signature files are
                // left out.
                if (entry.isDirectory() || name.equals("META-INF/MANIFEST.MF") || name.matches("META-INF/.*\\.(SF|RSA|DSA)")) {
                    continue;
                }
                File out = new File(classes, name);
                // A file at least as new as the jar is kept, so later runs copy only entries from
                // jars changed since.
                if (out.exists() && out.lastModified() >= jar.lastModified()) {
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    in.transferTo(os);
                }
            }
        }
    }

    /**
     * Works depth-first because File.delete fails on a non-empty folder; for a missing path,
     * listFiles gives null, delete returns false and nothing is thrown.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
