/*
 * Runnable that writes a string to a file through FileCache.saveText, so saveTextAsync can run the
 * write on its own thread.
 */
package tallavik.banclk.bestcool.util;

import java.io.File;

final class TextSaveTask implements Runnable {

    final String str;
    final File file;

    TextSaveTask( String _str, File _file )
    {
      str = _str;
      file = _file;
    }

    @Override
    public void run(){
    	
    	FileCache.saveText(str, file);
    }
  }
