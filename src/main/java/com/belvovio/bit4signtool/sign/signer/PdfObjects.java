/*
 * Reads just enough PDF syntax to find objects and the trailer, and writes values back as PDF
 * text. The bytes are held as a Latin-1 string, so string offsets equal byte offsets and
 * substrings convert back to the same bytes. getObject first uses the last "num g obj" header in
 * the file. If the file has none, it scans every object stream once and caches the text of each
 * member object. The nested Parser is a cursor over a string and builds LinkedHashMap
 * dictionaries, ArrayList arrays, Name, Ref and Raw values. serialize walks the same shapes back
 * into PDF syntax, keeping dictionary key order.
 */
package com.belvovio.bit4signtool.sign.signer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

/**
 * A small reader of PDF objects, enough to rewrite a document's catalog and one page in an
 * incremental update: it parses dictionaries, arrays, names, references and keeps strings and
 * numbers as their source text. Objects are found as "n g obj" in the file (the last definition
 * wins) or inside Flate-compressed object streams.
 */
final class PdfObjects {

    /** A name such as /Type (stored without the slash). */
    static final class Name {
        /**
         * Stored without the leading slash. Equality and hash use only this text, so a parsed
         * value can be tested with new Name("ObjStm").equals(...).
         */
        final String value;

        Name(String value) {
            this.value = value;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Name && ((Name) o).value.equals(value);
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "/" + value;
        }
    }

    /** An indirect reference "n g R". */
    static final class Ref {
        /**
         * Only num is used to look an object up; gen is kept for toString and serialization and
         * plays no part in getObject.
         */
        final int num;
        final int gen;

        Ref(int num, int gen) {
            this.num = num;
            this.gen = gen;
        }

        @Override
        public String toString() {
            return num + " " + gen + " R";
        }
    }

    /** Any other token (number, boolean, null, string) kept as its source text. */
    static final class Raw {
        /**
         * Strings keep their delimiters, e.g. "(abc)" or "<41>", and numbers their exact spelling,
         * so serialize writes them back byte for byte.
         */
        final String text;

