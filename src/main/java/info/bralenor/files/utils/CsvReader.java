package info.bralenor.files.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Line-based CSV reader. A quoted field may run over several physical lines.
 */
public class CsvReader {
    
    /**
     * The default separator to use if none is supplied to the constructor.
     */
    public static final char DEFAULT_SEPARATOR = ',';
    
    /**
     * The default line to start reading.
     */
    public static final int DEFAULT_SKIP_LINES = 0;

    /**
     * The default quote character to use if none is supplied to the
     * constructor.
     */
    public static final char DEFAULT_QUOTE_CHARACTER = '"';

    private boolean linesSkipped;
    /**
     * Once readLine returns null, hasNext stays false for the rest of this reader's life.
     */
    private boolean hasNext = true;
    private BufferedReader reader;
    private char separator;
    private char quotechar;
    private int skipLines;

    /**
     * Constructs CSVReader with supplied separator and quote char.
     *
     * @param reader  the reader to an underlying CSV source.
     * @param separator  the delimiter to use for separating entries
     * @param quotechar  the character to use for quoted elements
     * @param skipLines  the number of lines to skip before reading
     */
    public CsvReader(Reader reader, char separator, char quotechar, int skipLines) {
        this.reader = new BufferedReader(reader);
        this.separator = separator;
        this.quotechar = quotechar;
        this.skipLines = skipLines;
    }

    /**
     * Constructs CSVReader using a comma for the separator.
     *
     * @param reader     the reader to an underlying CSV source.
     */
    public CsvReader(Reader reader) {
        this(reader, DEFAULT_SEPARATOR, DEFAULT_QUOTE_CHARACTER, DEFAULT_SKIP_LINES);
    }

    public String[] readNext() throws IOException {
        String nextLine = getNextLine();
        // Returns null once the input is exhausted.
        return hasNext ? parseLine(nextLine) : null;
    }

    private String getNextLine() throws IOException {
        // The skip happens once, before the first record, and counts physical lines rather than
        // records.
        if (!linesSkipped) {
            for (int i = 0; i < skipLines; i++) {
                reader.readLine();
            }
            linesSkipped = true;
        }
        String nextLine = reader.readLine();
        if (nextLine == null) {
            hasNext = false;
        }
        return !hasNext ? null : nextLine;
    }

    /**
     * Splits a line into fields; a quoted field may continue on following lines.
     */
    private String[] parseLine(String line) throws IOException {
        if (line != null) {
            List<String> tokens = new ArrayList<>();
            StringBuffer token = new StringBuffer();
            boolean inQuotes = false;
            String nextLine = line;
            do {
                if (inQuotes) {
                    // A line end inside quotes becomes "\n" in the field. If input ends while
                    // still quoted, the partial field is returned as the last one.
                    token.append("\n");
                    nextLine = getNextLine();
                    if (nextLine == null) {
                        break;
                    }
                }
                for (int i = 0; i < nextLine.length(); i++) {
                    char c = nextLine.charAt(i);
                    if (c == quotechar) {
                        // A doubled quote inside a quoted field yields one literal quote
                        // character.
                        if (inQuotes && nextLine.length() > i + 1 && nextLine.charAt(i + 1) == quotechar) {
                            // escaped quote
                            token.append(nextLine.charAt(i + 1));
                            i++;
                        } else {
                            inQuotes = !inQuotes;
                            // Every quote toggles the quoted state. It is also kept as text when
                            // it sits at index 3 or later with a non-separator on both sides.
                            if (i > 2 && nextLine.charAt(i - 1) != separator && nextLine.length() > i + 1 && nextLine.charAt(i + 1) != separator) {
                                token.append(c);
                            }
                        }
                    } else if (c == separator && !inQuotes) {
                        // A separator outside quotes ends the field. A trailing separator yields
                        // an empty last field, and an empty line yields one empty field.
                        tokens.add(token.toString());
                        token = new StringBuffer();
                    } else {
                        token.append(c);
                    }
                }
            } while (inQuotes);
            tokens.add(token.toString());
            return tokens.toArray(new String[0]);
        }
        return null;
    }

    public void close() throws IOException {
        reader.close();
    }
}
