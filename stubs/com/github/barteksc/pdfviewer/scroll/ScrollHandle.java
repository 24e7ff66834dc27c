/*
 * Plain stand-in for the PDF view's scroll handle (the app passes none).
 */
package com.github.barteksc.pdfviewer.scroll;

public interface ScrollHandle {
}