        Raw(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    static final class ParseException extends Exception {
        ParseException(String message) {
            super(message);
        }
    }

    /** The PDF bytes as a Latin-1 string, so character offsets are byte offsets. */
    private final String text;
    /**
     * Null until the first lookup that misses a direct "obj" header. It then maps object number to
     * that object's text inside a decoded object stream. It is filled once for the whole file and
     * never rebuilt, which is sound because text is final.
     */
    private Map<Integer, String> objectStreamCache;

    PdfObjects(byte[] pdf) {
        this.text = new String(pdf, StandardCharsets.ISO_8859_1);
    }

    String text() {
        return text;
    }

    /** The parsed value of object num, or null when it cannot be found. */
    Object getObject(int num) throws ParseException {
        // The lookbehind stops a request for object 2 from matching "12 0 obj". The generation
        // number may be any digits.
        Matcher matcher = Pattern.compile("(?<![0-9])" + num + "\\s+\\d+\\s+obj\\b").matcher(text);
        int last = -1;
        int end = -1;
        // The last match wins because incremental updates append newer definitions of the same
        // object later in the file.
        while (matcher.find()) {
            last = matcher.start();
            end = matcher.end();
        }
        if (last >= 0) {
            // Parsing starts just after "obj". For a stream object only its dictionary comes back,
            // because the parser stops before the "stream" keyword.
            Parser parser = new Parser(text, end);
            return parser.parseValue();
        }
        // Reached only when the file has no header at all for this number.
        String fromStream = findInObjectStreams(num);
        if (fromStream != null) {
            return new Parser(fromStream, 0).parseValue();
        }
        return null;
    }

    /** Follows a reference; any other value is returned as is. */
    Object resolve(Object value) throws ParseException {
        // At most 32 lookups, so a reference cycle such as object 5 holding "5 0 R" ends with a
        // Ref still returned. A missing object ends the loop with null.
        int guard = 0;
        while (value instanceof Ref && guard++ < 32) {
            value = getObject(((Ref) value).num);
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> resolveDict(Object value) throws ParseException {
        Object resolved = resolve(value);
        // Null covers both a missing object and a value that is not a dictionary.
        return resolved instanceof Map ? (Map<String, Object>) resolved : null;
    }

    private String findInObjectStreams(int num) throws ParseException {
        // The whole file is scanned on the first miss only. Afterwards the map exists, even if it
        // is empty, and each later miss is a plain lookup.
        if (objectStreamCache == null) {
            objectStreamCache = new java.util.HashMap<>();
            Matcher matcher = Pattern.compile("(?<![0-9])\\d+\\s+\\d+\\s+obj\\b").matcher(text);
            while (matcher.find()) {
                int start = matcher.end();
                int dictEnd;
                Map<String, Object> dict;
                try {
                    Parser parser = new Parser(text, start);
                    Object value = parser.parseValue();
                    // Objects that are not dictionaries or fail to parse are skipped, so one
                    // damaged object does not stop the scan.
                    if (!(value instanceof Map)) {
                        continue;
                    }
                    dict = asDict(value);
                    // Parser position just after ">>", where the search for the stream keyword
                    // starts.
                    dictEnd = parser.pos;
                } catch (ParseException | RuntimeException e) {
                    continue;
                }
                // Type must be the Name ObjStm; a missing Type or any other value skips the
                // object.
                if (!new Name("ObjStm").equals(dict.get("Type"))) {
                    continue;
                }
                try {
                    // Streams are read in file order, so a later stream's entry for the same
                    // object number replaces an earlier one.
                    readObjectStream(dict, dictEnd);
                } catch (RuntimeException | ParseException e) {
                    // Skip a stream that cannot be read.
                }
            }
        }
        return objectStreamCache.get(num);
    }

    private void readObjectStream(Map<String, Object> dict, int afterDict) throws ParseException {
        Object filter = dict.get("Filter");
        // Accepted forms are no filter, a single FlateDecode, or a one-element array holding
        // FlateDecode. Any DecodeParms makes the stream unreadable here, and it is skipped.
        boolean flate = filter == null || new Name("FlateDecode").equals(filter)
                || (filter instanceof List && ((List<?>) filter).size() == 1 && new Name("FlateDecode").equals(((List<?>) filter).get(0)));
        if (!flate || dict.containsKey("DecodeParms")) {
            return;
        }
        int streamKeyword = text.indexOf("stream", afterDict);
        if (streamKeyword < 0) {
            return;
        }
        int dataStart = streamKeyword + "stream".length();
        if (text.charAt(dataStart) == '\r') dataStart++;
        if (text.charAt(dataStart) == '\n') dataStart++;
        // Length may be an indirect reference, hence resolve. Anything other than a Raw number
        // gives -1 and triggers the endstream fallback.
        Object lengthValue = resolve(dict.get("Length"));
        int length = lengthValue instanceof Raw ? Integer.parseInt(((Raw) lengthValue).text.trim()) : -1;
        // The fallback takes the distance to the next "endstream", which can include the
        // end-of-line before that keyword.
        if (length < 0 || dataStart + length > text.length()) {
            length = text.indexOf("endstream", dataStart) - dataStart;
        }
        byte[] data = text.substring(dataStart, dataStart + length).getBytes(StandardCharsets.ISO_8859_1);
        // Only a null filter leaves the data undecoded; a one-element array filter still goes
        // through inflate.
        byte[] decoded = filter == null ? data : inflate(data);
        String content = new String(decoded, StandardCharsets.ISO_8859_1);
        // N is the number of objects; First is the offset of the first object in the decoded data.
        // The header before First holds "objNum offset" pairs, with offsets relative to First.
        int n = Integer.parseInt(((Raw) dict.get("N")).text.trim());
        int first = Integer.parseInt(((Raw) dict.get("First")).text.trim());
        String[] header = content.substring(0, first).trim().split("\\s+");
        for (int i = 0; i < n && 2 * i + 1 < header.length; i++) {
            int objNum = Integer.parseInt(header[2 * i]);
            // With First=10 and header "5 0 7 12", object 5 gets content[10,22) and object 7 gets
            // content[22,end).
            int offset = first + Integer.parseInt(header[2 * i + 1]);
            int next = 2 * i + 3 < header.length ? first + Integer.parseInt(header[2 * i + 3]) : content.length();
            // Entries whose offsets fall outside the content or run backwards are dropped.
            if (offset <= content.length() && next <= content.length() && offset <= next) {
                // Later streams hold newer versions.
                objectStreamCache.put(objNum, content.substring(offset, next));
            }
        }
    }

    private static byte[] inflate(byte[] data) {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        // The starting capacity of four times the input is only a size hint; the stream grows as
        // needed.
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                // A zero count while input or a dictionary is needed means the data ended early.
                // The loop returns what was decoded instead of spinning.
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buffer, 0, count);
            }
        } catch (java.util.zip.DataFormatException e) {
            // Wrapped as IllegalStateException, which findInObjectStreams catches as a
            // RuntimeException, so the stream is skipped.
            throw new IllegalStateException(e);
        } finally {
            // end() releases the inflater's native memory on every path.
            inflater.end();
        }
        return out.toByteArray();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asDict(Object value) {
        // Unchecked cast: a value that is not a Map throws ClassCastException here.
        return (Map<String, Object>) value;
    }

    /** The offset after the last "startxref". */
    int lastStartXref() throws ParseException {
        // The last occurrence is used because each incremental update appends its own startxref.
        int index = text.lastIndexOf("startxref");
        if (index < 0) {
            throw new ParseException("startxref not found");
        }
        // Takes the first run of digits after the keyword as the offset of the newest
        // cross-reference section.
        Matcher matcher = Pattern.compile("\\s*(\\d+)").matcher(text);
        if (!matcher.find(index + "startxref".length())) {
            throw new ParseException("bad startxref");
        }
        return Integer.parseInt(matcher.group(1));
    }

    /** The trailer dictionary of the last section: a classic trailer or an xref stream's dictionary. */
    Map<String, Object> lastTrailer(int xrefOffset) throws ParseException {
        // A classic table: the trailer dictionary follows the next "trailer" keyword after the
        // table.
        if (xrefOffset >= 0 && xrefOffset < text.length() && text.startsWith("xref", xrefOffset)) {
            int trailer = text.indexOf("trailer", xrefOffset);
            if (trailer < 0) {
                throw new ParseException("trailer not found");
            }
            return asDict(new Parser(text, trailer + "trailer".length()).parseValue());
        }
        if (xrefOffset >= 0 && xrefOffset < text.length()) {
            Matcher matcher = Pattern.compile("\\d+\\s+\\d+\\s+obj\\b").matcher(text);
            // For a cross-reference stream, an object header must start exactly at the offset; its
            // dictionary is the trailer.
            if (matcher.find(xrefOffset) && matcher.start() == xrefOffset) {
                Object value = new Parser(text, matcher.end()).parseValue();
                if (value instanceof Map) {
                    return asDict(value);
                }
            }
        }
        // Damaged offset: fall back to the last trailer keyword.
        int trailer = text.lastIndexOf("trailer");
        // With no trailer keyword anywhere, the trailer cannot be found and parsing stops with an
        // exception.
        if (trailer < 0) {
            throw new ParseException("trailer not found");
        }
        return asDict(new Parser(text, trailer + "trailer".length()).parseValue());
    }

    /**
     * A map {Type: /Page, Parent: 3 0 R} becomes "<</Type /Page /Parent 3 0 R >>", because each
     * value is followed by a space.
     */
    static String serialize(Object value) {
        StringBuilder out = new StringBuilder();
        write(out, value);
        return out.toString();
    }

    @SuppressWarnings("unchecked")
    private static void write(StringBuilder out, Object value) {
        if (value instanceof Map) {
            out.append("<<");
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                out.append('/').append(entry.getKey()).append(' ');
                write(out, entry.getValue());
                out.append(' ');
            }
            out.append(">>");
        } else if (value instanceof List) {
            out.append('[');
            boolean first = true;
            for (Object item : (List<Object>) value) {
                if (!first) {
                    out.append(' ');
                }
                write(out, item);
                first = false;
            }
            out.append(']');
        } else {
            // Name, Ref and Raw go through toString; a Java null is appended as "null", which is
            // also PDF's null.
            out.append(value);
        }
    }

