package com.galnovik.camera.ads;

import java.io.File;
import java.io.FilenameFilter;

// Any cached banner file (<name>.gk) in an ad site folder; hasNoAds counts them.
final class AdsFileFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith(".gk") && new File(dir, name).isFile();
    }
}
