/*
 * Tracks list numbering for one DOCX abstract numbering definition and renders the HTML marker for
 * each list item. Counters and formats have 11 slots, but any level above 6 is clamped to 6. Each
 * level holds its next number, starting at 1, and a format code: 0 decimal, 1 letter, anything
 * else a bullet. nextMarker renders a level's marker, advances that counter and restarts deeper
 * ones. copy gives an independent instance.
 */
package info.bralenor.files.utils;

import java.util.Locale;

class ListNumbering {
    final DocxParser owner;
    protected String abstractNumId;
    // max 7 level depth
    protected int[] counters;
    protected int[] formats; // 0 - decimal / 1 - letter / 2 - roman
    
    private String[] letters = new String[] {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
    
    @Override
    public Object clone() {
        return copy();
    }
    
    public ListNumbering(DocxParser parser, String abstractNumId) {
        owner = parser;
        this.abstractNumId = null;
        counters = new int[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 }; //default starts with 1
        formats = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        this.abstractNumId = abstractNumId;
    }
    
    public ListNumbering copy() {
        ListNumbering copy = new ListNumbering(owner, abstractNumId);
        
        // The arrays are cloned so the copy's counters advance without touching this instance.
        copy.counters = (counters.clone());
        copy.formats = (formats.clone());
        
        return copy;
    }
    
    public void setAbstractNumId(String abstractNumId) {
       this.abstractNumId = abstractNumId; 
    }
    
    public String getAbstractNumId() {
        return abstractNumId;
    }
    
    public void setFormat(int level, String format) {
        if (level > 6) level = 6;
        
        // Unknown format names fall back to 0, so they render as decimal.
        if (format.equals("decimal")) formats[level] = 0;
        else if (format.equals("lowerLetter")) formats[level] = 1;
        else if (format.equals("lowerRoman")) formats[level] = 2;
        else formats[level] = 0;
    }
    
    public void setFormatCode(int level, int format) {
        if (level > 6) level = 6;
        formats[level] = format;
    }
    
    public void setCounter(int level, int counter) {
        if (level > 6) level = 6;
        counters[level] = counter;
    }
    
    private String letterFor(int counterVal) {
        // Counters start at 1: 1 gives "a", 2 gives "b", and 27 or more gives "a".
        if (counterVal > 0 && counterVal <= letters.length) {
            return letters[counterVal - 1];
        }
        
        return "a";
    }
    
    public String nextMarker(int level) {
        if (level > 6) level = 6;
        String marker = null;
        
        if (abstractNumId.equals("7")) {
        }

        // Decimal markers exist only for levels 0 to 2. At a decimal level from 3 up no case
        // matches, so null is returned and that counter stays put, though deeper counters are
        // still reset below.
        if (formats[level] == 0) {
            switch (level) {
                case 0:
                    // With counters[0] at 1 this renders "1." and leaves the counter at 2 for the
                    // next item.
                    marker = String.format(Locale.US, "<span class=\"bullet\">%d.</span>", counters[0]);
                    counters[0] = counters[0] + 1;
                break;
                case 1:
                    // The parent counters already point past their item, hence the - 1: under item 2
                    // the third sub-item renders "2.3".
                    marker = String.format(Locale.US, "<span class=\"bullet lvl1\">%d.%d</span>", counters[0] - 1, counters[1]);
                    counters[1] = counters[1] + 1;
                break;
                case 2:
                    marker = String.format(Locale.US, "<span class=\"bullet lvl2\">%d.%d.%d</span>", counters[0] - 1, counters[1] - 1, counters[2]);
                    counters[2] = counters[2] + 1;
                break;
            } 
        } else if (formats[level] == 1) {
            // At level 1 with counter 2 this renders "b." inside class "bullet lvl1".
            marker = String.format(Locale.US, "<span class=\"bullet lvl%d\">%s.</span>", level, letterFor(counters[level]));
            counters[level] = counters[level] + 1;
        } else {
            marker  = "<span class=\"bullet\">*</span>";
        }

        int nextCounter = level + 1;
        // Each marker restarts every deeper counter at 1, across all 11 entries.
        for (int i = nextCounter; i < formats.length; i++) {
            counters[i] = 1;
        }
        
        return marker;
    }
}
