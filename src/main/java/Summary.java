/*
 * Writes a text table comparing, per chromosome, how many ChIP and control peaks reach each
 * rounded coverage depth. readToHash turns a peaks file into per-chromosome lists where entry x
 * counts the peaks whose rounded score is at least x, padded to the file's largest depth.
 * createSummary walks the ChIP chromosomes in ChromosomeNamesComparator order. For each depth it
 * writes the ChIP count, the control count, the control count scaled by ratio, and the ChIP count
 * minus that scaled value. Control lists are extended with zeros wherever the ChIP side is longer
 * or has a chromosome the control lacks.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Summary {

    private static Comparator<String> byChromNames = new ChromosomeNamesComparator();

    public static void createSummary(double ratio, File dir, String findPeaksFinalFN, String controlFindPeaksFinalFN, String summaryFN) throws IOException {

        // depth of coverage for the given position
        Hashtable<String, ArrayList<Float>> h = readToHash(new File(dir, findPeaksFinalFN));
        Hashtable<String, ArrayList<Float>> hControl = readToHash(new File(dir, controlFindPeaksFinalFN));
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(new File(dir, summaryFN)))) {
            ArrayList<String> chroms = new ArrayList<String>(h.keySet());
            // The comparator strips "chr", so "chr1" and "1" sort as equal. Names it cannot turn
            // into an integer throw NumberFormatException here.
            Collections.sort(chroms, byChromNames);
            for (String c : chroms) { // iterate over contigs
                bw.write("Info:    Current chromosome : " + c + "\n");
                for (int x = 0; x < h.get(c).size(); x++) {
                    // Each row repeats the depth twice, then gives the ChIP count, control count,
                    // scaled control and their difference. With ChIP 2, control 3 and ratio 0.5,
                    // the last two columns are 1.5 and 0.5.
                    bw.write("Info:    " + x + "\t" + x + "\t" + h.get(c).get(x) + "\t");
                    if (!hControl.containsKey(c)) {
                        hControl.put(c, new ArrayList<Float>());
                    }
                    // fill rest of chromosome with zeros (lack of peaks) up to a position of x
                    for (int y = hControl.get(c).size(); y <= x; y++) {
                        hControl.get(c).add(y, 0F);
                    }
                    bw.write(hControl.get(c).get(x) + "\t" + hControl.get(c).get(x) * ratio + "\t");
                    bw.write(Double.toString(h.get(c).get(x) - hControl.get(c).get(x) * ratio));
                    bw.newLine();

                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * For example, depths 2.4 and 3.6 round to 2 and 4. The first gives [1, 1, 1]. The second pads
     * to [1, 1, 1, 0, 0] and raises indexes 0–4 to [2, 2, 2, 1, 1], so index 3 says one peak
     * reaches depth 3.
     */
    private static Hashtable<String, ArrayList<Float>> readToHash(File findPeaksFinal) throws IOException {
        Hashtable<String, ArrayList<Float>> h = new Hashtable<String, ArrayList<Float>>();
        Pattern p = Pattern.compile(".*?(c?h?r?[0-9XYMTWZ]+)\\s\\d+\\s\\d+\\s\\d+\\s([0-9]+\\.[0-9]+).*");
        // max is the largest rounded depth over all chromosomes of this file only. ChIP and
        // control lists can therefore differ in length, and createSummary pads to make up the
        // difference.
        Integer max = 0;
        try {
            BufferedReader br = new BufferedReader(new FileReader(findPeaksFinal));
            String line;
            while ((line = br.readLine()) != null) {
                line = line.replace(".fa", "");
                Matcher m = p.matcher(line);
                if (!m.find()) {
                    continue;
                }
                String c = m.group(1);
                // Only the score column is used; the three integer columns between name and score
                // are matched but ignored.
                Integer cov = Math.round(Float.parseFloat(m.group(2)));
                max = Math.max(max, cov);
                if (!h.containsKey(c)) {
                    h.put(c, new ArrayList<Float>());
                }
                // fill rest of chromosome with zeros (lack of peaks) up to a position of cov
                for (int x = h.get(c).size(); x <= cov; x++) {
                    h.get(c).add(x, 0F);
                }
                // Increase peak depth of coverage for to positions from beginning to cov
                for (int x = 0; x <= cov; x++) {
                    Float get = h.get(c).get(x);
                    if (get == null) {
                        get = 0F;
                    }
                    h.get(c).set(x, get + 1);
                }
            }
            br.close();
        } catch (NumberFormatException ex1) {
            ex1.printStackTrace();
        }
        // equalize size of all  chromosomes
        // fill rest of chromosome with zeros (lack of peaks) up to a position of max value over all chromosomes
        for (String c : h.keySet()) {
            if (h.get(c).size() <= max) {
                for (int x = h.get(c).size(); x <= max; x++) {
                    h.get(c).add(x, 0F);
                }
            }
        }
        return h;
    }

    public static void main(String[] args) throws IOException {

        String USAGE = "java -Xmx1565m Summary -f <FindPeaks output file for ChIP> -c <FindPeaks output file for Control> -r <minimal ratio between depths of peaks in ChIP and Normalized Control>";
        // Six arguments are required, but -r is optional and ratio then stays 0.
        if (args.length < 6) {
            System.err.println("Too few arguments\n");
            System.err.println(USAGE);
            System.exit(1);
        }
        double ratio = 0;
        File dir = new File(".");
        String findPeaksFinalFN = null;
        String controlFindPeaksFinalFN = null;
        String summaryFN = "FindPeaksSummary.txt";

        // Both input names and the output are resolved against the current directory, and the
        // output is always FindPeaksSummary.txt.
        for (int i = 0; i < args.length; i++) {
            if (args[i].compareTo("-f") == 0) {
                i++;
                findPeaksFinalFN = args[i];
            }
            if (args[i].compareTo("-c") == 0) {
                i++;
                controlFindPeaksFinalFN = args[i];
            } else if (args[i].compareTo("-r") == 0) {
                i++;
                ratio = Double.parseDouble(args[i]);
            }
        }

        createSummary(ratio, dir, findPeaksFinalFN, controlFindPeaksFinalFN, summaryFN);
    }
}
