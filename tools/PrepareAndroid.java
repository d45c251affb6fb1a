// Android build step for Maven, run at generate-sources by exec-maven-plugin as
//   java tools/PrepareAndroid.java <basedir> <buildDir> <aars.txt> [extra R packages, ':'-separated]
// where aars.txt is dependency:build-classpath's list of every AAR and apklib (includeTypes=aar,apklib),
// in dependency order. It
//  1. expands every AAR's classes.jar and libs/*.jar into <buildDir>/classes, which is on the
//     compile and the test class path, and unpacks its res/ to <buildDir>/aar/<n>/res; an apklib
//     (Java sources, no classes) has its src/ unpacked to <buildDir>/generated-sources/apklib, which
//     the pom adds as a source root, and its R is always written;
//  2. runs aapt over src/main/res (and src/main/assets) plus every AAR's res/ (in dependency order) to write R.java for the
//     app package and for each AAR package whose R.txt is not empty, and the resource apk
//     <buildDir>/resources.ap_ (compiled manifest + resources.arsc + res/);
//  3. writes <buildDir>/test-classes/com/android/tools/test_config.properties, from which
//     Robolectric (binary resources mode) loads that resource apk.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class PrepareAndroid {
    static final Pattern PACKAGE = Pattern.compile("<manifest\\b[^>]*?\\spackage\\s*=\\s*\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath(), build = Paths.get(args[1]).toAbsolutePath();
        String aapt = System.getProperty("aapt", "aapt");
        Path framework = Paths.get(System.getProperty("framework.res", "/usr/share/android-framework-res/framework-res.apk"));
        Path manifest = base.resolve("src/main/AndroidManifest.xml"), appRes = base.resolve("src/main/res");
        Path classes = build.resolve("classes"), unpacked = build.resolve("aar"), gen = build.resolve("generated-sources/r");
        Path apklibSrc = build.resolve("generated-sources/apklib"), assets = base.resolve("src/main/assets");
        Path apk = build.resolve("resources.ap_");
        if (!Files.isRegularFile(framework)) {
            fail(framework + " is missing: apt-get install aapt android-framework-res (.ci/run does it)");
        }

        deleteTree(unpacked);
        deleteTree(gen);
        deleteTree(apklibSrc);
        Files.createDirectories(classes);
        Files.createDirectories(gen);
        Set<String> aars = new LinkedHashSet<>();
        String list = new String(Files.readAllBytes(Paths.get(args[2])), StandardCharsets.UTF_8).trim();
        for (String a : list.split(File.pathSeparator)) if (!a.isEmpty()) aars.add(a);

        List<String> resDirs = new ArrayList<>();
        Set<String> packages = new LinkedHashSet<>();
        int n = 0;
        for (String aar : aars) {
            Path dir = unpacked.resolve(String.valueOf(n++));
            boolean apklib = aar.endsWith(".apklib"), hasR = apklib;
            String pkg = null;
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String name = e.getName();
                    if (e.isDirectory()) continue;
                    if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                        try (InputStream in = zip.getInputStream(e)) { expandJar(in, classes); }
                    } else if (apklib && name.startsWith("src/") && name.endsWith(".java")) {
                        try (InputStream in = zip.getInputStream(e)) { copy(in, apklibSrc, name.substring(4)); }
                    } else if (name.startsWith("res/")) {
                        try (InputStream in = zip.getInputStream(e)) { copy(in, dir, name); }
                    } else if (name.equals("R.txt")) {
                        hasR = e.getSize() > 0;
                    } else if (name.equals("AndroidManifest.xml")) {
                        try (InputStream in = zip.getInputStream(e)) { pkg = packageOf(in.readAllBytes()); }
                    }
                }
            }
            if (Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res").toString());
            if (hasR && pkg != null) packages.add(pkg);
        }

        String appPackage = packageOf(Files.readAllBytes(manifest));
        if (args.length > 3) packages.addAll(Arrays.asList(args[3].split(":")));
        packages.remove(appPackage);
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", framework.toString(), "-S", appRes.toString()));
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        cmd.addAll(List.of("-J", gen.toString(), "-F", apk.toString()));
        Process p;
        try {
            p = new ProcessBuilder(cmd).inheritIO().start();
        } catch (IOException e) {
            throw fail("cannot run " + aapt + " (" + e.getMessage() + "): apt-get install aapt android-framework-res (.ci/run does it)");
        }
        if (p.waitFor() != 0) fail("aapt failed: " + String.join(" ", cmd));

        Path config = build.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Properties props = new Properties();
        props.setProperty("android_resource_apk", apk.toString());
        props.setProperty("android_custom_package", appPackage);
        props.setProperty("android_merged_manifest", manifest.toString());
        try (OutputStream out = Files.newOutputStream(config)) { props.store(out, "written by tools/PrepareAndroid.java"); }
        System.out.println("PrepareAndroid: " + aars.size() + " AARs and apklibs, " + resDirs.size() + " res dirs, R for "
                + appPackage + " and " + packages);
    }

    static IllegalStateException fail(String message) {
        System.err.println("PrepareAndroid: " + message);
        throw new IllegalStateException(message);
    }

    static String packageOf(byte[] manifestXml) {
        Matcher m = PACKAGE.matcher(new String(manifestXml, StandardCharsets.UTF_8));
        return m.find() ? m.group(1) : null;
    }

    static void expandJar(InputStream jar, Path into) throws IOException {
        ZipInputStream zin = new ZipInputStream(jar);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            if (!e.isDirectory() && !e.getName().equalsIgnoreCase("META-INF/MANIFEST.MF")) copy(zin, into, e.getName());
        }
    }

    static void copy(InputStream in, Path dir, String name) throws IOException {
        Path to = dir.resolve(name).normalize();
        if (!to.startsWith(dir)) throw new IOException("bad entry " + name);
        Files.createDirectories(to.getParent());
        Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
