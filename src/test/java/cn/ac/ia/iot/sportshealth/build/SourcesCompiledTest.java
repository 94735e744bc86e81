package cn.ac.ia.iot.sportshealth.build;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.Assert.assertTrue;

/** Nothing under src/main/java is left out of the build: every source file has its class. */
public class SourcesCompiledTest {

    @Test
    public void everySourceFileIsCompiled() throws Exception {
        Path root = Paths.get("src/main/java");
        List<String> missing;
        try (Stream<Path> files = Files.walk(root)) {
            missing = files.filter(p -> p.toString().endsWith(".java"))
                    .map(p -> root.relativize(p).toString().replaceAll("\\.java$", "").replace('/', '.'))
                    .filter(name -> getClass().getClassLoader().getResource(name.replace('.', '/') + ".class") == null)
                    .collect(Collectors.toList());
        }
        assertTrue("not compiled: " + missing, missing.isEmpty());
    }
}
