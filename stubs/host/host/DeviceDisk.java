package host;

import android.os.Environment;

import java.io.File;

import org.robolectric.shadows.ShadowStatFs;

/** The device's data partition: its sizes are those of this machine's disk (4 KiB blocks). */
final class DeviceDisk {
    private DeviceDisk() {
    }

    static void mount() {
        File disk = new File(System.getProperty("java.io.tmpdir"));
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) (disk.getTotalSpace() / 4096),
                (int) (disk.getFreeSpace() / 4096), (int) (disk.getUsableSpace() / 4096));
    }
}
