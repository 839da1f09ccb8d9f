package CalvoRio;

import cdata.sql.IExtraInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The text form the metadata cache stores an info's extra information in: its name and value
 * pairs, one item a line, with backslash, line feed and null escaped. No pairs give null.
 */
class InfoSerializer {
    public String serialize(IExtraInfo info) {
        String[] names = info == null ? null : info.listExtraInfoNames();
        if (names == null || names.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            append(sb, name);
            append(sb, info.getExtraInfo(name));
        }
        return sb.toString();
    }

    private static void append(StringBuilder sb, String item) {
        if (sb.length() > 0) {
            sb.append('\n');
        }
        if (item == null) {
            sb.append("\\0");
            return;
        }
        sb.append(item.replace("\\", "\\\\").replace("\n", "\\n"));
    }

    /**
     * The name and value list the info classes take; null for null or empty text.
     */
    public List<String> deserialize(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        List<String> items = new ArrayList<String>();
        for (String line : text.split("\n", -1)) {
            if (line.equals("\\0")) {
                items.add(null);
                continue;
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(i);
                if (c == '\\' && i + 1 < line.length()) {
                    c = line.charAt(++i);
                    sb.append(c == 'n' ? '\n' : c);
                } else {
                    sb.append(c);
                }
            }
            items.add(sb.toString());
        }
        return items;
    }
}
