package kd.qmc.qcqs;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Paths;

import kd.bos.orm.query.Store;

/**
 * Fresh store per test: the app's presets and the example business records.
 */
public final class TestData {
    private TestData() {
    }

    public static void load() {
        Store.reset();
        try {
            Store.load(Paths.get("examples/data.json"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
