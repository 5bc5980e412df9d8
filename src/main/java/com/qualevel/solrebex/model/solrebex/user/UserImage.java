/*
 * Public holder describing a stored image: file name, original name, path, size as a long, file
 * type and URL. Unset strings stay null and size stays zero.
 */
package com.qualevel.solrebex.model.solrebex.user;

public class UserImage {
    public String filename;
    public String originalname;
    public String path;
    public long size;
    public String filetype;
    public String url;

    @Override
    public String toString() {
        return "UserImage{" +
                "filename='" + filename + '\'' +
                ", originalname='" + originalname + '\'' +
                ", path='" + path + '\'' +
                ", size=" + size +
                ", filetype='" + filetype + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
