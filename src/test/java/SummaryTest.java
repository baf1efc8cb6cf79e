/*
 * Exercises Summary.createSummary, which reads chip and control peak files from one directory and
 * writes a per-chromosome depth table to a named file in the same directory. It also tests
 * ChromosomeNamesComparator, whose order decides the sequence of chromosome blocks in that table.
 * Chromosome names are matched across files without the .fa suffix.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SummaryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesDepthTablePerChromosome() throws Exception {
        File dir = tmp.getRoot();
        Files.write(new File(dir, "chip.txt").toPath(), Arrays.asList(
                "chr2.fa\t100\t200\t150\t3.0",
                "chr2.fa\t300\t400\t150\t1.4",
                "chr10.fa\t100\t200\t150\t2.0",
                "chrX.fa\t100\t200\t150\t1.0",
                "chrMT.fa\t100\t200\t150\t2.6"));
        // Control names may lack .fa; chrX here pairs with chrX.fa in the chip file. chrMT has no
        // control rows, so its control columns stay at zero.
        Files.write(new File(dir, "control.txt").toPath(), Arrays.asList(
                "chr2.fa\t100\t200\t150\t1.0",
                "chr10.fa\t100\t200\t150\t9.0",
                "chrX\t100\t200\t150\t2.0"));

        // Each expected row holds the level twice, then the chip and control counts of peaks
        // reaching that level, then the control count times the first argument 2, then chip minus
        // that product. For chr2 at level 2, chip 1 and control 0 give 0 and 1. Scores behave as
        // if rounded: chrMT's 2.6 still counts at level 3, while chr2's 1.4 stops after level 1.
        Summary.createSummary(2, dir, "chip.txt", "control.txt", "FindPeaksSummary.txt");

        // chr10's list is exactly as long as the largest score (3) before padding: it still gets rows 0 to 3
        assertEquals(Arrays.asList(
                "Info:    Current chromosome : chr2",
                "Info:    0\t0\t2.0\t1.0\t2.0\t0.0",
                "Info:    1\t1\t2.0\t1.0\t2.0\t0.0",
                "Info:    2\t2\t1.0\t0.0\t0.0\t1.0",
                "Info:    3\t3\t1.0\t0.0\t0.0\t1.0",
                "Info:    Current chromosome : chr10",
                "Info:    0\t0\t1.0\t1.0\t2.0\t-1.0",
                "Info:    1\t1\t1.0\t1.0\t2.0\t-1.0",
                "Info:    2\t2\t1.0\t1.0\t2.0\t-1.0",
                "Info:    3\t3\t0.0\t1.0\t2.0\t-2.0",
                "Info:    Current chromosome : chrX",
                "Info:    0\t0\t1.0\t1.0\t2.0\t-1.0",
                "Info:    1\t1\t1.0\t1.0\t2.0\t-1.0",
                "Info:    2\t2\t0.0\t1.0\t2.0\t-2.0",
                "Info:    3\t3\t0.0\t0.0\t0.0\t0.0",
                "Info:    Current chromosome : chrMT",
                "Info:    0\t0\t1.0\t0.0\t0.0\t1.0",
                "Info:    1\t1\t1.0\t0.0\t0.0\t1.0",
                "Info:    2\t2\t1.0\t0.0\t0.0\t1.0",
                "Info:    3\t3\t1.0\t0.0\t0.0\t1.0"),
                Files.readAllLines(new File(dir, "FindPeaksSummary.txt").toPath()));
    }

    @Test
    public void chromosomeNamesSortNumbersThenXYMWAndZ() {
        Comparator<String> c = new ChromosomeNamesComparator();
        assertTrue(c.compare("chr2", "chr10") < 0);
        assertTrue(c.compare("chr10.fa", "chrX") < 0);
        assertTrue(c.compare("chrX", "chrY") < 0);
        assertTrue(c.compare("chrY", "chrMT") < 0);
        // A zero result here shows that the chr prefix and the .fa suffix are ignored and that M
        // and MT rank the same.
        assertEquals(0, c.compare("chrM", "MT.fa"));
        assertTrue(c.compare("chrMT", "chr1") > 0);
        assertTrue(c.compare("chrMT", "chrW") < 0);
        assertTrue(c.compare("chrW", "chrZ.fa") < 0);
        // Names other than numbers and X, Y, M or MT, W and Z are parsed as numbers, so chrUn
        // throws instead of sorting.
        assertThrows(NumberFormatException.class, () -> c.compare("chrUn", "chr1"));
    }
}
