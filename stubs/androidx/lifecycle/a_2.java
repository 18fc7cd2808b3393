// Stand-in: a type of a client library that can't be had here; the project names it but calls none of its members.
package androidx.lifecycle;

public interface a_2 {
}
