import java.util.Comparator;

/**
 * Provides logic to sort chromosome names
 */
public class ChromosomeNamesComparator implements Comparator<String> {

    /**
     * Names reduce to integers: "chr" and ".fa" are stripped, X, Y, MT/M, W and Z become 100, 200,
     * 300, 400 and 500. Any other name makes parseInt throw NumberFormatException.
     */
    public int compare(String x, String y) {

        x = x.replace("chr", "");
        y = y.replace("chr", "");

        x = x.replace(".fa", "");
        y = y.replace(".fa", "");

        x = x.replace("X", "100");
        y = y.replace("X", "100");

        x = x.replace("Y", "200");
        y = y.replace("Y", "200");

        // MT must be replaced before M, or "MT" would become "300T" and fail to parse.
        x = x.replace("MT", "300");
        y = y.replace("MT", "300");

        x = x.replace("M", "300");
        y = y.replace("M", "300");

        x = x.replace("W", "400");
        y = y.replace("W", "400");

        x = x.replace("Z", "500");
        y = y.replace("Z", "500");

        Integer xInt = Integer.parseInt(x);
        Integer yInt = Integer.parseInt(y);

        if (xInt < yInt) {
            return -1;
        } else if (xInt > yInt) {
            return 1;
        } else {
            return 0;
        }
    }
}
