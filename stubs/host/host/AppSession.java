package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test (no *Test suffix, so surefire skips it): StartMain runs it to boot the app and take
 * Unity calls from stdin, one {@code <method> <param>} a line; {@code quit} ends. Native graphics,
 * so that drawn and cropped bitmaps hold their pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppSession {
    private static final String EOF = "\u0000eof";

    @Test
    public void run() throws Exception {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String l; (l = in.readLine()) != null; ) lines.add(l);
            } catch (Exception ignored) {
            }
            lines.add(EOF);
        }, "stdin");
        reader.setDaemon(true);
        reader.start();

        Host host = Host.boot();
        System.out.println("READY " + (host.front() == null ? "none" : host.front().getClass().getName()));
        System.out.flush();
        while (true) {
            String line = lines.poll(20, TimeUnit.MILLISECONDS);
            if (line == null) {
                host.pump(20);
                continue;
            }
            line = line.trim();
            if (line.equals("quit") || line.equals(EOF)) break;
            if (!line.isEmpty()) host.line(line);
            System.out.flush();
        }
        host.shutdown();
        System.out.println("BYE");
        System.out.flush();
    }
}
