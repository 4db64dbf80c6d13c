/*
 * Wraps a local file as a DataSource2, checking when it is built that the file is a regular,
 * readable file. It then supplies the file's length, a display name and a new input stream on each
 * request. A null file is accepted and acts as an empty source: length 0, an empty stream, and the
 * name "noname" unless one is given.
 */
package com.tencent.download.module.file;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class FileSource implements DataSource2
{
    private File file = null;
    private String name = null;
    
    /**
     * A null file skips every check. A non-null file must be a regular, readable file, or a
     * FileNotFoundException is thrown here rather than when the stream is opened.
     */
    public FileSource(File file) throws FileNotFoundException
    {
        this.file = file;
        if(file != null)
        {
            if( !file.isFile() )
            {
                throw new FileNotFoundException( "File is not a normal file." );
            }
            if( !file.canRead() )
            {
                throw new FileNotFoundException( "File is not readable." );
            }
            this.name = file.getName() ;
        }
    }
    
    public FileSource(String name, File file) throws FileNotFoundException
    {
        this(file);
        // The file is validated first, then a non-null name replaces the file's own name.
        if(name != null)
        this.name = name;
    }
    
    @Override
    public long length()
    {
        return file != null ? file.length() : 0;
    }
    
    @Override
    public String name()
    {
        return name != null ? name : "noname";
    }
    
    @Override
    public InputStream openStream() throws FileNotFoundException
    {
        // Each call opens a new stream that the caller owns and must close.
        return file != null ? (InputStream)new FileInputStream( file ) : (InputStream)new ByteArrayInputStream( new byte[0] );
    }
}
