// Stand-in for a download library under short names (not served): a download request being built.
package e.b.q;

import java.util.LinkedHashMap;
import java.util.Map;

public class b {
    private final String url;
    private final String dirPath;
    private final String fileName;
    private final Map<String, String> headers = new LinkedHashMap<>();

    public b(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    // adds a request header
    public b b(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public a a() {
        return new a(url, dirPath, fileName, headers);
    }
}
