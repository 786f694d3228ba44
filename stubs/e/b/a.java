// Stand-in for a download library under short names (not served): a download's error.
package e.b;

public class a {
    private final String message;

    public a(String message) {
        this.message = message;
    }

    // the error's message, or null
    public String a() {
        return message;
    }
}
