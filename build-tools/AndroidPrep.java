/*
 * Build step that stands in for the Android Gradle plugin (run by exec-maven-plugin in generate-sources).
 *
 * - unpacks every AAR of the dependency tree to target/aar/<groupId>/<artifactId-version>/;
 * - puts the classes.jar and libs/*.jar of the main AARs into target/classes and those of the
 *   test-only AARs into target/test-classes;
 * - runs Debian's aapt over src/main/res and the AARs' res/ folders: R.java of the app, R.txt and
 *   the resources .ap_ that Robolectric loads;
 * - writes one R class per library package (from each AAR's R.txt, with the app's ids) and a full
 *   R for every extra package;
 * - writes com/android/tools/test_config.properties for Robolectric.
 *
 * Arguments: key=value (target, repo, package, framework, extra.packages).
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AndroidPrep {
    static Path target;
    static Path repo;

    public static void main(String[] args) throws Exception {
        Map<String, String> opts = new HashMap<>();
        for (String a : args) {
            int i = a.indexOf('=');
            opts.put(a.substring(0, i), a.substring(i + 1));
        }
        target = Paths.get(opts.get("target"));
        repo = Paths.get(opts.get("repo")).toAbsolutePath();
        String pkg = opts.get("package");
        List<String> extra = new ArrayList<>();
        for (String p : opts.getOrDefault("extra.packages", "").split("[,:]"))
            if (!p.isBlank()) extra.add(p.trim());

        List<Path> mainAars = readList(target.resolve("aar/main-aars.txt"));
        List<Path> allAars = readList(target.resolve("aar/all-aars.txt"));
        Set<Path> mainSet = new HashSet<>(mainAars);

        Path classes = target.resolve("classes");
        Path testClasses = target.resolve("test-classes");
        List<Path> resDirs = new ArrayList<>();
        Map<String, Path> libraryRTxt = new LinkedHashMap<>();
        for (Path aar : allAars) {
            Path dir = unpack(aar);
            boolean main = mainSet.contains(aar);
            Path dest = main ? classes : testClasses;
            Path jar = dir.resolve("classes.jar");
            if (Files.exists(jar)) unzipClasses(jar, dest);
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (DirectoryStream<Path> ds = Files.newDirectoryStream(libs, "*.jar")) {
                    for (Path l : ds) unzipClasses(l, dest);
                }
            }
            if (!main) continue;
            Path res = dir.resolve("res");
            if (Files.isDirectory(res)) resDirs.add(res);
            String libPkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            Path rtxt = dir.resolve("R.txt");
            if (libPkg != null && Files.exists(rtxt) && Files.size(rtxt) > 0 && !libPkg.equals(pkg))
                libraryRTxt.putIfAbsent(libPkg, rtxt);
        }

        Path gen = target.resolve("generated-sources/aapt");
        Path robo = target.resolve("robolectric");
        Files.createDirectories(gen);
        Files.createDirectories(robo);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", opts.get("framework")));
        if (Files.isDirectory(Paths.get("src/main/res"))) cmd.addAll(List.of("-S", "src/main/res"));
        for (Path r : resDirs) cmd.addAll(List.of("-S", r.toString()));
        if (Files.isDirectory(Paths.get("src/main/assets"))) cmd.addAll(List.of("-A", "src/main/assets"));
        cmd.addAll(List.of("--custom-package", pkg, "--output-text-symbols", robo.toString(),
                "-J", gen.toString(), "-F", robo.resolve("resources.ap_").toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Map<String, String> appIds = new LinkedHashMap<>();
        List<String> appLines = Files.readAllLines(robo.resolve("R.txt"));
        for (String line : appLines) {
            String[] f = line.split(" ", 4);
            if (f.length == 4) appIds.put(f[1] + " " + f[2], line);
        }
        for (Map.Entry<String, Path> e : libraryRTxt.entrySet()) {
            List<String> lines = new ArrayList<>();
            for (String line : Files.readAllLines(e.getValue())) {
                String[] f = line.split(" ", 4);
                if (f.length < 4) continue;
                String own = appIds.get(f[1] + " " + f[2]);
                if (own != null) lines.add(own);
            }
            writeR(gen, e.getKey(), lines);
        }
        for (String x : extra) writeR(gen, x, appLines);

        Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Properties props = new Properties();
        props.setProperty("android_merged_manifest", Paths.get("src/main/AndroidManifest.xml").toAbsolutePath().toString());
        props.setProperty("android_resource_apk", robo.resolve("resources.ap_").toAbsolutePath().toString());
        props.setProperty("android_custom_package", pkg);
        try (OutputStream out = Files.newOutputStream(cfg)) {
            props.store(out, "written by build-tools/AndroidPrep.java");
        }
    }

    static List<Path> readList(Path file) throws IOException {
        List<Path> out = new ArrayList<>();
        if (!Files.exists(file)) return out;
        for (String s : Files.readString(file).trim().split(File.pathSeparator))
            if (!s.isBlank()) out.add(Paths.get(s.trim()).toAbsolutePath());
        return out;
    }

    /** Unpacks an AAR once (again when it is newer than the folder's stamp). */
    static Path unpack(Path aar) throws IOException {
        Path rel = aar.startsWith(repo) ? repo.relativize(aar.getParent().getParent().getParent()) : Paths.get("local");
        String group = rel.toString().replace(File.separatorChar, '.');
        String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
        Path dir = target.resolve("aar").resolve(group).resolve(name);
        Path stamp = dir.resolve(".stamp");
        if (Files.exists(stamp) && Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) >= 0)
            return dir;
        unzip(aar, dir, false);
        Files.writeString(stamp, aar.toString());
        return dir;
    }

    static void unzipClasses(Path jar, Path dest) throws IOException {
        unzip(jar, dest, true);
    }

    static void unzip(Path zip, Path dest, boolean skipMeta) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                if (skipMeta && n.startsWith("META-INF")) continue;
                Path out = dest.resolve(n).normalize();
                if (!out.startsWith(dest)) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    /** Writes package's R.java from R.txt lines ("int type name value" / "int[] styleable name { ... }"). */
    static void writeR(Path gen, String pkg, List<String> lines) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : lines) {
            String[] f = line.split(" ", 4);
            if (f.length < 4) continue;
            StringBuilder sb = types.computeIfAbsent(f[1], k -> new StringBuilder());
            if (f[0].equals("int[]"))
                sb.append("        public static final int[] ").append(f[2]).append(" = ")
                        .append(f[3].replace("{", "{ ").replace("}", " }")).append(";\n");
            else
                sb.append("        public static final int ").append(f[2]).append(" = ").append(f[3]).append(";\n");
        }
        StringBuilder java = new StringBuilder("/* Generated by build-tools/AndroidPrep.java from aapt's symbols. */\n");
        java.append("package ").append(pkg).append(";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet())
            java.append("    public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("    }\n");
        java.append("}\n");
        Path file = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, java.toString());
    }
}
