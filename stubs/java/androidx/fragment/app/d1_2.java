// Stand-in for the minified fragment manager type; ProApplication only holds a field of it.
package androidx.fragment.app;

public class d1_2 {
}
