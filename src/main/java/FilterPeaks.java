/*
 * Filters a FindPeaks-style ChIP peaks file by coverage and against a control peaks file,
 * overwriting the ChIP file with the surviving lines. runFilterPeaks first loads the control file
 * through readToHash into three parallel per-chromosome lists. It then drops each ChIP peak whose
 * rounded score is below minCov. When maxDiffRatio is positive, it also drops a peak that check
 * finds overlapping a nearby control peak, with a ChIP-to-control score ratio of at most
 * maxDiffRatio; dist supplies the overlap test. Keys are the raw matched names after ".fa" is
 * removed, so "chr1" in one file and "1" in the other do not meet.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FilterPeaks {

    public static void runFilterPeaks(File peaks, File control, Float maxDiffRatio, Integer minCov) throws IOException {
        // control peaks per chromosome: starts, ends and scores
        Hashtable<String, ArrayList<Integer>> cStarts = new Hashtable<String, ArrayList<Integer>>();
        Hashtable<String, ArrayList<Integer>> cEnds = new Hashtable<String, ArrayList<Integer>>();
        Hashtable<String, ArrayList<Float>> cScores = new Hashtable<String, ArrayList<Float>>();
        // The control file is read even when maxDiffRatio is 0 and the control lists then go
        // unused.
        readToHash(control, cStarts, cEnds, cScores);

        // The name group is the same as readToHash's, so peak and control lines give the same key
        // for control lookup.
        Pattern p = Pattern.compile(".*?(c?h?r?[0-9XYMTZW]+)\\s(\\d+)\\s(\\d+)\\s\\d+\\s([0-9\\.]+).*");
        try {
            BufferedReader br = new BufferedReader(new FileReader(peaks));
            String line;

            // delete lines from peaks file if peak score is below minCov or peaks overlap with nearby control peaks with score ratio not greater than maxDiffRatio
            StringBuffer newPeaks = new StringBuffer();
            while ((line = br.readLine()) != null) {
                line = line.replace(".fa", "");
                Matcher m = p.matcher(line);
                if (m.find()) {
                    String c = m.group(1);
                    Integer b = Integer.parseInt(m.group(2));
                    Integer e = Integer.parseInt(m.group(3));
                    Float score = Float.parseFloat(m.group(4));
                    boolean drop = false;
                    // Math.round sets the threshold. With minCov 5, a score of 4.5 rounds to 5 and
                    // is kept, while 4.4 rounds to 4 and is dropped.
                    if (Math.round(score) < minCov) {
                        drop = true;
                    } else if (maxDiffRatio > 0) {
                        drop = check(maxDiffRatio, b, e, score, cStarts.get(c), cEnds.get(c), cScores.get(c));
                    }
                    if (!drop) {
                        newPeaks.append(line + "\n");
                    }
                } else {
                    newPeaks.append(line + "\n");
                }
            }
            br.close();

            // Writing happens only after every line was read. A NumberFormatException, for
            // instance from a score such as "1.2.3" that the loose score group accepts, is printed
            // and leaves the peaks file untouched.
            BufferedWriter bw = new BufferedWriter(new FileWriter(peaks));
            bw.write(newPeaks.toString());
            bw.close();

        } catch (NumberFormatException ex1) {
            ex1.printStackTrace();
        } catch (IOException ex2) {
            ex2.printStackTrace();
        }
    }

    /**
     * Returns true on the first control peak that meets three tests: its start is less than 100000
     * from the ChIP start, it overlaps the ChIP peak, and score divided by its score is at most
     * maxDiffRatio. For example, ChIP score 10, control score 5 and ratio 2 give 2.0, so the peak
     * is dropped. A control score of 0 gives Infinity or NaN, which fails the test for any finite
     * ratio.
     */
    private static boolean check(Float maxDiffRatio, Integer b, Integer e, Float score, ArrayList<Integer> cStarts, ArrayList<Integer> cEnds, ArrayList<Float> cScores) {
        // no control peaks on this chromosome
        if (cStarts == null) {
            return false;
        }
        for (int j = 0; j < cStarts.size(); j++) {
            // Only the start distance gates the search, so an overlapping control peak whose start
            // lies 100000 or more away is never compared.
            if (Math.abs(b - cStarts.get(j)) < 100000) {
                int diff = dist(b, e, cStarts.get(j), cEnds.get(j));
                if (diff == 0) {
                    // test using score
                    if (score / cScores.get(j) <= maxDiffRatio) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the gap between two inclusive intervals, or 0 when they overlap or touch. For peak
     * 100–200, candidate 250–300 gives 50 and candidate 200–300 gives 0.
     */
    private static int dist(Integer b, Integer e, Integer bCandidate, Integer eCandidate) {
        if (e < bCandidate) {
            return bCandidate - e;
        } else if (eCandidate < b) {
            return b - eCandidate;
        }
        return 0;
    }

    /**
     * Appends start, end and score at the same index of the three lists, so index j names one
     * control peak in all of them. The score needs a decimal point, so control lines with integer
     * scores are skipped. A NumberFormatException stops reading but keeps the peaks already
     * stored.
     */
    private static void readToHash(File file, Hashtable<String, ArrayList<Integer>> cStarts, Hashtable<String, ArrayList<Integer>> cEnds, Hashtable<String, ArrayList<Float>> cScores) throws IOException {
        Pattern p = Pattern.compile(".*?(c?h?r?[0-9XYMTZW]+)\\s(\\d+)\\s(\\d+)\\s\\d+\\s([0-9]+\\.[0-9]*).*");
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                line = line.replace(".fa", "");
                Matcher m = p.matcher(line);
                if (m.find()) {
                    String c = m.group(1);
                    Integer b = Integer.parseInt(m.group(2));
                    Integer e = Integer.parseInt(m.group(3));
                    Float score = Float.parseFloat(m.group(4));
                    if (!cStarts.containsKey(c)) {
                        cStarts.put(c, new ArrayList<Integer>());
                        cEnds.put(c, new ArrayList<Integer>());
                        cScores.put(c, new ArrayList<Float>());
                    }
                    cStarts.get(c).add(b);
                    cEnds.get(c).add(e);
                    cScores.get(c).add(score);
                }
            }
            br.close();
        } catch (NumberFormatException ex1) {
            ex1.printStackTrace();
        }
    }

    public static void main(String[] args) throws IOException {

        String USAGE = "java -Xmx1565m FilterPeaks -f <FindPeaks output file for ChIP> -c <FindPeaks output file for Control> -t <threshold on depth of DNA fragment coverage of peak> -v <ratio for filtering peaks using the control dataset>";
        if (args.length < 4) {
            System.err.println("Too few arguments\n");
            System.err.println(USAGE);
            System.exit(1);
        }
        File findPeaks = null;
        File controlFindPeaks = null;
        Float maxDiffRatio = 0F;
        Integer minCov = 0;

        // Options are read in any order and unknown ones are ignored. -t defaults to 0, which
        // drops no peak by score, and -v defaults to 0, which turns off the control comparison.
        for (int i = 0; i < args.length; i++) {
            if (args[i].compareTo("-f") == 0) {
                i++;
                findPeaks = new File(args[i]);
            } else if (args[i].compareTo("-c") == 0) {
                i++;
                controlFindPeaks = new File(args[i]);
            } else if (args[i].compareTo("-t") == 0) {
                i++;
                minCov = Integer.parseInt(args[i]);
            } else if (args[i].compareTo("-v") == 0) {
                i++;
                maxDiffRatio = Float.parseFloat(args[i]);
            }

        }

        runFilterPeaks(findPeaks, controlFindPeaks, maxDiffRatio, minCov);
    }
}
