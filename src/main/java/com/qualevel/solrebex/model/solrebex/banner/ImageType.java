/*
 * One stored banner image file: its names, path, size, type and address. The string getters return
 * the literal text "Null" in place of null.
 */
package com.qualevel.solrebex.model.solrebex.banner;

public class ImageType {

    String filename;

    String originalname;

    String path;

    int size;

    String filetype;

    String url;

    @Override
    public String toString() {
        return "ImageType{" +
                "filename='" + filename + '\'' +
                ", originalname='" + originalname + '\'' +
                ", path='" + path + '\'' +
                ", size=" + size +
                ", filetype=" + filetype +
                ", url='" + url + '\'' +
                '}';
    }

    public String getFilename() {
        return filename == null ? "Null" : filename;
    }

    public String getFiletype() {
        return filetype == null ? "Null" : filetype;
    }

    public String getOriginalname() {
        return originalname == null ? "Null" : originalname;
    }

    public String getPath() {
        return path == null ? "Null" : path;
    }

    public int getSize() {
        return size;
    }

    public String getUrl() {
        // url is stored without a scheme; prefix it with "https:"
        return url == null ? "Null" : "https:"+ url;
    }
}
