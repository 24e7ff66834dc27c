/*
 * Plain stand-in for the PDF view's page fit policy.
 */
package c.c.a.a.o;

public enum c_2 {
    WIDTH
}
