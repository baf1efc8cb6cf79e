/*
 * Runs FilterPeaks on temporary peak and control files and reads back the peak file, which the
 * tool overwrites. Two filters are checked: a score cut set by -t, and a peak-to-control score
 * ratio set by -v for peaks that overlap a control region. Kept rows lose their .fa suffix, and
 * header lines pass through.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FilterPeaksTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each call creates fresh unnamed temp files, so one test can call it several times. It
     * returns the rewritten peak file, not the input list.
     */
    private List<String> filter(List<String> peakLines, List<String> controlLines, String t, String v) throws Exception {
        File peaks = tmp.newFile();
        File control = tmp.newFile();
        Files.write(peaks.toPath(), peakLines);
        Files.write(control.toPath(), controlLines);
        FilterPeaks.main(new String[] {"-f", peaks.getPath(), "-c", control.getPath(), "-t", t, "-v", v});
        return Files.readAllLines(peaks.toPath());
    }

    @Test
    public void dropsWeakPeaksAndPeaksNotAboveControl() throws Exception {
        List<String> kept = filter(Arrays.asList(
                "# chrom start end width score",
                "chr1.fa\t100\t200\t10\t4.4",
                "chr1.fa\t300\t400\t10\t4.5",
                "1\t300\t400\t10\t1.0",
                "chr1.fa\t1500\t1600\t10\t12.5",
                "chr1.fa\t5500\t5600\t10\t20.0",
                "chr2.fa\t1500\t1600\t10\t8.0",
                "chr3.fa\t1500\t1600\t10\t8.0"), Arrays.asList(
                "chr1.fa\t1000\t2000\t10\t10.0",
                "chr1.fa\t5000\t6000\t10\t2.0",
                "chr2.fa\t1000\t2000\t10\t4."), "5", "2.5");

        // With t 5 and v 2.5, scores 4.4 and 1.0 fall below the cut while 4.5 stays. 12.5 over
        // control 10.0 gives 1.25, and 8.0 over control "4." gives 2; both are under 2.5, so they
        // go. 20.0 over 2.0 gives 10, and chr3 has no control, so both stay.
        assertEquals(Arrays.asList(
                "# chrom start end width score",
                "chr1\t300\t400\t10\t4.5",
                "chr1\t5500\t5600\t10\t20.0",
                "chr3\t1500\t1600\t10\t8.0"), kept);
    }

    @Test
    public void controlRemovesOnlyOverlappingPeaksWhenRatioIsSet() throws Exception {
        List<String> control = Arrays.asList("chr1\t1000\t2000\t10\t10.0");
        List<String> overlapping = Arrays.asList("chr1\t1500\t1600\t10\t12.5");
        // With v 0, the overlapping peak survives even though its ratio to control is only 1.25.
        assertEquals(overlapping, filter(overlapping, control, "0", "0"));

        List<String> apart = Arrays.asList("chr1\t900\t999\t10\t12.5", "chr1\t2001\t2100\t10\t12.5");
        // Peaks ending at 999 and starting at 2001 lie one base outside control 1000-2000, so they
        // count as apart and stay at v 2.5.
        assertEquals(apart, filter(apart, control, "0", "2.5"));
    }
}
