package com.ixravel.logic.http.request.file;

import com.ixravel.logic.http.request.AbstractRequest;

/**
 * Gives a stored file or folder a new name.
 */
public class RenameFileRequest extends AbstractRequest {

    private String id;
    private String name;

    public RenameFileRequest(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
