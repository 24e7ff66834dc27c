/*
 * Plain stand-in for the PDF view's page fit policy.
 */
package com.github.barteksc.pdfviewer.util;

public enum FitPolicy {
    /**
     * Only WIDTH exists here, while AndroidPdfViewer also has HEIGHT and BOTH.
     */
    WIDTH
}