    static final class Parser {
        private final String s;
        /**
         * Package-visible so callers can read where a value ended, as findInObjectStreams does for
         * the stream keyword.
         */
        int pos;

        Parser(String s, int pos) {
            this.s = s;
            this.pos = pos;
        }

        private void skipSpace() {
            while (pos < s.length()) {
                char c = s.charAt(pos);
                // A % comment runs to the end of the line and is skipped like whitespace.
                if (c == '%') {
                    while (pos < s.length() && s.charAt(pos) != '\n' && s.charAt(pos) != '\r') pos++;
                } else if (c == ' ' || c == '\n' || c == '\r' || c == '\t' || c == '\f' || c == 0) {
                    pos++;
                } else {
                    return;
                }
            }
        }

        private static boolean isDelimiter(char c) {
            return c == '(' || c == ')' || c == '<' || c == '>' || c == '[' || c == ']' || c == '{' || c == '}'
                    || c == '/' || c == '%' || c == ' ' || c == '\n' || c == '\r' || c == '\t' || c == '\f' || c == 0;
        }

        Object parseValue() throws ParseException {
            skipSpace();
            if (pos >= s.length()) {
                throw new ParseException("unexpected end");
            }
            char c = s.charAt(pos);
            // "<<" is tested before the single "<" so a dictionary is not read as a hex string.
            if (c == '<' && pos + 1 < s.length() && s.charAt(pos + 1) == '<') {
                pos += 2;
                Map<String, Object> dict = new LinkedHashMap<>();
                while (true) {
                    skipSpace();
                    // If the input ends before ">>", the next parseValue throws "unexpected end".
                    if (pos + 1 < s.length() && s.charAt(pos) == '>' && s.charAt(pos + 1) == '>') {
                        pos += 2;
                        return dict;
                    }
                    Object key = parseValue();
                    if (!(key instanceof Name)) {
                        throw new ParseException("dictionary key expected at " + pos);
                    }
                    // A duplicate key keeps its first position in the LinkedHashMap but takes the
                    // later value.
                    dict.put(((Name) key).value, parseValue());
                }
            }
            if (c == '[') {
                pos++;
                List<Object> list = new ArrayList<>();
                while (true) {
                    skipSpace();
                    // An array left open at the end of input also ends in "unexpected end".
                    if (pos < s.length() && s.charAt(pos) == ']') {
                        pos++;
                        return list;
                    }
                    list.add(parseValue());
                }
            }
            if (c == '/') {
                // A bare "/" gives Name(""). Escapes such as #20 stay as written.
                int start = ++pos;
                while (pos < s.length() && !isDelimiter(s.charAt(pos))) pos++;
                return new Name(s.substring(start, pos));
            }
            if (c == '(') {
                // The result includes both parentheses. A backslash skips the next character, so
                // "\)" does not close, and balanced inner parentheses raise the depth.
                int start = pos++;
                int depth = 1;
                while (pos < s.length() && depth > 0) {
                    char ch = s.charAt(pos++);
                    if (ch == '\\') {
                        pos++;
                    } else if (ch == '(') {
                        depth++;
                    } else if (ch == ')') {
                        depth--;
                    }
                }
                return new Raw(s.substring(start, pos));
            }
            if (c == '<') {
                // A hex string runs to the first '>'.
                int end = s.indexOf('>', pos);
                if (end < 0) {
                    throw new ParseException("bad hex string");
                }
                String raw = s.substring(pos, end + 1);
                pos = end + 1;
                return new Raw(raw);
            }
            int start = pos;
            while (pos < s.length() && !isDelimiter(s.charAt(pos))) pos++;
            // A delimiter that cannot start a value, such as ')' or ']', throws here.
            if (start == pos) {
                throw new ParseException("unexpected character '" + c + "' at " + pos);
            }
            String token = s.substring(start, pos);
            // Only unsigned integers can start a reference; "-3" or "1.5" stay Raw.
            if (token.matches("\\d+")) {
                // "n g R" reference?
                int save = pos;
                skipSpace();
                int genStart = pos;
                while (pos < s.length() && Character.isDigit(s.charAt(pos))) pos++;
                if (pos > genStart) {
                    String gen = s.substring(genStart, pos);
                    skipSpace();
                    // 'R' must stand alone, followed by a delimiter or the end of input, so a
                    // longer token starting with R is not taken as a reference.
                    if (pos < s.length() && s.charAt(pos) == 'R'
                            && (pos + 1 >= s.length() || isDelimiter(s.charAt(pos + 1)))) {
                        pos++;
                        return new Ref(Integer.parseInt(token), Integer.parseInt(gen));
                    }
                }
                // Not a reference, so the cursor is rewound. "[1 2 3]" becomes three Raw values,
                // not a Ref.
                pos = save;
            }
            return new Raw(token);
        }
    }
}
