/*
 * Starts the motif backend on a free port over a temporary copy of its default data folder, so a
 * test can overwrite data files without touching the shared folder. The constructor copies every
 * regular file before the server starts. write adds or replaces files in the copy, and settings
 * points both app server URLs at the bound port. close stops the server and leaves the copied
 * folder in place.
 */
package it.talreria.smartbpercard;

import motifbackend.MotifBackend;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

/**
 * The motif backend stand-in on a free port, over a copy of its data folder that a test may change.
 */
class Backend implements AutoCloseable {

    final Path data;
    final MotifBackend server;

    Backend() throws Exception {
        data = Files.createTempDirectory("motif-data");
        Path source = Paths.get(MotifBackend.DEFAULT_DATA);
        try (Stream<Path> files = Files.walk(source)) {
            // Files.walk gives a Stream, not an Iterable, so the iterator method reference lets
            // the for loop read it inside the try that closes it.
            for (Path file : (Iterable<Path>) files::iterator)
                if (!Files.isDirectory(file))
                    write(source.relativize(file).toString(), Files.readString(file));
        }
        // Port 0 lets the system pick a free port, and settings reads the bound port back from
        // server.
        server = MotifBackend.start(0, data);
    }

    void write(String path, String content) throws IOException {
        Path file = data.resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, content);
    }

    /** The settings that point the app at this stand-in. */
    Map<String, String> settings(String... more) {
        Map<String, String> settings = new HashMap<>();
        settings.put("motif.serverUrl", "http://127.0.0.1:" + server.getPort());
        settings.put("assetManager.serverUrl", "http://127.0.0.1:" + server.getPort() + "/json");
        // Extra arguments are read as key and value pairs and may override the two URLs; a
        // trailing key without a value is ignored, because i + 1 must stay in range.
        for (int i = 0; i + 1 < more.length; i += 2)
            settings.put(more[i], more[i + 1]);
        return settings;
    }

    @Override
    public void close() {
        server.stop();
    }
}
