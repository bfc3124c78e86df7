/*
 * When a file header is needed, writes the presentation footer and file footer first, then the
 * standard HTML header.
 */
package org.fenvotra.shabbattimes.app;

import ch.qos.logback.classic.html.HTMLLayout;

public class HtmlCustomLayout extends HTMLLayout {
    @Override
    public String getFileHeader() {
        return getPresentationFooter() + getFileFooter() + super.getFileHeader();
    }
}
