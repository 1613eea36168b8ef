// Stand-in of the install4j runtime API (com.install4j.api, not served on Maven Central): the
// members that t3.utils.install4j.Install4jHelper calls. The installation lives in the folder that
// -Dinstall4j.dir= names (default: <tmp>/nimbus-install4j): installed.version (else the app's own
// version), downloads/ and the scheduled update. Started by the app itself when it runs on the test
// class path with -DupdateUrl= and -DchangeLogUrl= (see README).
package com.install4j.api.update;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.install4j.api.ApplicationDisplayMode;
import com.install4j.api.context.UserCanceledException;

/** Reads update descriptors, downloads updates and runs the scheduled one. */
public final class UpdateChecker {
    private UpdateChecker() {
    }

    /**
     * mode is ignored in this stub, so nothing is shown and UserCanceledException is never thrown.
     * In GUI mode install4j shows a progress window that the user can cancel.
     */
    public static UpdateDescriptor getUpdateDescriptor(String urlSpec, ApplicationDisplayMode mode)
            throws UserCanceledException, IOException {
        URL url = new URL(urlSpec);
        try (InputStream in = url.openStream()) {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            NodeList nodes = root.getElementsByTagName("entry");
            List<UpdateDescriptorEntry> entries = new ArrayList<>();
            for (int i = 0; i < nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                entries.add(new UpdateDescriptorEntry(e.getAttribute("newVersion"), e.getAttribute("fileName"),
                        Boolean.parseBoolean(e.getAttribute("archive")), Boolean.parseBoolean(e.getAttribute("singleBundle"))));
            }
            return new UpdateDescriptor(url, root.getAttribute("baseUrl"), entries, installedVersion());
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Bad update descriptor " + urlSpec + ": " + e.getMessage(), e);
        }
    }

    public static boolean isUpdateScheduled() {
        return Files.exists(dir().resolve("scheduled"));
    }

    /** Installs the scheduled update (the installed version becomes its version), then shuts the caller down. */
    public static void executeScheduledUpdate(List<String> updaterArguments, boolean restartLauncher, Runnable shutdownRunnable) {
        // No installer runs here, and restartLauncher only changes the printed line. The stub
        // records the scheduled version as installed and calls shutdownRunnable, whereas install4j
        // starts the downloaded installer with updaterArguments.
        Path scheduled = dir().resolve("scheduled");
        try {
            if (!Files.exists(scheduled)) {
                return;
            }
            List<String> lines = Files.readAllLines(scheduled);
            System.out.println("install4j: installing " + downloads().resolve(lines.get(0)) + " " + updaterArguments
                    + (restartLauncher ? ", then restarting" : ""));
            Files.writeString(dir().resolve("installed.version"), lines.get(1));
            Files.delete(scheduled);
        } catch (IOException e) {
            System.err.println("install4j: update failed: " + e);
            return;
        }
        shutdownRunnable.run();
    }

    /** The background downloader's work: fetches the newer entry's file and schedules it. */
    public static void download(String descriptorUrl) throws Exception {
        UpdateDescriptor descriptor = getUpdateDescriptor(descriptorUrl, ApplicationDisplayMode.UNATTENDED);
        UpdateDescriptorEntry entry = descriptor.getPossibleUpdateEntry();
        if (entry == null) {
            throw new IOException("No newer version in " + descriptorUrl);
        }
        URL file = descriptor.baseUrl.isEmpty() ? new URL(descriptor.url, entry.fileName)
                : new URL(new URL(descriptor.baseUrl.endsWith("/") ? descriptor.baseUrl : descriptor.baseUrl + "/"), entry.fileName);
        Files.createDirectories(downloads());
        Path part = downloads().resolve(entry.fileName + ".part");
        try (InputStream in = file.openStream()) {
            Files.copy(in, part, StandardCopyOption.REPLACE_EXISTING);
        }
        Files.move(part, downloads().resolve(entry.fileName), StandardCopyOption.REPLACE_EXISTING);
        Files.writeString(dir().resolve("scheduled"), entry.fileName + "\n" + entry.newVersion + "\n");
    }

    static Path dir() {
        return Paths.get(System.getProperty("install4j.dir", System.getProperty("java.io.tmpdir") + "/nimbus-install4j"));
    }

    static Path downloads() {
        return dir().resolve("downloads");
    }

    static String installedVersion() throws IOException {
        Path installed = dir().resolve("installed.version");
        if (Files.exists(installed)) {
            return Files.readString(installed, StandardCharsets.UTF_8).trim();
        }
        Properties app = new Properties();
        try (InputStream in = UpdateChecker.class.getResourceAsStream("/t3/utils/app.properties")) {
            if (in != null) {
                app.load(in);
            }
        }
        return app.getProperty("version", "0");
    }

    /** Compares dotted versions number by number (1.10 is above 1.9). */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0;
            int q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parse(String part) {
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
