package thesis.segmentation.apiimagej;

import static org.junit.jupiter.api.Assertions.*;
import static thesis.segmentation.Dialogs.*;

import java.awt.Polygon;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * LorneNor_2: it starts on the ICE\b15a_... images of its working folder, and the
 * regions drawn at a time stay with the image of that time.
 */
class LorneNor2JobsTest {

	@TempDir
	Path dir;

	@Test
	void startsOnTheImagesItNames() throws Exception {
		for (String date : new String[] {"20041119", "20041121"}) {
			File f = image(dir.toFile(), 0, 150, 140, 1.0);
			Files.move(f.toPath(), dir.resolve("ICE\\b15a_" + date + ".jpg"));
		}
		File err = dir.resolve("err.txt").toFile();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				LorneNor_2.class.getName()).directory(dir.toFile()).redirectError(err).start();
		try {
			assertFalse(p.waitFor(4, TimeUnit.SECONDS), "LorneNor_2 stays open");
			assertFalse(Files.readString(err.toPath()).contains("Exception"), Files.readString(err.toPath()));
		} finally {
			p.destroyForcibly();
		}
	}

	@Test
	void regionsStayWithTheImageOfTheirTime() {
		MotionImages m = LorneNor_2.testClasses();
		assertEquals(8, m.getMotion().size());
		Polygon drawn = new Polygon(new int[] {10, 50, 50}, new int[] {10, 10, 40}, 3);
		m.addRegion(2, new Region(2, drawn));
		m.addRegionWithImage(2, "ICE\\other.jpg", "b15", "1.0", "2.0", "01-01-2005");
		SingleImage s = m.getMotion().get(2);
		assertEquals("ICE\\other.jpg", s.getImage());
		assertEquals("01-01-2005", s.getData());
		assertSame(drawn, s.getRegions().get(0).getShape());
		m.addRegion(9, new Region(9, drawn));
		assertNull(m.getMotion().get(9).getImage());
		assertEquals(1, m.getMotion().get(9).getRegions().size());
	}
}
