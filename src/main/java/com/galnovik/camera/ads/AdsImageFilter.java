package com.galnovik.camera.ads;

import java.io.File;
import java.io.FilenameFilter;

// The cached banner images of one ad site folder (AdsUpdateTask saves them as <name>.gk).
final class AdsImageFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith(".gk") && new File(dir, name).isFile();
    }
}
