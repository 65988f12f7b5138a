/*
 * Wraps a File model unchanged in a FileDataFetcher, ignoring width, height and options, and
 * method a returns true for every file.
 */
package app.fileloader;

import f3.d_2;
import f3.e_2;
import app.image.cache.c_2;

import java.io.File;

public class FileModelLoader implements e_2<File , File> {

    @Override
    public c_2<File> b(File model, int width, int height, d_2 options) {
        return new FileDataFetcher(model);
    }

    @Override
    public boolean a(File file, d_2 options) {
        return true;
    }
    
}
