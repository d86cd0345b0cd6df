// Stand-in for the JANOS runtime's java.util.Json: a JSON object that keeps its keys in insertion
// order, parses object text and prints itself as compact JSON text. Patched into java.base.
package java.util;

public class Json {
    private final LinkedHashMap<String, Object> _map = new LinkedHashMap<>();

    public Json() {
    }

    /**
     * Parses an object. Nested objects become Json; an array becomes Json[] when every element is
     * an object, else Object[]. Whole numbers are Integer (Long when too big), others Double.
     */
    public Json(String text) {
        Parser parser = new Parser(text);
        parser.skipSpace();
        parser.readObjectInto(this);
    }

    public synchronized Object put(String key, Object value) {
        return _map.put(key, value);
    }

    public synchronized Object get(String key) {
        return _map.get(key);
    }

    public String getString(String key) {
        Object value = get(key);
        return null == value ? null : value.toString();
    }

    public int getInt(String key) {
        return ((Number) get(key)).intValue();
    }

    public boolean getBoolean(String key) {
        return (Boolean) get(key);
    }

    public synchronized boolean containsKey(String key) {
        return _map.containsKey(key);
    }

    public synchronized String[] keyarray() {
        return _map.keySet().toArray(new String[0]);
    }

    @Override
    public synchronized String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : _map.entrySet()) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            appendString(sb, entry.getKey());
            sb.append(':');
            appendValue(sb, entry.getValue());
        }
        return sb.append('}').toString();
    }

    private static void appendValue(StringBuilder sb, Object value) {
        if (null == value || value instanceof Number || value instanceof Boolean || value instanceof Json) {
            sb.append(value);
        } else if (value instanceof Object[]) {
            sb.append('[');
            Object[] array = (Object[]) value;
            for (int i = 0; i < array.length; i++) {
                if (0 != i) {
                    sb.append(',');
                }
                appendValue(sb, array[i]);
            }
            sb.append(']');
        } else {
            appendString(sb, value.toString());
        }
    }

    private static void appendString(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ('"' == c || '\\' == c) {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        sb.append('"');
    }

    private static class Parser {
        private final String _text;
        private int _pos = 0;

        Parser(String text) {
            _text = text;
        }

        void skipSpace() {
            while (_pos < _text.length() && Character.isWhitespace(_text.charAt(_pos))) {
                _pos++;
            }
        }

        private char next() {
            skipSpace();
            if (_pos >= _text.length()) {
                throw new IllegalArgumentException("unexpected end of json text");
            }
            return _text.charAt(_pos++);
        }

        private void expect(char c) {
            if (c != next()) {
                throw new IllegalArgumentException("expected '" + c + "' at " + (_pos - 1) + " in " + _text);
            }
        }

        void readObjectInto(Json json) {
            expect('{');
            skipSpace();
            if (_pos < _text.length() && '}' == _text.charAt(_pos)) {
                _pos++;
                return;
            }
            do {
                skipSpace();
                String key = readString();
                expect(':');
                json.put(key, readValue());
            } while (',' == peekSeparator('}'));
        }

        private char peekSeparator(char close) {
            char c = next();
            if (',' != c && close != c) {
                throw new IllegalArgumentException("expected ',' or '" + close + "' at " + (_pos - 1) + " in " + _text);
            }
            return c;
        }

        private Object readValue() {
            skipSpace();
            char c = _pos < _text.length() ? _text.charAt(_pos) : 0;
            if ('{' == c) {
                Json json = new Json();
                readObjectInto(json);
                return json;
            }
            if ('[' == c) {
                return readArray();
            }
            if ('"' == c) {
                return readString();
            }
            int start = _pos;
            while (_pos < _text.length() && ",}] \t\r\n".indexOf(_text.charAt(_pos)) < 0) {
                _pos++;
            }
            String word = _text.substring(start, _pos);
            switch (word) {
                case "true": return Boolean.TRUE;
                case "false": return Boolean.FALSE;
                case "null": return null;
                default:
                    if (word.matches("-?\\d+")) {
                        long value = Long.parseLong(word);
                        return value == (int) value ? (Object) (int) value : (Object) value;
                    }
                    return Double.valueOf(word);
            }
        }

        private Object[] readArray() {
            expect('[');
            ArrayList<Object> list = new ArrayList<>();
            skipSpace();
            if (_pos < _text.length() && ']' == _text.charAt(_pos)) {
                _pos++;
            } else {
                do {
                    list.add(readValue());
                } while (',' == peekSeparator(']'));
            }
            for (Object element : list) {
                if (!(element instanceof Json)) {
                    return list.toArray();
                }
            }
            return list.toArray(new Json[0]);
        }

        private String readString() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = _text.charAt(_pos++);
                if ('"' == c) {
                    return sb.toString();
                }
                if ('\\' == c) {
                    c = _text.charAt(_pos++);
                    switch (c) {
                        case 'n': sb.append('\n'); break;
                        case 'r': sb.append('\r'); break;
                        case 't': sb.append('\t'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u': sb.append((char) Integer.parseInt(_text.substring(_pos, _pos + 4), 16)); _pos += 4; break;
                        default: sb.append(c);
                    }
                } else {
                    sb.append(c);
                }
            }
        }
    }
}
