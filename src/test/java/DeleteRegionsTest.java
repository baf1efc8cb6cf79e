/*
 * Checks that DeleteRegions, given a peak file with -f and a region file with -r, rewrites the
 * peak file in place: it drops each peak overlapping a listed region and strips the .fa suffix
 * from the rows that remain, including the header.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DeleteRegionsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void dropsPeaksOverlappingMaskedRegions() throws Exception {
        File regions = tmp.newFile("regions.txt");
        Files.write(regions.toPath(), Arrays.asList(
                "chr1\t1000\t2000",
                "chr1\t5000\t6000",
                "chrM\t100\t200"));
        File peaks = tmp.newFile("peaks.txt");
        Files.write(peaks.toPath(), Arrays.asList(
                "# source run_alfa.fa",
                "chr1.fa\t1500\t2500\t10\t12.5",
                "chr1.fa\t500\t1000\t10\t3.0",
                "chr1\t4000\t7000\t10\t4.0",
                "chrMT.fa\t150\t160\t10\t5.0",
                "chr1.fa\t2001\t4999\t10\t6.0",
                "chr2.fa\t1500\t1600\t10\t7.0"));

        // Traced against the regions, 1500-2500 and 4000-7000 overlap chr1 regions. 500-1000 goes
        // too, since touching 1000 counts as overlap. chrMT.fa falls to chrM 100-200. 2001-4999
        // sits between two regions, and chr2 has no regions, so both stay.
        DeleteRegions.main(new String[] {"-f", peaks.getPath(), "-r", regions.getPath()});

        assertEquals(Arrays.asList(
                "# source run_alfa",
                "chr1\t2001\t4999\t10\t6.0",
                "chr2\t1500\t1600\t10\t7.0"), Files.readAllLines(peaks.toPath()));
    }
}
