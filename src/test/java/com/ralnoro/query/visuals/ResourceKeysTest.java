/*
 * Walks the main sources below SOURCES and checks each literal key they look up against the bundle
 * that the file's QueryResource loads. bundleOf works out the bundle from the text of the
 * constructor's arguments. A second test loads QueryResource in a class loader that hides every
 * .properties file and checks the text that getString returns in that case. SOURCES is a relative
 * path, so the tests depend on the working directory they run from.
 */
package com.ralnoro.query.visuals;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;

import org.junit.jupiter.api.Test;

/**
 * Every key that a class looks up through its QueryResource bundle is in that bundle.
 */
class ResourceKeysTest
{
    static final Path SOURCES = Paths.get("001_ralnoro/src/main/java");
    /**
     * Captures the constructor's argument text lazily, up to the first ) that is followed by a
     * semicolon, across line breaks.
     */
    static final Pattern RESOURCE = Pattern.compile("new QueryResource\\s*\\((.*?)\\)\\s*;", Pattern.DOTALL);
    /** A key passed to the bundle or with it; images are looked up as name + "File.image"; a key built with + is left out. */
    static final Pattern KEY = Pattern.compile("(getImageIcon\\s*\\(\\s*)?bundle\\s*(?:\\.\\s*(?:getString|messageString|getRawString|getInt)\\s*\\(|,)\\s*\"([^\"]+)\"(?!\\s*\\+)");

    /** The bundle a file's QueryResource loads: a named bundle, or the PropertyBundle of a class's package. */
    static String bundleOf(String source, String ownPackage)
    {
        Matcher resource = RESOURCE.matcher(source);
        // A file with no QueryResource construction is checked against its own package's bundle.
        if (!resource.find())
            return ownPackage + ".PropertyBundle";
        // Takes the first quoted com.ralnoro name among the constructor arguments.
        Matcher named = Pattern.compile("\"(com\\.ralnoro\\.[\\w.]+)\"").matcher(resource.group(1));
        if (named.find()) {
            String name = named.group(1);
            String last = name.substring(name.lastIndexOf('.') + 1);
            // A name whose last segment ends in Bundle, or whose whole name ends in Configuration
            // or Connection, is used as the bundle itself. Any other name is read as a class, so
            // com.ralnoro.query.visuals.Foo maps to com.ralnoro.query.visuals.PropertyBundle.
            return last.endsWith("Bundle") || name.endsWith("Configuration") || name.endsWith("Connection")
                ? name : name.substring(0, name.lastIndexOf('.')) + ".PropertyBundle";
        }
        Matcher cls = Pattern.compile("([\\w.]+)\\.class").matcher(resource.group(1));
        // A qualified class literal gives its package directly.
        if (cls.find() && cls.group(1).contains("."))
            return cls.group(1).substring(0, cls.group(1).lastIndexOf('.')) + ".PropertyBundle";
        // find(0) resets the matcher and searches from the start, so a simple class name is
        // resolved through a matching import. Without such an import, the file's own package is
        // used.
        if (cls.find(0)) {
            Matcher imported = Pattern.compile("import\\s+([\\w.]+)\\." + cls.group(1) + "\\s*;").matcher(source);
            if (imported.find())
                return imported.group(1) + ".PropertyBundle";
        }
        return ownPackage + ".PropertyBundle";
    }

    @Test
    void everyKeyTheCodeLooksUpIsInItsBundle() throws Exception
    {
        List<String> missing = new ArrayList<>();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(SOURCES.resolve("com/ralnoro/query"))) {
            files = walk.filter(p -> p.toString().endsWith(".java") && !p.getFileName().toString().contains("$")).collect(Collectors.toList());
        }
        for (Path file : files) {
            // Block comments are stripped first, then // comments whose rest of line holds no
            // double quote, so commented-out lookups are not checked.
            String source = Files.readString(file).replaceAll("(?s)/\\*.*?\\*/", "").replaceAll("//[^\n\"]*\n", "\n");
            // The file's directory, taken relative to SOURCES, becomes a dotted package name.
            String ownPackage = SOURCES.relativize(file.getParent()).toString().replace('/', '.');
            // getBundle throws MissingResourceException when the bundle does not exist, which
            // fails the test.
            ResourceBundle bundle = ResourceBundle.getBundle(bundleOf(source, ownPackage));
            Matcher key = KEY.matcher(source);
            while (key.find())
                if (!bundle.containsKey(key.group(2) + (key.group(1) == null ? "" : "File.image")))
                    missing.add(file.getFileName() + ": " + key.group(2));
        }
        // Comparing against an empty list reports every missing key at once instead of stopping at
        // the first.
        assertEquals(List.of(), missing);
    }

    @Test
    void aStringFromAMissingBundleIsAnErrorText() throws Exception
    {
        // With a null parent, classes at QueryResource's code location are loaded anew by this
        // loader instead of being delegated to the application loader. findResource then hides
        // every .properties file.
        ClassLoader withoutBundles = new java.net.URLClassLoader(new java.net.URL[] { QueryResource.class.getProtectionDomain().getCodeSource().getLocation() }, null) {
            public java.net.URL findResource(String name) { return name.endsWith(".properties") ? null : super.findResource(name); }
        };
        Class<?> resource = withoutBundles.loadClass(QueryResource.class.getName());
        // The Class constructor receives the freshly loaded QueryResource class itself.
        Object bundle = resource.getConstructor(Class.class).newInstance(resource);
        assertEquals("Unable to load the resource file containing Common.OK.txt", resource.getMethod("getString", String.class).invoke(bundle, "Common.OK.txt"));
    }
}
