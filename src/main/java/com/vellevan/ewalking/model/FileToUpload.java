/*
 * A File that also carries a content type string. Each constructor passes its arguments straight
 * to the matching File constructor, and the content type stays null until setContentType is
 * called.
 */
package com.vellevan.ewalking.model;

import java.io.File;
import java.net.URI;

public class FileToUpload extends File {
    private static final long serialVersionUID = 1L;
    /**
     * Not part of the path, so File's path-based equality and hashing ignore it.
     */
    private String contentType;

    public FileToUpload(File dir, String name) {
        super(dir, name);
    }

    public FileToUpload(String dirPath, String name) {
        super(dirPath, name);
    }

    public FileToUpload(String path) {
        super(path);
    }

    public FileToUpload(URI uri) {
        super(uri);
    }

    /**
     * getter method
     *
     * @return the contentType
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * setter method
     *
     * @param contentType
     *            the contentType to set
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

}
