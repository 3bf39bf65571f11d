package thesis;

import static org.junit.jupiter.api.Assertions.*;

import correspondences.MainRun;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** thesis.TestCorrespondence from its start on the eleven polygons it reads. */
class TestCorrespondencePairsTest {

    @TempDir
    Path dir;

    @Test
    void printsTheFeaturePointCorrespondencesOfItsSevenPairs() throws Exception {
        String[] names = {"p00", "p10", "p20", "p30", "p40", "p50", "p60", "p80", "p90", "Egg", "car"};
        for (int i = 0; i < names.length; i++)
            MainRun.write(dir.resolve("Polygons\\" + names[i] + ".pol"), MainRun.blob(24 + i, 0.1 * i, 0, 0, 0.02 * i));
        MainRun run = MainRun.start(dir, "thesis.TestCorrespondence");
        assertEquals(0, run.exit, run.out);
        List<String> heads = run.out.lines().filter(l -> l.matches("(p\\d|aaaa)(\\(\\d+\\))? -> p\\d+(\\(\\d+\\))?")).toList();
        assertEquals(7, heads.size(), run.out);
        assertTrue(run.out.lines().filter(l -> l.matches("(\\d+ -> \\d+; )+")).count() >= 13, run.out);
    }
}
