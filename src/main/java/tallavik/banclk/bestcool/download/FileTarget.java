/*
 * Bundles an output file's path, its open FileOutputStream and an int offset; the constructor only
 * stores the three values.
 */
package tallavik.banclk.bestcool.download;

import java.io.FileOutputStream;

public class FileTarget
{
    String path;
    FileOutputStream stream;
    int offset;

    public FileTarget(String path, FileOutputStream stream, int offset){
    	super();
    	this.path = path;
    	this.stream = stream;
    	this.offset = offset;
    }
    
}
