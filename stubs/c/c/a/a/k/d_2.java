/*
 * Plain stand-in for the PDF view's load-complete listener.
 */
package c.c.a.a.k;

public interface d_2 {
    void loadComplete(int pages);
}
