// Stand-in for the HTTP client's response body under a short name: RetrofitProvider makes one from a body's text.
package h;

public class d0 {
    private final String text;

    public d0(String text) {
        this.text = text;
    }

    // the body's text
    public String n() {
        return text;
    }
}
