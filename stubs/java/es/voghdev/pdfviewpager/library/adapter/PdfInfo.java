// Part of the stand-in for PDFViewPager (not served): reads a PDF file's page count, first page size
// and outline (bookmarks with their page index) straight from the file's objects, including objects
// packed in Flate-compressed object streams. Encrypted files and page content are not read.
package es.voghdev.pdfviewpager.library.adapter;

import com.shockwave.pdfium.PdfDocument;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

final class PdfInfo {
    private static final Pattern OBJ = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b");
    private static final Pattern REF = Pattern.compile("(\\d+)\\s+\\d+\\s+R");
    private static final String REF_OR_ARRAY = "\\s*(?:\\[\\s*(\\d+)\\s+\\d+\\s+R|(\\d+)\\s+\\d+\\s+R)";

    final int pageCount;
    final float width, height;
    final List<PdfDocument.Bookmark> bookmarks = new ArrayList<>();

    private final Map<Integer, String> objects = new HashMap<>();
    private final List<Integer> pages = new ArrayList<>();

    /**
     * Objects are found by scanning the whole text for "n g obj" instead of through the
     * cross-reference table that pdfium follows, and generation numbers are ignored.
     */
    PdfInfo(File file) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF")) throw new IOException("不是PDF文件");
        readObjects(text);
        Integer root = null;
        for (Matcher m = Pattern.compile("/Root\\s+(\\d+)\\s+\\d+\\s+R").matcher(text); m.find(); ) {
            root = Integer.valueOf(m.group(1)); // the last trailer wins
        }
        String catalog = root == null ? null : obj(root);
        if (catalog == null) throw new IOException("找不到文档目录");
        Integer pagesRoot = ref(catalog, "Pages");
        if (pagesRoot != null) collectPages(pagesRoot, new HashSet<>());
        if (pages.isEmpty()) throw new IOException("文档没有页面");
        pageCount = pages.size();
        float[] box = mediaBox(pages.get(0));
        String rotate = find(obj(pages.get(0)), "/Rotate\\s+(-?\\d+)");
        // Example: /Rotate 270 gives 270 % 180 = 90, so a 595 x 842 box reports width 842 and
        // height 595; /Rotate 180 leaves the box as it is.
        boolean turned = rotate != null && Math.abs(Integer.parseInt(rotate)) % 180 == 90;
        width = turned ? box[1] : box[0];
        height = turned ? box[0] : box[1];
        // strings of an encrypted file are encrypted too, so its outline is not read
        boolean encrypted = find(text, "/Encrypt\\s+(\\d+)\\s+\\d+\\s+R") != null;
        Integer outlines = encrypted ? null : ref(catalog, "Outlines");
        Integer first = outlines == null ? null : ref(obj(outlines), "First");
        if (first != null) readOutline(first, bookmarks, new HashSet<>());
    }

    private void readObjects(String text) throws IOException {
        Matcher m = OBJ.matcher(text);
        int pos = 0;
        List<String> objectStreams = new ArrayList<>();
        while (m.find(pos)) {
            int end = text.indexOf("endobj", m.end());
            if (end < 0) break;
            int stream = text.indexOf("stream", m.end());
            if (stream >= 0 && stream < end) {
                int endStream = text.indexOf("endstream", stream);
                // Compressed stream bytes can contain the text endobj, so the object is cut at the
                // first endobj after endstream instead.
                if (endStream > 0) end = Math.max(end, text.indexOf("endobj", endStream));
            }
            String body = text.substring(m.end(), end);
            // A later object with the same number replaces an earlier one, so the last incremental
            // update in the file wins.
            objects.put(Integer.valueOf(m.group(1)), body);
            if (body.matches("(?s)\\s*<<.*?/Type\\s*/ObjStm.*")) objectStreams.add(body);
            pos = end + 6;
        }
        for (String body : objectStreams) {
            String dict = body.substring(0, body.indexOf("stream"));
            String data = streamData(body, dict.contains("/FlateDecode"));
            int n = Integer.parseInt(find(dict, "/N\\s+(\\d+)"));
            int first = Integer.parseInt(find(dict, "/First\\s+(\\d+)"));
            String[] header = data.substring(0, first).trim().split("\\s+");
            for (int i = 0; i < n && 2 * i + 1 < header.length; i++) {
                int start = first + Integer.parseInt(header[2 * i + 1]);
                int stop = 2 * i + 3 < header.length ? first + Integer.parseInt(header[2 * i + 3]) : data.length();
                // putIfAbsent lets an object written directly in the file take precedence over a
                // copy packed in an object stream.
                objects.putIfAbsent(Integer.valueOf(header[2 * i]), data.substring(start, Math.min(stop, data.length())));
            }
        }
    }

    private static String streamData(String body, boolean flate) throws IOException {
        int start = body.indexOf("stream") + 6;
        if (body.charAt(start) == '\r') start++;
        if (body.charAt(start) == '\n') start++;
        int end = body.lastIndexOf("endstream");
        byte[] raw = body.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
        if (!flate) return body.substring(start, end);
        Inflater inflater = new Inflater();
        inflater.setInput(raw);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        try {
            while (!inflater.finished()) {
                int len = inflater.inflate(buf);
                // On truncated data the loop stops with whatever was inflated so far instead of
                // spinning forever.
                if (len == 0 && (inflater.needsInput() || inflater.needsDictionary())) break;
                out.write(buf, 0, len);
            }
        } catch (java.util.zip.DataFormatException e) {
            throw new IOException("压缩数据损坏", e);
        } finally {
            inflater.end();
        }
        return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /** The object's dictionary text (its stream, if any, cut off), or null. */
    private String obj(int number) {
        String body = objects.get(number);
        if (body == null) return null;
        int stream = body.indexOf("stream");
        return stream >= 0 ? body.substring(0, stream) : body;
    }

    private static String find(String text, String regex) {
        if (text == null) return null;
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    private static Integer ref(String dict, String key) {
        String n = find(dict, "/" + key + "\\s+(\\d+)\\s+\\d+\\s+R");
        return n == null ? null : Integer.valueOf(n);
    }

    private void collectPages(int node, Set<Integer> seen) {
        String dict = obj(node);
        if (dict == null || !seen.add(node)) return;
        if (dict.matches("(?s).*/Type\\s*/Pages\\b.*")) {
            String kids = find(dict, "/Kids\\s*\\[([^\\]]*)\\]");
            if (kids == null) return;
            for (Matcher m = REF.matcher(kids); m.find(); ) collectPages(Integer.parseInt(m.group(1)), seen);
        } else if (dict.matches("(?s).*/Type\\s*/Page(?![a-zA-Z]).*")) {
            pages.add(node);
        }
    }

    /** {width, height} of the page's (possibly inherited) MediaBox; A4 when the file states none. */
    private float[] mediaBox(int page) {
        Set<Integer> seen = new HashSet<>();
        for (Integer node = page; node != null && seen.add(node); node = ref(obj(node), "Parent")) {
            String box = find(obj(node), "/MediaBox\\s*\\[([^\\]]*)\\]");
            if (box != null) {
                String[] v = box.trim().split("\\s+");
                return new float[]{Math.abs(Float.parseFloat(v[2]) - Float.parseFloat(v[0])),
                        Math.abs(Float.parseFloat(v[3]) - Float.parseFloat(v[1]))};
            }
        }
        return new float[]{595f, 842f};
    }

    private void readOutline(int item, List<PdfDocument.Bookmark> out, Set<Integer> seen) {
        for (Integer node = item; node != null && seen.add(node); ) {
            String dict = obj(node);
            if (dict == null) return;
            Mark mark = new Mark(title(dict), pageOf(dict));
            out.add(mark);
            Integer child = ref(dict, "First");
            if (child != null) readOutline(child, mark.getChildren(), seen);
            node = ref(dict, "Next");
        }
    }

    /** The page index an outline item points to (through /Dest or a GoTo action's /D), or -1. */
    private long pageOf(String dict) {
        Integer page = null;
        if (dict.contains("/Dest")) {
            page = dest(dict, "/Dest");
        } else {
            Integer action = ref(dict, "A");
            int inline = dict.indexOf("/A");
            String a = action != null ? obj(action) : inline >= 0 ? dict.substring(inline + 2) : null;
            if (a != null) page = dest(a, "/D");
        }
        // The result is also -1 when the destination is an object that is not among the collected
        // pages.
        return page == null ? -1 : pages.indexOf(page);
    }

    /** The page object of the destination after key: an explicit array, an indirect one, or a name. */
    private Integer dest(String text, String key) {
        Integer page = refOrArray(text, Pattern.quote(key), 0);
        if (page == null) {
            String name = find(text, Pattern.quote(key) + "\\s*(\\([^)]*\\)|/[^\\s/\\[\\]()<>]+)");
            if (name != null) page = named(name);
        }
        return page;
    }

    /** The page in "key [p 0 R ...]", or behind "key n 0 R" (a page, an array or a dictionary with /D). */
    private Integer refOrArray(String text, String key, int depth) {
        if (text == null || depth > 4) return null;
        Matcher m = Pattern.compile(key + REF_OR_ARRAY).matcher(text);
        if (!m.find()) return null;
        if (m.group(1) != null) return Integer.valueOf(m.group(1));
        int n = Integer.parseInt(m.group(2));
        if (pages.contains(n)) return n;
        String target = obj(n);
        String first = find(target, "^\\s*\\[\\s*(\\d+)\\s+\\d+\\s+R");
        return first != null ? Integer.valueOf(first) : refOrArray(target, "/D", depth + 1);
    }

    /** Looks a named destination up in the name trees or the /Dests dictionary. */
    private Integer named(String name) {
        // The lookahead keeps /Ch1 from matching the start of /Ch10; every object is scanned, and
        // the first hit in the map's unordered iteration is used, not a walk of the name tree.
        String key = name.startsWith("/") ? Pattern.quote(name) + "(?![^\\s/\\[\\]()<>])" : Pattern.quote(name);
        for (String body : objects.values()) {
            Integer page = refOrArray(body, key, 0);
            if (page != null) return page;
        }
        return null;
    }

    private String title(String dict) {
        int at = dict.indexOf("/Title");
        if (at < 0) return "";
        String rest = dict.substring(at + 6).trim();
        Matcher m = Pattern.compile("^(\\d+)\\s+\\d+\\s+R").matcher(rest);
        if (m.find() && obj(Integer.parseInt(m.group(1))) != null) rest = obj(Integer.parseInt(m.group(1))).trim();
        StringBuilder raw = new StringBuilder();
        if (rest.startsWith("<")) {
            String hex = rest.substring(1, rest.indexOf('>')).replaceAll("\\s", "");
            if (hex.length() % 2 == 1) hex += "0";
            for (int i = 0; i < hex.length(); i += 2) raw.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
        } else if (rest.startsWith("(")) {
            int depth = 0;
            for (int i = 1; i < rest.length(); i++) {
                char c = rest.charAt(i);
                if (c == '\\' && i + 1 < rest.length()) {
                    char e = rest.charAt(++i);
                    if (e >= '0' && e <= '7') {
                        int end = i;
                        while (end < i + 3 && end < rest.length() && rest.charAt(end) >= '0' && rest.charAt(end) <= '7') end++;
                        raw.append((char) (Integer.parseInt(rest.substring(i, end), 8) & 0xff));
                        i = end - 1;
                    } else if (e != '\n' && e != '\r') {
                        raw.append(e == 'n' ? '\n' : e == 'r' ? '\r' : e == 't' ? '\t' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
                    }
                } else if (c == '(') {
                    depth++;
                    raw.append(c);
                } else if (c == ')') {
                    if (depth-- == 0) break;
                    raw.append(c);
                } else {
                    raw.append(c);
                }
            }
        }
        byte[] bytes = raw.toString().getBytes(StandardCharsets.ISO_8859_1);
        // Without the FE FF mark the bytes are read as ISO-8859-1, not as PDFDocEncoding.
        if (bytes.length >= 2 && (bytes[0] & 0xff) == 0xFE && (bytes[1] & 0xff) == 0xFF) {
            return new String(bytes, 2, bytes.length - 2, StandardCharsets.UTF_16BE);
        }
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    /** A bookmark read from the file. */
    private static final class Mark extends PdfDocument.Bookmark {
        private final String title;
        private final long pageIdx;

        Mark(String title, long pageIdx) {
            this.title = title;
            this.pageIdx = pageIdx;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public long getPageIdx() {
            return pageIdx;
        }
    }
}
