// Stand-in for a download library under short names (not served): a cancel listener; this stand-in never cancels.
package e.b;

public interface b {
}
