/* Stand-in for the yanjun download framework's SiteInfoBean: what SiteFileFetch downloads (the
 * URL), where it goes (directory and file name) and the number of parts asked for. */
package com.yanjun.framework.download;

public class SiteInfoBean {

    final String siteUrl;
    final String filePath;
    final String fileName;
    final int splitter;

    /**
     * @param splitter number of parts to fetch the file in; SiteFileFetch always uses one
     *     stream, so values above 1 change nothing.
     */
    public SiteInfoBean(String siteUrl, String filePath, String fileName, int splitter) {
        this.siteUrl = siteUrl;
        this.filePath = filePath;
        this.fileName = fileName;
        this.splitter = splitter;
    }
}
