/*
 * Removes from a FindPeaks-style peaks file every peak that overlaps a masked region, and rewrites
 * that file in place. runDeleteRegions first loads the regions file into the static masked table,
 * keyed by chromosome name with "chr" removed and "MT" turned into "M". It then scans the peaks
 * file and normalizes names the same way, so both files meet on one key. Lines the peaks pattern
 * does not match are copied through unchanged. Because masked is static and never cleared, a
 * second call in the same JVM also applies the regions loaded by the first.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeleteRegions {

    // regions to mask per chromosome: start -> end
    static Hashtable<String, Hashtable<Integer, Integer>> masked = new Hashtable<String, Hashtable<Integer, Integer>>();
    static BufferedReader br = null;
    static String line;

    public static void runDeleteRegions(File regions, File findPeaks) throws IOException {
        try {
            br = new BufferedReader(new FileReader(regions));
            // Only lines containing a literal "chr" followed by a name, start and end match. The
            // greedy prefix lets the last such triple on a line win, and other lines are skipped
            // silently.
            Pattern p = Pattern.compile(".*(chr\\S+)\\s(\\d+)\\s(\\d+).*");
            while ((line = br.readLine()) != null) {
                Matcher m = p.matcher(line);
                if (m.find()) {
                    String c = m.group(1).replace("chr", "");
                    c = c.replace("MT", "M");
                    Integer b = Integer.parseInt(m.group(2));
                    Integer e = Integer.parseInt(m.group(3));
                    if (!masked.containsKey(c)) {
                        masked.put(c, new Hashtable<Integer, Integer>());
                    }
                    // A repeated start on one chromosome overwrites the earlier end, so only the
                    // last region with that start is kept.
                    masked.get(c).put(b, e);
                }
            }
            br.close();
        } catch (IOException ex) {
            throw ex;
        }

        // delete lines from peaks file if peaks overlap with the mask regions
        StringBuffer newFindPeaksFile = new StringBuffer();
        try {
            br = new BufferedReader(new FileReader(findPeaks));
            // Here the "chr" prefix is optional, and a line also needs a fourth integer field and
            // a score with a decimal point. A peak line with an integer score therefore does not
            // match and is kept untouched.
            Pattern p = Pattern.compile(".*?(c?h?r?[0-9XYMTWZ]+)\\s(\\d+)\\s(\\d+)\\s\\d+\\s([0-9]+\\.[0-9]+).*");
            while ((line = br.readLine()) != null) {
                line = line.replace(".fa", "");
                Matcher m = p.matcher(line);
                if (m.find()) {
                    String c = m.group(1).replace("chr", "");
                    c = c.replace("MT", "M");
                    Integer b = Integer.parseInt(m.group(2));
                    Integer e = Integer.parseInt(m.group(3));
                    boolean drop = false;
                    if (masked.containsKey(c)) {
                        Set<Integer> maskedB = masked.get(c).keySet();
                        for (Integer mb : maskedB) {
                            Integer me = masked.get(c).get(mb);
                            // Bounds are inclusive. With mask 100→200, peak 150–300 drops because
                            // its start lies inside, peak 50–150 drops because its end does, and
                            // peak 50–250 drops because it contains the mask. Peak 201–300 is
                            // kept.
                            if ((mb <= b) && (me >= b)) {
                                drop = true;
                            } else if ((mb <= e) && (me >= e)) {
                                drop = true;
                            } else if ((b <= mb) && (me <= e)) {
                                drop = true;
                            }
                        }
                    }
                    if (!drop) {
                        newFindPeaksFile.append(line + "\n");
                    }
                } else {
                    newFindPeaksFile.append(line + "\n");
                }
            }
            br.close();

            // The file is overwritten only after all lines were read. A NumberFormatException,
            // such as a coordinate too large for an int, is only printed and leaves the file
            // unchanged.
            BufferedWriter bw = new BufferedWriter(new FileWriter(findPeaks));
            bw.write(newFindPeaksFile.toString());
            bw.close();

        } catch (NumberFormatException ex1) {
            ex1.printStackTrace();
        } catch (IOException ex2) {
            ex2.printStackTrace();
        }
    }

    public static void main(String[] args) throws IOException {

        String USAGE = "java -Xmx1565m DeleteRegions -f <FindPeaks output file for ChIP> -r < file with tab delimited positions of regions to mask>";
        // -f and -r each take the next argument as a path, in any order. Unknown arguments are
        // ignored, and a flag that is not given leaves its file null.
        if (args.length < 4) {
            System.err.println("Too few arguments\n");
            System.err.println(USAGE);
            System.exit(1);
        }
        File regions = null;
        File findPeaks = null;

        for (int i = 0; i < args.length; i++) {
            if (args[i].compareTo("-f") == 0) {
                i++;
                findPeaks = new File(args[i]);
            } else if (args[i].compareTo("-r") == 0) {
                i++;
                regions = new File(args[i]);
            }
        }

        runDeleteRegions(regions, findPeaks);
    }
}
