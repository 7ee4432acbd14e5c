/*
 * Tests the properties builders: file-backed properties that are read-only, save automatically or
 * reload automatically, and chains that read through every link but write only to the first. After
 * each outside edit, the reload tests push the file's modification time ahead before reading
 * again. Two further tests cover the file handler that creates a missing file, and input that
 * repeats a key.
 */
package io.toro.properties;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import io.toro.properties.reload.FileReloadStrategies;
import io.toro.properties.reload.ScheduledStrategy;

import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ToroPropertiesTest {

    @TempDir
    Path dir;

    @Test
    void chainReadsAllLinksAndWritesThroughTheMutatorFile() throws Exception {
        // The defaults file has a comment line above port, which getComment later returns.
        Path defaults = Files.writeString(dir.resolve("defaults.properties"), "# the port\nport=80\nhosts=a,b\n");
        // Neither the user file nor its conf directory exists yet; the first auto-saved write
        // creates both.
        Path user = dir.resolve("conf/user.properties");
        ToroProperties mutator = ToroPropertiesBuilders.fileBased(user).autoSave().build();
        // The mutator is the first link, so writes go to it. The read-only defaults link only
        // supplies values the mutator lacks.
        ToroProperties chain = ToroPropertiesBuilders.chain(mutator)
                .next(ToroPropertiesBuilders.fileBased(defaults).readOnly().build()).build();

        assertThat(chain.getInt("port")).isEqualTo(80);
        // A comma-separated value is split into an array.
        assertThat(chain.getStringArray("hosts")).containsExactly("a", "b");
        assertThat(chain.getComment("port")).contains("the port");

        // Writes land in the user file in "key = value" form, and the defaults file keeps port=80.
        // Reads then see the mutator's 8080 ahead of the default 80.
        chain.setProperty("port", 8080);
        chain.setProperty("name", "toro");
        assertThat(chain.getInt("port")).isEqualTo(8080);
        assertThat(Files.readString(user)).contains("port = 8080", "name = toro");
        assertThat(Files.readString(defaults)).contains("port=80");

        StringWriter out = new StringWriter();
        // write merges the links: the user values plus hosts, which comes only from the defaults.
        chain.write(out);
        assertThat(out.toString()).contains("port = 8080", "hosts = a,b", "name = toro");

        // Reading through the chain stores name in the user file but not hosts, because its value
        // a,b already comes from the defaults link.
        chain.read(new StringReader("hosts=a,b\nname=bull\n"));
        assertThat(Files.readString(user)).contains("name = bull").doesNotContain("hosts");
        // A chain built with no mutator of its own can wrap another chain and read through it.
        assertThat(ToroPropertiesBuilders.chain().next(chain).build().getString("name")).isEqualTo("bull");
    }

    @Test
    void reloadStrategiesPickUpEdits() throws Exception {
        Path file = Files.writeString(dir.resolve("app.properties"), "mode=a\n");
        // With alwaysCheck, the first getString after the edit already returns the new value, with
        // no wait.
        ToroProperties always = ToroPropertiesBuilders.fileBased(file)
                .autoReload(FileReloadStrategies.alwaysCheck()).build();
        assertThat(always.getString("mode")).isEqualTo("a");
        Files.writeString(file, "mode=b\n");
        // The time is set a few seconds ahead, so the edited file is clearly newer than the load
        // that read mode=a.
        Files.setLastModifiedTime(file, java.nio.file.attribute.FileTime.fromMillis(System.currentTimeMillis() + 5000));
        assertThat(always.getString("mode")).isEqualTo("b");

        // The scheduled strategy checks every 10 ms on this executor's thread. Because the reload
        // happens elsewhere, the test polls for up to 3 s, sleeping 20 ms between tries.
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        try {
            ScheduledStrategy scheduled = FileReloadStrategies.scheduled(10, TimeUnit.MILLISECONDS, executor);
            ToroProperties periodic = ToroPropertiesBuilders.fileBased(file).autoReload(scheduled).build();
            Files.writeString(file, "mode=c\n");
            Files.setLastModifiedTime(file, java.nio.file.attribute.FileTime.fromMillis(System.currentTimeMillis() + 10000));
            long until = System.currentTimeMillis() + 3000;
            while (!"c".equals(periodic.getString("mode")) && System.currentTimeMillis() < until) {
                Thread.sleep(20);
            }
            assertThat(periodic.getString("mode")).isEqualTo("c");
            // Registering a strategy that is already in use throws IllegalStateException, even
            // with null arguments.
            assertThatThrownBy(() -> scheduled.register(null, periodic, null)).isInstanceOf(IllegalStateException.class);
            // Closing cancels the scheduled task, and task() still exposes that task afterwards.
            scheduled.close();
            assertThat(scheduled.task()).hasValueSatisfying(task -> assertThat(task.isCancelled()).isTrue());
        } finally {
            // shutdownNow runs even when an assertion fails, so the executor thread does not
            // outlive the test.
            executor.shutdownNow();
        }
    }

    @Test
    void autoSavedFileMissingAtBuildTimeReloadsLaterEdits() throws Exception {
        // Neither the file nor its late directory exists when build runs.
        Path file = dir.resolve("late/app.properties");
        ToroProperties properties = ToroPropertiesBuilders.fileBased(file).autoSave()
                .autoReload(FileReloadStrategies.alwaysCheck()).build();
        // The first auto-save creates the directory and the file.
        properties.setProperty("a", "1");
        assertThat(Files.readString(file)).contains("a = 1");

        // The outside edit uses the compact key=value form. It is reloaded, and the next save
        // keeps that line as written while adding b in the "key = value" form.
        Files.writeString(file, "a=2\n");
        Files.setLastModifiedTime(file, java.nio.file.attribute.FileTime.fromMillis(System.currentTimeMillis() + 5000));
        assertThat(properties.getString("a")).isEqualTo("2");
        properties.setProperty("b", "3");
        assertThat(Files.readString(file)).contains("a=2", "b = 3");
    }

    @Test
    void readOnlyPropertiesRefuseWritesAlsoThroughSubsets() throws Exception {
        Path file = Files.writeString(dir.resolve("ro.properties"), "db.url=jdbc:x\n");
        ToroProperties readOnly = ToroPropertiesBuilders.fileBased(file).readOnly().build();

        // subset("db") exposes db.url under the key url.
        assertThat(readOnly.subset("db").getString("url")).isEqualTo("jdbc:x");
        // Writes are refused with AccessDeniedException both directly and through a subset view,
        // and the stored value stays unchanged.
        assertThatThrownBy(() -> readOnly.setProperty("db.url", "y")).isInstanceOf(AccessDeniedException.class);
        assertThatThrownBy(() -> readOnly.subset("db").setProperty("url", "y")).isInstanceOf(AccessDeniedException.class);
        assertThat(readOnly.getString("db.url")).isEqualTo("jdbc:x");
    }

    @Test
    void extendedFileHandlerCreatesAMissingFileAndReportsIt() throws Exception {
        java.util.List<String> events = new java.util.ArrayList<>();
        // The properties live in memory with no file of their own; the handler is given the target
        // URL only at save time.
        FileBasedToroProperties properties = new FileBasedToroProperties();
        properties.setProperty("a", "1");
        ExtendedFileHandler handler = new ExtendedFileHandler(properties);
        handler.addFileHandlerListener(new ExtendedFileHandlerListenerAdapter() {
            @Override
            public void creating(org.apache.commons.configuration2.io.FileHandler h) {
                events.add("creating");
            }

            @Override
            public void created(org.apache.commons.configuration2.io.FileHandler h) {
                events.add("created");
            }
        });
        Path file = dir.resolve("new/app.properties");
        // Saving twice to a missing path creates the file and its parent directory once. The
        // creating and created events fire only on the first save, because the second save finds
        // the file already there.
        handler.save(file.toUri().toURL());
        handler.save(file.toUri().toURL());

        assertThat(events).containsExactly("creating", "created");
        assertThat(Files.readString(file)).contains("a = 1");
    }

    @Test
    void repeatedKeyKeepsFirstValueAndItsOwnComment() {
        FileBasedToroProperties properties = new FileBasedToroProperties();
        // Each of the three keys has a comment line above it, and a appears twice.
        properties.read(new StringReader("# first\na=1\n# second\nb=2\n# again\na=3\n"));

        // The first value of a wins and the later a=3 is dropped. Each comment stays with its own
        // key: b keeps "second" and a keeps "first".
        assertThat(properties.getString("a")).isEqualTo("1");
        assertThat(properties.getComment("b")).contains("second");
        assertThat(properties.getComment("a")).hasValueSatisfying(c -> assertThat(c).contains("first"));

        // a repeated name with an escape is the same key
        properties.read(new StringReader("x\\ y=1\nx\\ y=2\n"));
        // Both escaped spellings unescape to "x y", so the second line is a repeat and 1 stays.
        assertThat(properties.getString("x y")).isEqualTo("1");
    }
}
