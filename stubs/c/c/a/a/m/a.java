/*
 * Plain stand-in for the PDF view's scroll handle (the app passes none).
 */
package c.c.a.a.m;

public interface a {
}
