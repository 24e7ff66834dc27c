/*
 * Plain stand-in for the PDF view's load-complete listener.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int pages);
}
